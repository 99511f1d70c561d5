/*
 * Copies the category option picked in a dialog, by its index, into the search category field as
 * is, without the full-width-space split the author picker uses.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

class SysSearchCategoryListener implements DialogInterface.OnClickListener {

	final SysSearchActivity activity;

	SysSearchCategoryListener(SysSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String txt = activity.categoryOptions[which];
		EditText edit = (EditText)activity.findViewById(R.id.txt_syssearch_category);
		edit.setText(txt);
	}
}
