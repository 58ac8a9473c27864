/*
 * Takes the login screen through its error cases against a fresh ApiServer: both fields empty, a
 * user name alone, then a wrong password that brings the failure dialog. The right password is
 * then entered after a tap on the field and the keyboard's Done action, and login lands on the
 * main screen. Last, the activity is finished and the app launched again; after the dialog's
 * positive button it must reach the main screen in a new activity.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.base_view_pager.LoopViewPager;
import il.co.calrivia.meshulam.fragments.LoginFragment;
import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import stubserver.ApiServer;

/** Log in: empty fields, a wrong password, the right one, then auto-login at the next start. */
public class LoginTest extends AppHost {

    @Test
    public void logsInAfterErrorsAndAgainAtNextStart() throws Exception {
        toWelcome(ApiServer.start(0));
        LoopViewPager slides = view(R.id.loopPagerView);
        click(R.id.btnSignIn);
        waitFor(() -> current() instanceof LoginFragment);
        show(app().getCurrentActivity());
        // The slide index is read once the login screen shows. Four one-second advances of the
        // main looper must leave it unchanged.
        int slide = slides.getCurrentItem();
        for (int i = 0; i < 4; i++) { // the welcome screen is gone: its slides no longer turn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(slide, slides.getCurrentItem());
        }

        // The consent boxes are ticked before the first Enter, so between attempts only the user
        // name and password change.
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

        TextView password = view(R.id.etUserPassword);
        // A down and an up at the same point, with event times 0 and 50 ms, make a tap on the
        // password field before it is typed into.
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        password.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        type(R.id.etUserPassword, "Shop2024");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done key
        // The shadow input manager reports whether the soft keyboard is still shown after the Done
        // action.
        assertFalse(shadowOf((InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        click(R.id.btnEnter);
        waitFor(() -> current() instanceof MainScreenFragment);
        show(app().getCurrentActivity());

        // Closed and started again from the launcher: still logged in, the main screen opens.
        MainActivity closed = (MainActivity) app().getCurrentActivity();
        closed.finish();
        launch(server);
        // The relaunch shows a dialog whose positive button must be pressed before the main screen
        // appears.
        waitFor(() -> shownDialog() != null);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Requiring a different activity instance shows that the main screen comes from the new
        // launch, not from the finished activity.
        waitFor(() -> app().getCurrentActivity() != closed && current() instanceof MainScreenFragment);
        show(app().getCurrentActivity());
    }

    /**
     * Returns an empty string while the error view is not visible, so a hidden leftover text never
     * counts as a shown error.
     */
    private static String error() {
        TextView error = view(R.id.tvErrorFields);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }
}
