/*
 * Totals, in bytes, the SIZE values the media store records for external video and image rows.
 * Each getter runs one query through sumSizes, and nothing is cached between calls.
 */
package com.galnelix.cleanking.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Sums the sizes the media store records for external videos and images.
 */
public class StorageHelper {

    private Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public long getVideoSize() {
        return sumSizes(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    public long getImageSize() {
        return sumSizes(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 0 when the media store cannot be queried.
     */
    private long sumSizes(Uri uri) {
        long size = 0;
        // Only SIZE is projected, so it is read as column 0 below.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE}, null, null, null);
        if (cursor == null) {
            return size;
        }
        // Rows are added one at a time; a store with no rows gives 0.
        while (cursor.moveToNext()) {
            size += cursor.getLong(0);
        }
        cursor.close();
        return size;
    }
}
