/*
 * Confirming deletes the stored book deleteId, then unchecks the result row at deletePosition,
 * which also clears its note, and redraws the list. Both fields must point at the same entry
 * before the dialog opens.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.content.Intent;

class WebSearchSaveListener implements DialogInterface.OnClickListener {

	final WebSearchActivity activity;

	WebSearchSaveListener(WebSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.adapter.dbHelper.bookTable.deleteBook(activity.deleteId);
		SearchResult item = (SearchResult) activity.adapter.getItem(activity.deletePosition);
		// チェック状態を変更
		item.setChecked(false);
		activity.adapter.notifyDataSetChanged();

		Intent intent = activity.getIntent();
		// Attaches savedIds under saved_ids with result code 1, so the caller gets the current
		// list when the activity finishes.
		intent.putExtra ("saved_ids", activity.savedIds);
		activity.setResult(1, intent);

	}
}
