/*
 * Wraps one private SharedPreferences file named "cache", opened from the application context in
 * init, which must run before any read or write. Each write goes through commit, so it is saved
 * synchronously before the method returns, and its success result is ignored.
 */
package com.galnelix.cleanking.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PrefsStore {

    private static PrefsStore instance;

    private SharedPreferences prefs;

    private Gson gson;

    public static PrefsStore getInstance() {
        return instance == null ? (instance = new PrefsStore()) : instance;
    }

    public void init(Context context) {
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // Going through the application context keeps the store from holding on to an activity
        // context.
        prefs = context.getApplicationContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
        context.getApplicationContext().getFilesDir();
    }

    public void putInt(String tag, int value) {
        prefs.edit().putInt(tag, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanOrFalse(String tag) {
        return prefs.getBoolean(tag, false);
    }

    /**
     * defaultValue is unboxed when passed on, so null throws a NullPointerException.
     */
    public boolean getBoolean(String tag, Boolean defaultValue) {
        return prefs.getBoolean(tag, defaultValue);
    }

    public int getInt(String tag, int defaultValue) {
        return prefs.getInt(tag, defaultValue);
    }

    public String getString(String tag, String defaultValue) {
        return prefs.getString(tag, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
