/*
 * Stores user settings in CacheProvider. Booleans go under versioned keys of the form
 * "UserPref_1_<prop>", while ints and strings use prop unchanged, so a value is read back only by
 * methods of the matching kind.
 */
package com.galnelix.cleanking.provider;

public class UserPrefProvider {
	private static UserPrefProvider instance;

	public static UserPrefProvider getInstance() {
		if (instance == null) {
			instance = new UserPrefProvider();
		}
		return instance;
	}

	private CacheProvider cache;
	private static final int version = 1;

	private UserPrefProvider() {
		cache = CacheProvider.getInstance();
	}

	private String getKey(String prop) {
		return String.format("UserPref_%d_%s", version, prop);
	}

	/**
	 * An unset flag reads true here, so every boolean setting starts on until put stores false.
	 */
	public boolean exist(String prop) {
		return cache.getBoolean(getKey(prop), true);
	}

	public int getInt(String prop) {
		return cache.getInt(prop);
	}

	public int getInt(String prop, int defaultValue) {
		return cache.getInt(prop, defaultValue);
	}

	public String getString(String prop) {
		return cache.get(prop);
	}

	public void put(String prop, int value) {
		cache.putInt(prop, value);
	}

	public void put(String prop, boolean value) {
		cache.putBoolean(getKey(prop), value);
	}

	public void remove(String prop) {
		cache.remove(getKey(prop));
	}

	/**
	 * Ids 0 to 7 for setting kinds; nothing in this class maps them to keys.
	 */
	public static final int TYPE_RUBBISH_NOTIFY = 0;
	public static final int TYPE_MEMORY_SPEEDUP_NOTIFY = 1;
	public static final int TYPE_UNINSTALL_CANLIU_NOTIFY = 2;
	public static final int TYPE_APK_DELETE_NOTIFY = 3;
	public static final int TYPE_SHAKE_CLEAN_RUBBISH = 4;
	public static final int TYPE_VIBRATE_WHEN_CLEANING = 5;
	public static final int TYPE_CLEAN_DELAY_TIME = 6;
	public static final int TYPE_SHAKE_MINGGANDU = 7;

	/**
	 * Six-entry option tables; delays holds 10, 30, 60, 300, 600 and 1800.
	 */
	public static final int[] shakes ={10,20,25,30,40,50};
	public static final int[] delays = { 10, 30, 60, 60 * 5, 60 * 10, 60 * 30 };

}
