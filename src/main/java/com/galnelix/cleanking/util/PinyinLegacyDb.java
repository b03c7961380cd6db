/*
 * Gives PinyinDb's tokenizer result as bare pinyin strings: getPinyinEntries asks the shared
 * PinyinDb for tokens and copies each token's pinyin, in order, into a PinyinLegacyEntry. The
 * result has exactly one entry per token.
 */
package com.galnelix.cleanking.util;

import java.util.ArrayList;

/**
 * The pinyin lookup used before API 21. It gives the same entries as PinyinDb.
 */
public class PinyinLegacyDb {

    private static PinyinLegacyDb sInstance;

    public static class PinyinLegacyEntry {
        public String pinyin;
    }

    /**
     * Synchronized, so concurrent first calls get one shared instance.
     */
    public static synchronized PinyinLegacyDb getInstance() {
        return sInstance == null ? sInstance = new PinyinLegacyDb() : sInstance;
    }

    /**
     * Null or empty input gives an empty list, because PinyinDb returns no tokens for it.
     */
    public ArrayList<PinyinLegacyEntry> getPinyinEntries(String input) {
        ArrayList<PinyinLegacyEntry> entries = new ArrayList<PinyinLegacyEntry>();
        for (PinyinDb.PinyinEntry token : PinyinDb.getInstance().getPinyinEntries(input)) {
            PinyinLegacyEntry entry = new PinyinLegacyEntry();
            entry.pinyin = token.pinyin;
            entries.add(entry);
        }
        return entries;
    }
}
