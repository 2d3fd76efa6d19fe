/*
 * Wraps one private SharedPreferences file as a static key-value store: each put writes one key,
 * and each get reads it back with a fixed default.
 */
package com.dorvilix.binhtd.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remote config values SplashActivity stores, kept in the shared preferences "APP_SETTINGS".
 * A value never stored reads as 0 or "".
 */
public class ServerConfig {
    private static final String APP_SETTINGS = "APP_SETTINGS";

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
    }

    public static void putConfigInt(Context context, String key, int value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get straight after a put already sees the new value.
        getSettings(context).edit().putInt(key, value).apply();
    }

    public static int getConfigInt(Context context, String key) {
        // Screens compare flags such as IS_ADS with 1, so a key never stored counts as off.
        return getSettings(context).getInt(key, 0);
    }

    public static void putConfigString(Context context, String key, String value) {
        getSettings(context).edit().putString(key, value).apply();
    }

    public static String getConfigString(Context context, String key) {
        return getSettings(context).getString(key, "");
    }
}
