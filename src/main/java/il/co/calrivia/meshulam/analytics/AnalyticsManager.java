/*
 * Fans fragment lifecycle steps out to three analytics back ends. When a fragment starts, its
 * title is sent as a screen view to Google Analytics, set as Firebase's current screen, and a
 * Flurry session is started. When it stops, that Flurry session is ended. The three back-end
 * singletons are fetched once in the constructor and held for the life of the one shared instance.
 */
package il.co.calrivia.meshulam.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.module.BaseProcess;

public class AnalyticsManager extends BaseProcess {

    private static AnalyticsManager instance;

    private final GoogleTracker googleTracker;
    private final FlurryAnalytics flurryAnalytics;
    private final FirebaseAnalytics firebaseAnalytics;

    private AnalyticsManager(BaseApplication application) {

        super(application);

        googleTracker = GoogleTracker.getInstance(application);
        flurryAnalytics = FlurryAnalytics.getInstance(application);
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    /**
     * Lazily built singleton: only the application passed on the first call is used, and later
     * arguments are ignored.
     */
    public static AnalyticsManager getInstance(BaseApplication application) {
        if (instance == null)
            instance = new AnalyticsManager(application);
        return instance;
    }

    private boolean isTrackingEnabled() {
        return true;
    }

    private GoogleTracker getGoogleTracker() {
        return googleTracker;
    }

    private FlurryAnalytics getFlurryAnalytics() {
        return flurryAnalytics;
    }

    private void trackScreen(BaseFragment fragment) {
        if (isTrackingEnabled()) {
            instance.getGoogleTracker().trackScreen(fragment.getTitle());
            firebaseAnalytics.setCurrentScreen(activity.getCurrentActivity(), fragment.getTitle(), null);
        }

        // Runs outside the enabled check, so a Flurry session starts on every fragment start.
        instance.getFlurryAnalytics().startFlurrySession(activity.getCurrentActivity());
    }

    private void endSession(BaseFragment fragment) {
        instance.getFlurryAnalytics().endFlurrySession(fragment.getActivity());
    }

    @Override
    public void onStepStart(BaseFragment fragment) {
        super.onStepStart(fragment);

        trackScreen(fragment);
    }

    @Override
    public void onStepStop(BaseFragment fragment) {
        super.onStepStop(fragment);

        endSession(fragment);
    }
}
