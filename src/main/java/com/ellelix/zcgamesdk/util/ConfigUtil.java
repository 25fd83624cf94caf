/*
 * Wraps one SharedPreferences file for the SDK behind a lazily created, process-wide instance; the
 * typed getters and setters go straight to it, and writes are applied asynchronously.
 */
package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences存储，进程内单例
 */
public class ConfigUtil {

    private static final String PREFS_NAME = "zc_config";
    private static ConfigUtil instance;

    private final SharedPreferences prefs;

    private ConfigUtil(Context context) {
        // Only the application context is kept, so the instance never holds the Activity passed to
        // the first ins call; contexts passed later are ignored.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads cannot both create an instance on first use.
     */
    public static synchronized ConfigUtil ins(Context context) {
        if (instance == null) {
            instance = new ConfigUtil(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once, so a getString that follows sees the value before the disk
        // write finishes.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
