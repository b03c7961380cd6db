package com.galnelix.cleanking.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a string into Latin and pinyin tokens. Chinese characters are transliterated with
 * pinyin4j: the first reading, lower case, without tone.
 */
public class PinyinDb {
    /**
     * Log tag; it keeps the name HanziToPinyin.
     */
    private static final String TAG = "HanziToPinyin";

    private static PinyinDb sInstance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinDb() {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Lazily creates one shared instance. The check and the creation both sit inside the lock, so
     * concurrent first calls cannot build two instances.
     */
    public static PinyinDb getInstance() {
        synchronized (PinyinDb.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new PinyinDb();
            return sInstance;
        }
    }

    public static class PinyinEntry {
        /**
         * Separator between target string for each source char
         */
        public static final String SEPARATOR = " ";

        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public PinyinEntry() {
        }

        /**
         * @param type        <ul>
         *                    <li>{@link #LATIN}</li>
         *                    <li>{@link #PINYIN}</li>
         *                    <li>{@link #UNKNOWN}</li>
         *                    </ul>
         * @param source      Original string before translation.
         * @param pinyin      Translated string.
         */
        public PinyinEntry(int type, String source, String pinyin) {
            this.type = type;
            this.source = source;
            this.pinyin = pinyin;
        }

        /**
         * Type of this token, LATIN, PINYIN or UNKNOWN.
         */
        public int type;
        /**
         * Original string before translation.
         */
        public String source;
        /**
         * Translated string.
         */
        public String pinyin;
    }

    /**
     * Emits the buffered run as one token whose source and target are the same text. It then
     * empties the builder so the next run starts fresh.
     */
    private void addToken(
            final StringBuilder sb, final ArrayList<PinyinEntry> tokens, final int tokenType) {
        String str = sb.toString();
        tokens.add(new PinyinEntry(tokenType, str, str));
        sb.setLength(0);
    }


    /**
     * Classifies one char and fills token. ASCII and the Latin ranges U+0080..U+024F and
     * U+1E00..U+1EFE count as LATIN; everything else is tried as PINYIN.
     */
    private void tokenize(final char character, final PinyinEntry token) {

        token.source = Character.toString(character);

        // ASCII
        if (character < 128) {
            token.type = PinyinEntry.LATIN;
            token.pinyin = token.source;
            return;
        }

        // Passes only chars at or above U+0250 that lie outside U+1E00..U+1EFE. Other non-ASCII
        // chars return here as LATIN.
        if (!(character >= 0x0250 && (0x1e00 > character || character >= 0x1eff))) {
            token.type = PinyinEntry.LATIN;
            token.pinyin = token.source;
            return;
        }

        // PINYIN is kept only if target is non-empty and differs from source. Otherwise the char
        // becomes UNKNOWN and maps to itself.
        token.type = PinyinEntry.PINYIN;
        token.pinyin = transliterate(token.source);

        //判断引擎转换有没有结果，如果没有，则视为不是汉字
        if (!TextUtils.isEmpty(token.pinyin)
                && !TextUtils.equals(token.source, token.pinyin)) {
            return;
        }
        token.type = PinyinEntry.UNKNOWN;
        token.pinyin = token.source;
    }

    public boolean hasChineseTransliterator() {
        return true;
    }

    /**
     * Returns the pinyin of the first char, or null when input is empty or has no reading.
     */
    public String transliterate(String input) {
        if (!hasChineseTransliterator() || TextUtils.isEmpty(input)) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(input.charAt(0), format);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /**
     * Convert the input to a array of tokens. The sequence of ASCII or Unknown characters without
     * space will be put into a PinyinEntry, while consecutive ideograms will
     * become a PinyinEntry.
     */
    public ArrayList<PinyinEntry> getPinyinEntries(final String input) {
        ArrayList<PinyinEntry> tokens = new ArrayList<PinyinEntry>();
        if (!hasChineseTransliterator()) {
            // return empty tokens.
            return tokens;
        }

        if (TextUtils.isEmpty(input)) {
            // Short-circuit on empty string.
            return tokens;
        }

        final int inputLength = input.length();
        final StringBuilder sb = new StringBuilder();

        int tokenType = PinyinEntry.LATIN;
        PinyinEntry token = new PinyinEntry();

        // Spaces end the current run and are dropped. A PINYIN char flushes the run and becomes
        // its own token. Other chars accumulate while their type stays the same. For example, "ab
        // cd" gives two LATIN tokens, "ab" and "cd".
        for (int i = 0; i < inputLength; i++) {
            final char character = input.charAt(i);
            if (Character.isSpaceChar(character)) {
                if (sb.length() > 0) {
                    addToken(sb, tokens, tokenType);
                }
            } else {
                tokenize(character, token);
                if (token.type == PinyinEntry.PINYIN) {
                    if (sb.length() > 0) {
                        addToken(sb, tokens, tokenType);
                    }
                    tokens.add(token);
                    //组新token
                    token = new PinyinEntry();
                } else {
                    if (tokenType != token.type && sb.length() > 0) {
                        addToken(sb, tokens, tokenType);
                    }
                    sb.append(token.pinyin);
                }
                tokenType = token.type;
            }
        }
        if (sb.length() > 0) {
            addToken(sb, tokens, tokenType);
        }
        return tokens;
    }


}
