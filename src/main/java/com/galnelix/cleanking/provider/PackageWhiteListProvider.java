/*
 * Records package names as whitelisted by storing a true flag in CacheProvider under a versioned
 * key. Absent and removed names both read false.
 */
package com.galnelix.cleanking.provider;

public class PackageWhiteListProvider {
	private static PackageWhiteListProvider instance;

	public static PackageWhiteListProvider getInstance() {
		if (instance == null) {
			instance = new PackageWhiteListProvider();
		}
		return instance;
	}

	private CacheProvider cache;
	private static final int version = 1;

	private PackageWhiteListProvider() {
		cache = CacheProvider.getInstance();
	}

	private String getKey(String packageName) {
		// For version 1 and "com.example.app" the key is "PackageWhiteList_1_com.example.app".
		return String.format("PackageWhiteList_%d_%s", version, packageName);
	}

	public void add(String packageName) {
		cache.putBoolean(getKey(packageName), true);
	}

	public boolean exist(String packageName) {
		return cache.getBoolean(getKey(packageName));
	}

	public void remove(String packageName) {
		cache.remove(getKey(packageName));
	}

}
