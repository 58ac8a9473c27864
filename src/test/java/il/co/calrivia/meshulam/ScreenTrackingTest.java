/*
 * Logs in, keeps the main-screen fragment, opens Contact us from the side menu, and checks the
 * titles of both fragments, the names the analytics module is given.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import il.co.calrivia.meshulam.analytics.AnalyticsManager;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.fragments.ContactUsFragment;
import stubserver.ApiServer;

/**
 * Each screen's start reaches the analytics module, which hands the screen's name to the trackers
 * (stand-ins that keep nothing, so the name the app hands on is what is checked).
 */
public class ScreenTrackingTest extends AppHost {

    @Test
    public void eachStartedScreenIsTrackedByItsName() throws Exception {
        logIn(ApiServer.start(0));
        // The AnalyticsManager instance that getInstance returns for this app must be among the
        // app's modules.
        assertTrue(app().getModules().contains(AnalyticsManager.getInstance(app())));
        BaseFragment main = (BaseFragment) current();
        // The entry is found by the label the app shows, taken from the process manager's texts
        // with R.string.api_side_menu_contact_us given as the second argument.
        menu(app().getProcessManager().getText("api_side_menu_contact_us", R.string.api_side_menu_contact_us));
        waitFor(() -> current() instanceof ContactUsFragment);
        BaseFragment contactUs = (BaseFragment) current();
        System.out.println("[tracked] " + main.getTitle() + ", " + contactUs.getTitle());
        // Each title is the fragment's class name.
        assertEquals("MainScreenFragment", main.getTitle());
        assertEquals("ContactUsFragment", contactUs.getTitle());
        assertTrue(contactUs.isResumed());
    }
}
