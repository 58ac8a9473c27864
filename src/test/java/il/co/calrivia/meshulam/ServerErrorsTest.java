/*
 * Logs in, replaces the stub server with a new one on the same port, and taps deal details so the
 * next call reaches a server that does not know the session.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;

import org.junit.Test;

import il.co.calrivia.meshulam.activities.StartUpActivity;
import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import stubserver.ApiServer;

/**
 * The server forgets its sessions when it restarts: the next call is answered with error id 999,
 * which shows no failure dialog, ends the session and logs in again through the startup. (The
 * failure dialog of other error ids: LoginTest, CardChargeTest, ServerDownTest.)
 */
public class ServerErrorsTest extends AppHost {

    @Test
    public void expiredSessionLogsInAgain() throws Exception {
        logIn(ApiServer.start(0));
        int port = server.getPort();
        server.stop();
        // The same port keeps the app's base URL pointing at the new server, whose records start
        // empty.
        server = ApiServer.start(port);
        click(R.id.tvDealsDetails);
        waitFor(() -> app().getCurrentActivity() instanceof StartUpActivity);
        // Checked as soon as StartUpActivity is current, before its message is confirmed.
        assertNull(app().getCurrentActivity().getFragmentManager().findFragmentByTag("FailureDialog"));
        waitFor(() -> shownDialog() != null);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> current() instanceof MainScreenFragment);
        show(app().getCurrentActivity());
        // Only the new server's records are counted, so one loginUser record means the startup
        // logged in exactly once more.
        assertEquals(1, server.getRecords("loginUser").size());
    }
}
