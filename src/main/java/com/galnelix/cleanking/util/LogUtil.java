package com.galnelix.cleanking.util;

import android.util.Log;

public class LogUtil {

    /**
     * Logs at debug level, tagged with the simple name of the calling class.
     */
    public static void log(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), msg);
    }
}
