/*
 * Hashes a string with MD5 and returns the 16-byte digest as lowercase hex, or an empty string if
 * no MD5 digest is available.
 */
package com.galnelix.cleanking.utils;

import java.security.MessageDigest;

/**
 * Md5加密
 *
 */
public class MD5Utils {
    public static String MD5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] buffer = s.toCharArray();
        byte[] b = new byte[buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            // Keeps only the low 8 bits of each char, so characters above 0xFF lose their high
            // bits.
            b[i] = (byte) buffer[i];
        }
        byte[] bytes = digest.digest(b);

        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int j = (int) bytes[i] & 0xff;
            // Masking yields 0–255 and the padding keeps two digits per byte, e.g. 0x0A gives
            // "0a", so the result has 32 characters.
            if (j < 16)
                sBuffer.append("0");
            sBuffer.append(Integer.toHexString(j));
        }
        return sBuffer.toString();

    }


}
