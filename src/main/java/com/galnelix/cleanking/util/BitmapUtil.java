/*
 * Decodes a drawable resource into a bitmap, returns its pixel size as {width, height} from the
 * decode options, and then recycles the bitmap.
 */
package com.galnelix.cleanking.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    public static int[] getResourceSize(Context context, int id) {
        int[] sizes = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id, options);

        sizes[0] = options.outWidth;
        sizes[1] = options.outHeight;

        bmp.recycle();

        return sizes;
    }
}
