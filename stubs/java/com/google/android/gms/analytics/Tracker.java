// Plain stand-in for the Google Analytics com.google.android.gms.analytics.Tracker: it sends no hit.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /**
     * The name is not kept, unlike the library, which puts it on later hits.
     */
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
