/*
 * Robolectric's Application for these tests: before the app's own onCreate it grants the
 * network-state permission, gives the device an ANDROID_ID and clears Parse, and it clears Parse
 * again after every test.
 */
package com.evrabex.fantasyNFL;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.parse.ParseTestReset;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/** The app's Application for tests and the start: Parse is initialized afresh for each test. */
public class TestApplication extends FantasyNFLApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        // Without this grant the Robolectric application does not hold the network-state
        // permission.
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // a device has an ANDROID_ID (the push installation records it); Robolectric's has none
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // Runs before super.onCreate, so the app's own startup finds no Parse state left from an
        // earlier test.
        ParseTestReset.reset();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ParseTestReset.reset();
    }
}
