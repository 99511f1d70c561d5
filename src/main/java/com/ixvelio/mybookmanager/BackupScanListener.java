/*
 * Receives media-scanner completion callbacks for images written by BackupTask and ignores them.
 * The task reference is stored but not read in this class.
 */
package com.ixvelio.mybookmanager;

import android.media.MediaScannerConnection;
import android.net.Uri;

class BackupScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final BackupTask backupTask;

    BackupScanListener(BackupTask backupTask) {
        this.backupTask = backupTask;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // don't do anything
    }

}
