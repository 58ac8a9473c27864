/*
 * Sends Google Analytics screen views through one Tracker that is built on first use from the
 * R.xml.analytics configuration.
 */
package il.co.calrivia.meshulam.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.module.BaseProcess;

class GoogleTracker extends BaseProcess {

    private static GoogleTracker instance;

    private Tracker tracker;

    private GoogleTracker(BaseApplication application) {
        super(application);
    }

    /**
     * Synchronized so that concurrent first calls build only one Tracker; it uses the inherited
     * activity field as the context and turns on advertising-id collection once, at creation.
     */
    private synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(activity);
            tracker = googleAnalytics.newTracker(R.xml.analytics);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    public static GoogleTracker getInstance(BaseApplication application) {
        if (instance == null)
            instance = new GoogleTracker(application);
        return instance;
    }

    void trackScreen(String title) {
        Tracker tracker = getTracker();
        // The screen name stays set on the tracker, so the screen-view hit sent next carries this
        // title.
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
