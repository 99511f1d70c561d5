/*
 * Copies the picked category option, by its index, unchanged into the web category field, with no
 * full-width-space split.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

class WebSearchCategoryListener implements DialogInterface.OnClickListener {

	final WebSearchActivity activity;

	WebSearchCategoryListener(WebSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String txt = activity.categoryOptions[which];
		EditText edit = (EditText)activity.findViewById(R.id.txt_websearch_category);
		edit.setText(txt);
	}
}
