// Stand-in for Google Analytics v2 (libGoogleAnalyticsV2), which no registry serves: only the
// members the app calls, and they do nothing. Analytics is not rebuilt.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * activityStart and activityStop record nothing here, while the library tracks each activity's
 * start and stop.
 */
public class EasyTracker {

    private static EasyTracker sInstance;

    public static synchronized EasyTracker getInstance() {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
