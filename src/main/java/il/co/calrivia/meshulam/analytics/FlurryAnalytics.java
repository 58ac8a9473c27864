/*
 * Wraps Flurry session start and end behind a lazily created singleton that AnalyticsManager calls
 * on each fragment start and stop.
 */
package il.co.calrivia.meshulam.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.module.BaseProcess;

public class FlurryAnalytics extends BaseProcess {

    private static FlurryAnalytics instance;

    private FlurryAnalytics(BaseApplication application) {
        super(application);
    }

    public static FlurryAnalytics getInstance(BaseApplication application) {
        if (instance == null)
            instance = new FlurryAnalytics(application);
        return instance;
    }

    void endFlurrySession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * A null activity is skipped, so no session starts; endFlurrySession has no such check and
     * forwards whatever context it gets.
     */
    void startFlurrySession(BaseActivity activity) {
        if (activity != null)
            FlurryAgent.onStartSession(activity);
    }
}
