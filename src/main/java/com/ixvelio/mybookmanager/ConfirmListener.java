/*
 * Clears the book input screen's buy date when its dialog button is clicked; the button index is
 * ignored.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {

	final BookInputActivity activity;
	ConfirmListener(BookInputActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.clearBuyDate();
	}
}
