/*
 * On confirmation, shows a progress dialog and starts a BackupTask with the activity's database
 * helper, that dialog and an orientation locker.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

import java.io.File;

class BackupStartListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
		
	BackupStartListener(MainActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		activity.showProgress(R.string.msg_backup_executing);
		OrientationLocker locker = new OrientationLocker(activity);
		BackupTask task = new BackupTask(activity, activity.dbHelper, activity.progressDialog, locker);
    	// The task's argument is the backup directory plus a trailing separator when the SD card
    	// is mounted, otherwise an empty string.
    	task.execute(activity.isSdCardMounted()? activity.getBackupPath() + File.separator : "");
	}
}
