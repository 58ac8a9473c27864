/*
 * Opens the forgot-password dialog from the login screen and sends it once with no user name to
 * get the fill-in error. It then sends a licence number and checks the success dialog's text and
 * the license_number that the server recorded for restorePassword.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.LoginFragment;
import stubserver.ApiServer;

/** Forgot password: from the login screen, the dialog asks for the user name; restorePassword; the success dialog. */
public class ForgotPasswordTest extends AppHost {

    @Test
    public void restoresPasswordToThePhoneOnRecord() throws Exception {
        toWelcome(ApiServer.start(0));
        click(R.id.btnSignIn);
        waitFor(() -> current() instanceof LoginFragment);
        click(R.id.tvForgotPassword);
        Dialog forgot = shownDialog("ForgotPasswordDialog");
        texts(forgot);

        forgot.findViewById(R.id.btnSend).performClick();
        // The first send has an empty user name, so the dialog must show the fill-in error in its
        // own error view.
        assertEquals("Please fill in all the fields", ((TextView) forgot.findViewById(R.id.tvErrorFields)).getText().toString());
        ((TextView) forgot.findViewById(R.id.etUserName)).setText("514000001");
        forgot.findViewById(R.id.btnSend).performClick();
        waitFor(() -> shownDialog("SuccessDialog") != null);
        assertEquals(" | Close | A new password was sent to the phone ending in 4567 | OK", texts(shownDialog("SuccessDialog")));
        // Only the first recorded restorePassword call is checked, by its license_number field.
        assertEquals("514000001", server.getRecords("restorePassword").get(0).get("license_number"));
    }
}
