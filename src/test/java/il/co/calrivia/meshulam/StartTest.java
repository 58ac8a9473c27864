/*
 * Launches the app against a stub server, confirms the startup message and waits for MainActivity
 * to show the welcome screen. It then checks that a late tap on the startup image leaves the
 * welcome screen in place.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;

import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.fragments.WelcomeFragment;
import stubserver.ApiServer;

/**
 * The start (README): the splash runs the startup calls, the server's message is confirmed, the
 * splash images pass, and with no saved login MainActivity shows the welcome screen.
 */
public class StartTest extends AppHost {

    @Test
    public void startsToWelcomeScreen() throws Exception {
        launch(ApiServer.start(0));
        // The startup activity is kept so its image can still be tapped after MainActivity has
        // taken over.
        Activity startUp = app().getCurrentActivity();
        waitFor(() -> shownDialog() != null);
        // The message text is read without a check, and the positive button lets the startup go
        // on.
        texts(shownDialog());
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app().getCurrentActivity() instanceof MainActivity
                && app().getCurrentActivity().getCurrentFragment() instanceof WelcomeFragment);
        show(app().getCurrentActivity());
        startUp.findViewById(R.id.ivStartupImage).performClick(); // a tap after the last slide
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof WelcomeFragment);
    }
}
