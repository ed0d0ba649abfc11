/*
 * Adds one file to the media store through a scanner connection. scanFile stores the path and type
 * and connects, onMediaScannerConnected scans them, and onScanCompleted disconnects.
 */
package com.tencent.tmgp.zpoww;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.tencent.tmgp.zpoww.util.Log;

/**
 * Scans one file into the media store: connects, scans once connected, and disconnects when the
 * scan completes.
 */
public class MediaScanManager implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private String path;
    private String mimeType;

    public MediaScanManager(Context context) {
        connection = new MediaScannerConnection(context, this);
    }

    /**
     * Path and type wait in fields until the connection is up, so a second call made before then
     * replaces the first file.
     */
    public void scanFile(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("onScanCompleted : " + path + " / " + uri);
        // Disconnecting after the one scan releases the scanner connection.
        connection.disconnect();
    }
}
