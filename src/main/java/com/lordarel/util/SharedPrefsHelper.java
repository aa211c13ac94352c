/*
 * Reads and writes string values by file and key in the application's private SharedPreferences,
 * opening the file afresh on each call. Writes use apply, so later reads see them at once while
 * the disk write happens in the background.
 */
package com.lordarel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordarel.base.BaseAplication;

/**
 * String values in named preference files of the application.
 */
public class SharedPrefsHelper {
    /**
     * Taken from the application singleton when the helper is constructed, so it has to be created
     * after the application's onCreate.
     */
    private final Context context = BaseAplication.getInstance();

    private SharedPreferences prefs(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    public void remove(String file, String key) {
        prefs(file).edit().remove(key).apply();
    }

    public void clear(String file) {
        prefs(file).edit().clear().apply();
    }
}
