package com.galnelix.cleanking.ad;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes for ad slots.
 */
public class DeviceUtil {

    /**
     * Pixels to dp, rounded: 1080 px at density 3 gives 360.
     */
    public static int px2dp(Activity activity, int px) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
