/*
 * Logs in, logs out from the side menu and accepts the confirming dialog. It then checks that a
 * new activity shows the welcome screen, that the server recorded exactly one logout call, and
 * that the stored password and company licence under the "d" preferences are null.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;

import org.junit.Test;

import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.fragments.WelcomeFragment;
import stubserver.ApiServer;

/** Log out from the side menu: logout, the app starts again at the welcome screen, the saved login is gone. */
public class LogoutTest extends AppHost {

    @Test
    public void logsOutToTheWelcomeScreen() throws Exception {
        logIn(ApiServer.start(0));
        MainActivity loggedIn = (MainActivity) app().getCurrentActivity();
        menu("Log out");
        waitFor(() -> shownDialog() != null);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity must change as well, so the welcome screen comes from a new activity and
        // not from the logged-in one.
        waitFor(() -> app().getCurrentActivity() != loggedIn && current() instanceof WelcomeFragment);
        show(app().getCurrentActivity());
        assertEquals(1, server.getRecords("logout").size());
        assertNull(app().getPreference("d", "password"));
        assertNull(app().getPreference("d", "companyLicense"));
    }
}
