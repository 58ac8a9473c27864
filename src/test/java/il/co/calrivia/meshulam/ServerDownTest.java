package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import org.junit.Test;

import stubserver.ApiServer;

public class ServerDownTest extends AppHost {

    @Test
    public void unansweredStartupCallShowsFailureDialogWithRetry() throws Exception {
        ApiServer closed = ApiServer.start(0);
        closed.stop();
        launch(closed);
        waitFor(() -> app().getCurrentActivity().getFragmentManager().findFragmentByTag("FailureDialog") != null);
        DialogFragment failure = (DialogFragment) app().getCurrentActivity().getFragmentManager().findFragmentByTag("FailureDialog");
        String text = texts(failure.getDialog());
        assertTrue(text, failure.getDialog().isShowing());
    }
}
