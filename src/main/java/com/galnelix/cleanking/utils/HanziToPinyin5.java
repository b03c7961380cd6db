package com.galnelix.cleanking.utils;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Splits a string into Latin and pinyin tokens. This implementation has no
 * Chinese transliterator, so no pinyin is produced.
 */
public class HanziToPinyin5 {
    /**
     * Log tag; it keeps the name HanziToPinyin rather than HanziToPinyin5.
     */
    private static final String TAG = "HanziToPinyin";

    private static HanziToPinyin5 sInstance;

    private HanziToPinyin5() {
    }

    /**
     * Lazily creates one shared instance. The check and the creation both sit inside the lock, so
     * concurrent first calls cannot build two instances.
     */
    public static HanziToPinyin5 getInstance() {
        synchronized (HanziToPinyin.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new HanziToPinyin5();
            return sInstance;
        }
    }

    public static class Token {
        /**
         * Separator between target string for each source char
         */
        public static final String SEPARATOR = " ";

        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public Token() {
        }

        /**
         * @param type        <ul>
         *                    <li>{@link #LATIN}</li>
         *                    <li>{@link #PINYIN}</li>
         *                    <li>{@link #UNKNOWN}</li>
         *                    </ul>
         * @param source      Original string before translation.
         * @param target      Translated string.
         */
        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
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
        public String target;
    }

    /**
     * Emits the buffered run as one token whose source and target are the same text. It then
     * empties the builder so the next run starts fresh.
     */
    private void addToken(
            final StringBuilder sb, final ArrayList<Token> tokens, final int token) {
        String str = sb.toString();
        tokens.add(new Token(token, str, str));
        sb.setLength(0);
    }


    /**
     * Classifies one char and fills token. ASCII and the Latin ranges U+0080..U+024F and
     * U+1E00..U+1EFE count as LATIN; everything else is tried as PINYIN.
     */
    private void tokenize(final char character, final Token token) {

        token.source = Character.toString(character);

        // ASCII
        if (character < 128) {
            token.type = Token.LATIN;
            token.target = token.source;
            return;
        }

        // Passes only chars at or above U+0250 that lie outside U+1E00..U+1EFE. Other non-ASCII
        // chars return here as LATIN.
        if (!(character >= 0x0250 && (0x1e00 > character || character >= 0x1eff))) {
            token.type = Token.LATIN;
            return;
        }

        // PINYIN is kept only if target is non-empty and differs from source. Otherwise the char
        // becomes UNKNOWN and maps to itself.
        token.type = Token.PINYIN;

        //判断引擎转换有没有结果，如果没有，则视为不是汉字
        if (!TextUtils.isEmpty(token.target)
                && !TextUtils.equals(token.source, token.target)) {
            return;
        }
        token.type = Token.UNKNOWN;
        token.target = token.source;
    }

    public boolean hasChineseTransliterator() {
        return false;
    }

    /**
     * Returns null when there is no transliterator or input is empty. Since
     * hasChineseTransliterator() is always false, this always returns null.
     */
    public String transliterate(String input) {
        if (!hasChineseTransliterator() || TextUtils.isEmpty(input)) {
            return null;
        }
        return "";
    }

    /**
     * Convert the input to a array of tokens. The sequence of ASCII or Unknown characters without
     * space will be put into a Token, while consecutive ideograms will
     * become a Token.
     */
    public ArrayList<Token> getTokens(final String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // hasChineseTransliterator() is always false, so getTokens always returns an empty list.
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

        int tokenType = Token.LATIN;
        Token token = new Token();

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
                if (token.type == Token.PINYIN) {
                    if (sb.length() > 0) {
                        addToken(sb, tokens, tokenType);
                    }
                    tokens.add(token);
                    //组新token
                    token = new Token();
                } else {
                    if (tokenType != token.type && sb.length() > 0) {
                        addToken(sb, tokens, tokenType);
                    }
                    sb.append(token.target);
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
