/*
 * Opens sign-up from the welcome screen and fills the form three times with bad values, reading
 * the error line after each press with no request sent. It then fixes only the phone and expects
 * the thanks screen and one requestSignin record holding the typed values.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.SignUpFragment;
import il.co.calrivia.meshulam.fragments.ThanksSignUpFragment;
import stubserver.ApiServer;

/** Welcome's sign-up: the form's error texts for bad input, then requestSignin and the thanks screen. */
public class SignUpTest extends AppHost {

    @Test
    public void signsUpAfterFieldErrors() throws Exception {
        toWelcome(ApiServer.start(0));
        click(R.id.btnSignUp);
        waitFor(() -> current() instanceof SignUpFragment);
        show(app().getCurrentActivity());

        // A single space in the first field counts as missing, just like an empty phone.
        assertEquals("Please fill in all the fields", signUp(" ", "0501234567"));
        assertEquals("Please fill in all the fields", signUp("514000002", ""));
        // Eight digits are rejected as a phone number.
        assertEquals("Invalid phone number", signUp("514000002", "05012345"));
        assertTrue(server.getRecords("requestSignin").isEmpty());

        // Only the phone is retyped, and the licence 514000002 from the last attempt stays in its
        // field.
        type(R.id.etTelephone, "050-1234567");
        click(R.id.btnSignUp);
        waitFor(() -> current() instanceof ThanksSignUpFragment);
        show(app().getCurrentActivity());
        // The first field is sent as full_name, and the phone keeps its dash as typed.
        assertEquals("514000002", server.getRecords("requestSignin").get(0).get("full_name"));
        assertEquals("050-1234567", server.getRecords("requestSignin").get(0).get("phone"));
    }

    /**
     * Types both fields, presses sign up and returns the error line with no wait, so the error
     * must be shown by the press itself.
     */
    private String signUp(String licence, String mobile) {
        type(R.id.etUserName, licence);
        type(R.id.etTelephone, mobile);
        click(R.id.btnSignUp);
        TextView error = view(R.id.tvErrorFields);
        System.out.println("[error] " + error.getText());
        return error.getText().toString();
    }
}
