/*
 * Base for tests that drive the whole app through its real screens under Robolectric, one
 * interaction at a time. launch points the app's server preferences at an ApiServer and starts the
 * launcher activity; after that, click, type and menu act on views of whichever activity is
 * current and drain the main looper so their effects land before the next step. waitFor is the
 * only place activities started by the app get built, so any step that leads to a new activity
 * must be followed by a waitFor. The text dumps from show and texts give a readable trace of each
 * screen.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.date.ChoiceItem;
import il.co.calrivia.meshulam.fragments.LoginFragment;
import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import il.co.calrivia.meshulam.fragments.WelcomeFragment;
import stubserver.ApiServer;

/**
 * Hosts the app as Android does: the manifest's Application, then its launcher and each activity it
 * starts, against the server stand-in; prints what each screen shows. The app keeps its modules in
 * static singletons, so each test class runs in its own JVM (pom.xml: reuseForks false) and starts
 * the app once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * Kept so stopServer can stop it after each test; stays null when a test never launched.
     */
    protected ApiServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected void launch(ApiServer server) {
        this.server = server;
        // Both host preferences are written before the launcher starts, so the app reads this
        // server's address from its first screen on.
        app().setPreference("serverUrl", "hostUrl", server.getBaseUrl());
        app().setPreference("serverUrl", "invoiceHostUrl", server.getBaseUrl());
        // assertNotNull fails early if the manifest declares no launcher activity.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull(launcher);
        start(launcher);
    }

    /** Starts the app and logs in as a merchant would, with the account in stubs/server/data.json. */
    protected void logIn(ApiServer server) throws Exception {
        toWelcome(server);
        click(R.id.btnSignIn);
        waitFor(() -> current() instanceof LoginFragment);
        type(R.id.etUserName, "514000001");
        type(R.id.etUserPassword, "Shop2024");
        click(R.id.cbTermsOfUse);
        click(R.id.cbSecondContent);
        click(R.id.btnEnter);
        waitFor(() -> current() instanceof MainScreenFragment);
    }

    /** Starts the app and confirms the startup message, up to the welcome screen. */
    protected void toWelcome(ApiServer server) throws Exception {
        launch(server);
        // The startup message must be confirmed through its positive button before the welcome
        // screen appears.
        waitFor(() -> shownDialog() != null);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> current() instanceof WelcomeFragment);
    }

    /** Picks a side menu row by its label, ending the drawer's opening and closing slides (HOSTING.md). */
    protected static void menu(String label) {
        click(R.id.optionsMenuIndicator);
        DrawerLayout drawer = view(R.id.drawer_layout);
        ViewGroup panel = view(R.id.drawerViewRight);
        // The false argument moves the drawer at once instead of animating it.
        drawer.openDrawer(panel, false);
        ListView rows = (ListView) panel.getChildAt(0);
        for (int i = 0; i < rows.getCount(); i++) {
            // Every row whose label matches is clicked; a label that matches nothing clicks
            // nothing, and the caller's next waitFor then times out.
            if (label.equals(((ChoiceItem) rows.getItemAtPosition(i)).getLabel())) {
                // A row view is built from the adapter because performItemClick needs one for the
                // listener; position and id are both the index.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        drawer.closeDrawer(panel, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment current() {
        // Null before any activity is current, so conditions polled in waitFor can run during
        // startup.
        return app().getCurrentActivity() == null ? null : app().getCurrentActivity().getCurrentFragment();
    }

    protected static <T extends View> T view(int id) {
        T view = app().getCurrentActivity().findViewById(id);
        // Fails with the view's resource name rather than a NullPointerException when the current
        // screen lacks the id.
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
        return view;
    }

    protected static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static void click(int id) {
        view(id).performClick();
        // Draining the main looper runs whatever the click posted, such as fragment changes,
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates each activity the app starts, as Android would, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        // A 30-second limit: each pass sleeps 20 ms of real time for background threads and
        // advances the looper clock by 200 ms for delayed posts.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Only one started activity is taken per pass; any further one is picked up on a later
            // pass.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped because there is no
            // class to build.
            if (next != null && next.getComponent() != null) {
                start(next);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start and resume, as launching it on a
            // device would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            show(activity);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for a dialog already dismissed, so waitFor(() -> shownDialog() != null)
        // waits for a visible one.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The app's dialog fragment with this tag (its class name) while it shows, else null. */
    protected static Dialog shownDialog(String tag) {
        // Searches the framework fragment manager, not the support one; the cast means only
        // android.app.DialogFragment instances are expected under this tag.
        android.app.DialogFragment fragment = (android.app.DialogFragment) app().getCurrentActivity().getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? fragment.getDialog() : null;
    }

    protected static BaseApplication app() {
        return BaseApplication.getInstance();
    }

    protected static void show(Activity activity) {
        String fragment = activity instanceof BaseActivity && ((BaseActivity) activity).getCurrentFragment() != null
                ? " > " + ((BaseActivity) activity).getCurrentFragment().getClass().getSimpleName() : "";
        System.out.println("[" + activity.getClass().getSimpleName() + fragment + "] "
                + texts(activity.getWindow().getDecorView()));
    }

    protected static String texts(Dialog dialog) {
        String text = texts(dialog.getWindow().getDecorView());
        System.out.println("[dialog] " + text);
        return text;
    }

    protected static String texts(View view) {
        // Hidden and gone views, and everything under them, are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text is prefixed with " | ", depth-first in child order, e.g. a title
            // then a button give " | Title | OK".
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
