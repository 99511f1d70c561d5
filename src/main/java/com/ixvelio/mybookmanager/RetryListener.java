/*
 * Clears the book input screen's read date when its dialog button is clicked; the button index is
 * ignored.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
	final BookInputActivity activity;
	
	RetryListener(BookInputActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.clearReadDate();
	}
}
