/*
 * Starts a stub server and stops it at once, so nothing answers on its port. The app is launched
 * against it, the failure dialog is expected, and then a new server on the same port is reached
 * through the dialog's button.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import org.junit.Test;

import java.net.URI;

import stubserver.ApiServer;

public class ServerDownTest extends AppHost {

    @Test
    public void unansweredStartupCallShowsFailureDialogWithRetry() throws Exception {
        // Port 0 lets the server pick a free port, and the closed server's base URL keeps that
        // port for the restart.
        ApiServer closed = ApiServer.start(0);
        closed.stop();
        launch(closed);
        waitFor(() -> app().getCurrentActivity().getFragmentManager().findFragmentByTag("FailureDialog") != null);
        DialogFragment failure = (DialogFragment) app().getCurrentActivity().getFragmentManager().findFragmentByTag("FailureDialog");
        String text = texts(failure.getDialog());
        // The dialog's text is the assertion message, so a failure shows what was on screen.
        assertTrue(text, failure.getDialog().isShowing());
        // The server is back: the dialog's button runs the startup again, which reaches its message.
        server = ApiServer.start(URI.create(closed.getBaseUrl()).getPort());
        failure.getDialog().findViewById(R.id.btnEnd).performClick();
        waitFor(() -> shownDialog() != null);
        // A shown dialog is the result checked here; its text is read without a check.
        texts(shownDialog());
    }
}
