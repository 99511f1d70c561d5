/*
 * Copies the option picked in a dialog into the book input screen's inmode field, using the
 * clicked index to look up activity.inmodeOptions.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

class InmodeSelectListener implements DialogInterface.OnClickListener {
	final BookInputActivity activity;
	InmodeSelectListener(BookInputActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String inmodeString = activity.inmodeOptions[which];
		EditText inmodeEdit = (EditText) activity.findViewById(R.id.txt_book_inmode);
		inmodeEdit.setText(inmodeString);
	}
}
