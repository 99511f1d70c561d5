/*
 * OK handler for the toolbar's new-folder dialog: reads the typed name and, unless it is blank
 * after trimming, inserts a folder under the host adapter's current parent.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

class CreateFolderListener implements DialogInterface.OnClickListener {
	private final EditText mEditText;
	final ToolbarClickListener owner;
	
	CreateFolderListener(ToolbarClickListener owner, EditText edittext) {
		this.owner = owner;
		mEditText = edittext;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// 入力されたフォルダー名を読み取る
		String folderName = mEditText.getText().toString();

		// 入力されたフォルダー名をデータベースに登録する
		if (folderName.trim().length() > 0) {
			long parentFolderId = owner.host.getParentId();
			long newFolderId = owner.host.dbHelper.folderTable.insertFolder(parentFolderId, folderName);
			// A negative id means the insert failed, so the list is reloaded and redrawn only on
			// success.
			if(newFolderId >= 0){
				owner.host.reload();
				owner.host.notifyDataSetChanged();
			}
		}
	}
}
