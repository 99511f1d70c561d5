/*
 * OK handler for the rename dialog: writes the typed, non-blank name to the record of the
 * activity's selectedItem and updates the shown item to match.
 */
package com.ixvelio.mybookmanager;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

class RenameListener implements DialogInterface.OnClickListener {
	private final EditText editText;
	final MainActivity activity;

	RenameListener(MainActivity activity, EditText edittext) {
		this.activity = activity;
		editText = edittext;
	}

	public void onClick(DialogInterface dialog, int which) {
		// 入力されたフォルダー名を読み取る
		String folderName = editText.getText().toString();

		// 入力されたフォルダー名をデータベースに登録する
		if (folderName.trim().length() > 0) {
			long itemId = activity.selectedItem.getId();
			ContentValues values = new ContentValues();
			values.put("name", folderName);
			// The record is chosen by the where clause "_id=" plus the id, e.g. "_id=42", and only
			// its name column is set.
			long ret = activity.folderAdapter.updateRecord("_id=" + itemId, values);
			// The in-memory name changes only when updateRecord reports no failure, keeping the
			// list in step with the database.
			if (ret >= 0) {
				activity.selectedItem.setName(folderName);
				activity.folderAdapter.notifyDataSetChanged();
			}
		}
	}
}
