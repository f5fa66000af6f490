// Stand-in for Google Analytics v2 (libGoogleAnalyticsV2), which no registry serves: only the
// members the app calls, and they do nothing. Analytics is not rebuilt.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * getTracker returns a new Tracker on every call; the library reuses one tracker per id.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
