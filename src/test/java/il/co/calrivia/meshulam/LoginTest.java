package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.fragments.LoginFragment;
import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import stubserver.ApiServer;

/** Log in: empty fields, a wrong password, the right one, then auto-login at the next start. */
public class LoginTest extends AppHost {

    @Test
    public void logsInAfterErrorsAndAgainAtNextStart() throws Exception {
        toWelcome(ApiServer.start(0));
        click(R.id.btnSignIn);
        waitFor(() -> current() instanceof LoginFragment);
        show(app().getCurrentActivity());

        click(R.id.cbTermsOfUse);
        click(R.id.cbSecondContent);
        click(R.id.btnEnter);
        assertEquals("Please fill in all the fields", error());
        type(R.id.etUserName, "514000001");
        click(R.id.btnEnter);
        assertEquals("Please fill in all the fields", error());

        type(R.id.etUserPassword, "Shop2025");
        click(R.id.btnEnter);
        waitFor(() -> shownDialog("FailureDialog") != null);
        assertEquals(" | Close | Wrong licence number or password | OK", texts(shownDialog("FailureDialog")));
        shownDialog("FailureDialog").findViewById(R.id.btnEnd).performClick();
        assertTrue(current() instanceof LoginFragment);

        type(R.id.etUserPassword, "Shop2024");
        click(R.id.btnEnter);
        waitFor(() -> current() instanceof MainScreenFragment);
        show(app().getCurrentActivity());

        // Closed and started again from the launcher: still logged in, the main screen opens.
        MainActivity closed = (MainActivity) app().getCurrentActivity();
        closed.finish();
        launch(server);
        waitFor(() -> shownDialog() != null);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app().getCurrentActivity() != closed && current() instanceof MainScreenFragment);
        show(app().getCurrentActivity());
    }

    private static String error() {
        TextView error = view(R.id.tvErrorFields);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }
}
