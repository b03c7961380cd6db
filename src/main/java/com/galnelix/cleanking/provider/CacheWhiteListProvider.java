/*
 * Keeps a set of path strings as boolean flags in CacheProvider, one key per path, for example
 * "CacheWhiteList_1_/sdcard/foo". Removal deletes the key, so a path never added and a removed
 * path both read false.
 */
package com.galnelix.cleanking.provider;

public class CacheWhiteListProvider {
	private static CacheWhiteListProvider instance;

	public static CacheWhiteListProvider getInstance() {
		if (instance == null) {
			instance = new CacheWhiteListProvider();
		}
		return instance;
	}

	private CacheProvider cache;
	private static final int version = 1;

	private CacheWhiteListProvider() {
		cache = CacheProvider.getInstance();
	}

	private String getKey(String path) {
		return String.format("CacheWhiteList_%d_%s", version, path);
	}

	public void add(String path) {
		cache.putBoolean(getKey(path), true);
	}

	public boolean exist(String path) {
		return cache.getBoolean(getKey(path));
	}

	public void remove(String path) {
		cache.remove(getKey(path));
	}

}
