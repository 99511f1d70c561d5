/*
 * Dialog confirm handler that deletes the book whose id the activity holds in deleteTargetId, then
 * reloads the folder list so the row disappears.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class ApplyConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
		
	ApplyConfirmListener(MainActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int id) {
		activity.folderAdapter.dbHelper.bookTable.deleteBook(activity.deleteTargetId);
		activity.folderAdapter.reload();
	}
}
