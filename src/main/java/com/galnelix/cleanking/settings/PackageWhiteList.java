/*
 * Stores the package white list as one boolean flag per package in PrefsStore, under keys apart
 * from CacheWhiteList's, so a package can be on one list and not on the other.
 */
package com.galnelix.cleanking.settings;

public class PackageWhiteList {

    private static PackageWhiteList instance;

    private PrefsStore store = PrefsStore.getInstance();

    public static PackageWhiteList getInstance() {
        return instance == null ? instance = new PackageWhiteList() : instance;
    }

    private PackageWhiteList() {

    }

    private String buildKey(String pkg) {
        int version = 1;
        // Example: "com.example" gives "PackageWhiteList_1_com.example".
        return String.format("PackageWhiteList_%d_%s",version,pkg);
    }

    public boolean isWhiteListed(String pkg) {
        String key = buildKey(pkg);
        return store.getBooleanOrFalse(key);
    }

    public void addToWhiteList(String pkg) {
        String key = buildKey(pkg);
        store.putBoolean(key,true);
    }

    public void removeFromWhiteList(String pkg) {
        String key = buildKey(pkg);
        // Deleting the key makes isWhiteListed report false again.
        store.remove(key);
    }
}
