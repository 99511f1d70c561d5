/*
 * On confirmation, shows a restore progress dialog and runs a RestoreTask with the database
 * helper, folder adapter, that dialog and an orientation locker.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

import java.io.File;

class RestoreStartListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
		
	RestoreStartListener(MainActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		activity.showProgress(R.string.msg_restore_executing);
		OrientationLocker locker = new OrientationLocker(activity);
		RestoreTask task = new RestoreTask(activity, activity.dbHelper, activity.folderAdapter, activity.progressDialog, locker);
		// The argument is the backup folder path with a trailing separator when the SD card is
		// mounted, else an empty string.
		task.execute(activity.isSdCardMounted()? activity.getBackupPath() + File.separator: "");
	}
}
