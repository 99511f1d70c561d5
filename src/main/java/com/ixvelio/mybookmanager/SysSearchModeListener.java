/*
 * Copies the picked option, by its index, unchanged into the search field for the inmode value;
 * the index must lie within the options array.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

class SysSearchModeListener implements DialogInterface.OnClickListener {

	final SysSearchActivity activity;

	SysSearchModeListener(SysSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String txt = activity.inmodeOptions[which];
		EditText edit = (EditText)activity.findViewById(R.id.txt_syssearch_inmode);
		edit.setText(txt);
	}
}
