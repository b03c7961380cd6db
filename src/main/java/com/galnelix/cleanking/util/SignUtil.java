package com.galnelix.cleanking.util;

import com.galnelix.cleanking.utils.MD5Utils;

/**
 * Signs a text as its lower-case MD5 hex digest, e.g. to name a download after its URL.
 */
public class SignUtil {

    public static String sign(String text) {
        return MD5Utils.MD5(text);
    }
}
