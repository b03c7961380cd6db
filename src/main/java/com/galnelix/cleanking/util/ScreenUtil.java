/*
 * Converts lengths to pixels using DisplayMetrics and detects a navigation bar. It compares the
 * display's full real height, read through getRealMetrics found by reflection, with the height
 * from Display.getHeight.
 */
package com.galnelix.cleanking.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import java.lang.reflect.Method;

public class ScreenUtil {
    /**
     * value is in the unit given by targetUnit and the result is in pixels. Units not listed here
     * return 0.
     */
    public static float convertUnit(int targetUnit,
                                    float value,
                                    DisplayMetrics metrics) {
        float resultInPx = 0;
        switch (targetUnit) {
            case TypedValue.COMPLEX_UNIT_PX:
                resultInPx = value;
                break;
            case TypedValue.COMPLEX_UNIT_DIP:
                resultInPx = value * metrics.density;
                break;
            case TypedValue.COMPLEX_UNIT_SP:
                resultInPx = value * metrics.scaledDensity;
                break;
            case TypedValue.COMPLEX_UNIT_IN:
                // Inches, millimetres and points all scale by xdpi, the horizontal density. At an
                // xdpi of 320, 1 in, 25.4 mm and 72 pt each give 320 px.
                resultInPx = value * metrics.xdpi;
                break;
            case TypedValue.COMPLEX_UNIT_MM:
                resultInPx = value * metrics.xdpi * (1.0f / 25.4f);
                break;
            case TypedValue.COMPLEX_UNIT_PT:
                resultInPx = value * metrics.xdpi * (1.0f / 72);
                break;
        }
        return resultInPx;
    }

    public static float dpToPx(Context context, float dp) {
        // For example, at density 2.0, 16 dp gives 32 px. A null context falls back to the system
        // display metrics.
        return convertUnit(TypedValue.COMPLEX_UNIT_DIP, dp, AppUtil.getDisplayMetrics(context));
    }

    public static boolean hasNavigationBar(Activity activity) {
        int realHeight = getRealScreenHeight(activity);
        int screenHeight = getScreenHeight(activity);
        // For example, a real height of 1920 and a getHeight of 1794 give true. If the reflective
        // call fails, the real height is 0 and the result is false.
        return (realHeight - screenHeight) > 0;

    }

    public static int getScreenHeight(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();

        return screenHeight;
    }

    private static int getRealScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        // Looks up getRealMetrics by reflection, so any exception while finding or calling it
        // returns a height of 0.
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);

            method.invoke(display, dm);
            return dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
