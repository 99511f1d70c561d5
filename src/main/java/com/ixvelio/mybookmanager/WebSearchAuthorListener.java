package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Fills the web-search author field from the chosen option.
 */
class WebSearchAuthorListener implements DialogInterface.OnClickListener {

	final WebSearchActivity activity;

	WebSearchAuthorListener(WebSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String txt = activity.authorOptions[which];
		// Options are split on a full-width space; only the second part is used, and entries
		// without it are skipped.
		String[] parts = txt.split("　", 2);
		if (parts.length >= 2) {
			EditText edit = (EditText)activity.findViewById(R.id.txt_websearch_author);
			edit.setText(parts[1]);
		}
	}
}
