package com.evrabex.fantasyNFL.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings in one preferences file, whichever context asks.
 */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "FantasyNFLPreferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getData(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveData(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void clearData(Context context) {
        getPreferences(context).edit().clear().commit();
    }
}
