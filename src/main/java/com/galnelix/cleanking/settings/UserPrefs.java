/*
 * Stores user settings in PrefsStore: boolean keys get a "UserPref_1_" prefix and default to true,
 * while int keys are passed through unchanged.
 */
package com.galnelix.cleanking.settings;

public class UserPrefs {

    private static UserPrefs instance;
    private PrefsStore store;


    public final static int[] intervalSeconds = new int[]{10, 30, 60, 300, 600, 1800};
    public final static int[] shakeSensitivities = new int[]{10, 20, 25, 30, 40, 50};

    public static UserPrefs getInstance() {
        return instance == null ? (instance = new UserPrefs()) : instance;
    }

    private UserPrefs() {
        store = PrefsStore.getInstance();
    }

    private String buildKey(String key) {
        int version = 1;
        return String.format("UserPref_%d_%s", version, key);
    }

    public void putInt(String key, int value) {
        // The key is stored as given, so getInt must be called with the same unprefixed key.
        store.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        String prefKey = buildKey(key);
        store.putBoolean(prefKey, value);
    }

    public boolean getBoolean(String key) {
        String prefKey = buildKey(key);
        // Example: getBoolean("x") reads "UserPref_1_x" and returns true until putBoolean stores
        // false there.
        return store.getBoolean(prefKey,true);
    }

    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }
}
