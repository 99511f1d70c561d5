/*
 * Handles the dialog's confirm button by deleting the book in the activity's deleteBookId, then
 * unchecking the row at pendingItemPosition and redrawing the list. Both fields must be set before
 * the dialog is shown.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class ClearSelectionListener implements DialogInterface.OnClickListener{

	final JancodeSearchActivity activity;

	ClearSelectionListener(JancodeSearchActivity activity){
		this.activity = activity;

	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.resultAdapter.dbHelper.bookTable.deleteBook(activity.deleteBookId);
		SearchResult item = (SearchResult)activity.resultAdapter.getItem(activity.pendingItemPosition);
		item.setChecked(false);
		activity.resultAdapter.notifyDataSetChanged();
	}

}
