/*
 * Remembers for each package whether it is on the cache white list, as a boolean flag in the
 * shared PrefsStore.
 */
package com.galnelix.cleanking.settings;

/**
 * 缓存白名单
 */
public class CacheWhiteList {

    private static CacheWhiteList instance;

    private PrefsStore store = PrefsStore.getInstance();

    public static CacheWhiteList getInstance() {
        return instance == null ? instance = new CacheWhiteList() : instance;
    }

    private CacheWhiteList() {

    }

    private String buildKey(String pkg) {
        int version = 1;
        // Example: pkg "com.example" gives "CacheWhiteList_1_com.example"; changing version would
        // leave existing entries unread.
        return String.format("CacheWhiteList_%d_%s", version, pkg);
    }


    public boolean isWhiteListed(String pkg) {
        String key = buildKey(pkg);
        return store.getBooleanOrFalse(key);
    }

    public void addToWhiteList(String pkg) {
        String key = buildKey(pkg);
        store.putBoolean(key, true);
    }

    public void removeFromWhiteList(String pkg) {
        String key = buildKey(pkg);
        // Removing the key rather than storing false makes isWhiteListed fall back to false.
        store.remove(key);
    }
}
