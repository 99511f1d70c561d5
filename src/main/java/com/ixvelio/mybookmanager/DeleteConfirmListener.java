/*
 * Confirmation handler that deletes the folder behind the activity's selectedItem from the folder
 * table and then reloads the folder list so it reflects the deletion.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
		
	DeleteConfirmListener(MainActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int id) {
		// selectedItem must be set before this dialog is confirmed.
		long itemId = activity.selectedItem.getId();
		activity.folderAdapter.dbHelper.folderTable.deleteFolder(itemId);
		activity.folderAdapter.reload();
	}
}
