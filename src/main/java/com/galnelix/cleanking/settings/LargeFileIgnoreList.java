/*
 * Marks large-file entries, identified by an int id, as ignored by storing a true flag per id in
 * the shared PrefsStore.
 */
package com.galnelix.cleanking.settings;

/**
 * 忽略的大文件列表
 */
public class LargeFileIgnoreList {

    private static LargeFileIgnoreList instance;

    private PrefsStore store = PrefsStore.getInstance();

    public static LargeFileIgnoreList getInstance() {
        return instance == null ? instance = new LargeFileIgnoreList() : instance;
    }

    private LargeFileIgnoreList() {

    }

    private String buildKey(int id) {
        int version = 1;
        // Example: id 42 gives "ingore_largefile_1_42"; stored keys are read back with this exact
        // spelling, so it must stay as written.
        return String.format("ingore_largefile_%d_%d",version,id);
    }

    public boolean isIgnored(int id) {
        String key = buildKey(id);
        return store.getBoolean(key,false);
    }

    public void addIgnore(int id) {
        String key = buildKey(id);
        store.putBoolean(key,true);
    }

    public void removeIgnore(int id) {
        String key = buildKey(id);
        store.remove(key);
    }
}
