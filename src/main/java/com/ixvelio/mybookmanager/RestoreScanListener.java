/*
 * Receives media-scanner completion callbacks for RestoreTask's scan of the image folder and
 * ignores them. The task reference is not read in this class.
 */
package com.ixvelio.mybookmanager;

import android.media.MediaScannerConnection;
import android.net.Uri;

class RestoreScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final RestoreTask restoreTask;

    RestoreScanListener(RestoreTask task) {
        restoreTask = task;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // don't do anything
    }

}
