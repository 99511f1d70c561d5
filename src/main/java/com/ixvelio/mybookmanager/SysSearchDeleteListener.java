/*
 * Confirming the delete dialog starts DeleteBooksTask on the adapter's shared item list, so
 * whatever is selected at that moment gets deleted. The clicked button index is not checked, and
 * exceptions from creating or starting the task are caught and ignored.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

class SysSearchDeleteListener implements DialogInterface.OnClickListener {

	final SysSearchActivity searchActivity;

	SysSearchDeleteListener(SysSearchActivity activity) {
		searchActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Activity activity = searchActivity.adapter.getActivity();
		ArrayList items = searchActivity.adapter.getItems();
		DeleteBooksTask task = null;
		try {
			task = new DeleteBooksTask(searchActivity, activity, searchActivity.adapter, items);
			task.execute(new String[]{"start"});
		} catch (Exception e) {
		}
	}
}
