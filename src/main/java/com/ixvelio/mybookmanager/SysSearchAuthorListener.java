package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Fills the author search field from the chosen option.
 */
class SysSearchAuthorListener implements DialogInterface.OnClickListener {

	final SysSearchActivity activity;

	SysSearchAuthorListener(SysSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String txt = activity.authorOptions[which];
		// Options are split at the first full-width space; the rest (a name may hold one too) is used,
		// and an option without that space leaves the field unchanged.
		String[] wk_txt = txt.split("　", 2);
		if (wk_txt.length >= 2) {
			EditText edit = (EditText)activity.findViewById(R.id.txt_syssearch_author);
			edit.setText(wk_txt[1]);
		}
	}
}
