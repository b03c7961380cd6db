/*
 * Marks integer file ids as ignored by storing a true flag in CacheProvider under a versioned key.
 * An id that was never added, or was later removed, reads false.
 */
package com.galnelix.cleanking.provider;

public class IgnoreFileProvider {
    private static IgnoreFileProvider instance;

    public static IgnoreFileProvider getInstance() {
        if (instance == null) {
            instance = new IgnoreFileProvider();
        }
        return instance;
    }

    private CacheProvider cache;
    private static final int version = 1;

    private IgnoreFileProvider() {
        cache = CacheProvider.getInstance();
    }

    private String getKey(int id) {
        // With version 1 and id 42 the key is "ingore_largefile_1_42". Changing version leaves
        // every earlier flag unread.
        return String.format("ingore_largefile_%d_%d", version, id);
    }

    public void add(int fileId) {
        cache.putBoolean(getKey(fileId), true);
    }

    public boolean isIngore(int fileId) {
        return cache.getBoolean(getKey(fileId), false);
    }

    public void remove(int fileId) {
        cache.remove(getKey(fileId));
    }

}
