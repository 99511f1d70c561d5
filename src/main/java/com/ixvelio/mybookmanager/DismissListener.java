/*
 * Button handler that closes the dialog it belongs to and does nothing else.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
		
	DismissListener(MainActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int id) {
	    dialog.dismiss();
	}
}
