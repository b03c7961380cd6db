/*
 * Adds files to the Android media library one at a time over a single MediaScannerConnection.
 * scanFile wires a ClientProxy to a new connection and connects. When connected, the proxy scans
 * the first path, and each completion callback is forwarded to the caller's listener before the
 * next path is started. After the last path, it disconnects and calls the listener once more with
 * a null path and uri. A non-null mimeTypes array is indexed in step with paths.
 */
package com.galnelix.cleanking.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 媒体库扫描
 *
 */
public class MediaScannerFile {

    public static MediaScannerConnection scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener listener) {
        ClientProxy client = new ClientProxy(paths, mimeTypes, listener);
        try {
            MediaScannerConnection connection = new MediaScannerConnection(context.getApplicationContext(), client);
            // Set before connect() because the connected callback reaches scannerConnection
            // through scanNextFile.
            client.scannerConnection = connection;
            connection.connect();
            return connection;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when creating or connecting the connection throws.
        return null;
    }

    static class ClientProxy implements MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection scannerConnection;
        final String[] filPaths;
        final String[] mimeTypes;
        final MediaScannerConnection.OnScanCompletedListener completionListener;
        int nextIndex;

        ClientProxy(String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener completionListener) {
            this.filPaths = paths;
            this.mimeTypes = mimeTypes;
            this.completionListener = completionListener;
        }

        void scanNextFile() {
            // Also reached right after connecting when paths is empty, which disconnects at once
            // and sends the final signal.
            if (nextIndex >= filPaths.length) {
                scannerConnection.disconnect();
                if (completionListener != null) {
                    // This null/null call marks the end of the batch, after one call per scanned
                    // path.
                    completionListener.onScanCompleted(null, null);
                }
                return;
            }
            String mimeType = null;
            if (mimeTypes != null) {
                mimeType = mimeTypes[nextIndex];
            }
            scannerConnection.scanFile(filPaths[nextIndex], mimeType);
            // Advanced after the request so the next completion callback moves on to the following
            // path.
            nextIndex++;
        }

        @Override
        public void onMediaScannerConnected() {
            scanNextFile();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (completionListener != null) {
                completionListener.onScanCompleted(path, uri);
            }
            scanNextFile();
        }
    }

}
