// Stand-in for Google Analytics v2 (libGoogleAnalyticsV2), which no registry serves: only the
// members the app calls, and they do nothing. Analytics is not rebuilt.
package com.google.analytics.tracking.android;

/**
 * sendView sends no hit here, unlike the library.
 */
public class Tracker {

    public void sendView(String appScreen) {
    }
}
