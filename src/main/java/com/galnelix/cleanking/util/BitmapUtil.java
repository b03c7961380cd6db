package com.galnelix.cleanking.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    /**
     * Returns {width, height} in pixels of the decoded resource, after density scaling. The whole
     * bitmap is decoded just to read its size, then recycled.
     */
    public static int[] getResourceSize(Context context, int id) {
        int w, h;

        int[] sizes = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id, options);

        w = options.outWidth;
        h = options.outHeight;

        sizes[0] = w;
        sizes[1] = h;

        bmp.recycle();

        return sizes;
    }
}
