package com.galnelix.cleanking.util;

import android.content.Context;

/**
 * Caches whether su is present; init runs the check once, the three queries read the cached
 * answer and are false before init.
 */
public class RootUtils {

    private static boolean rooted;

    public static void init(Context context) {
        rooted = Shell.isRooted();
    }

    public static boolean isRooted() {
        return rooted;
    }

    public static boolean isRoot() {
        return isRooted();
    }

    public static boolean isRootAvailable() {
        return isRooted();
    }
}
