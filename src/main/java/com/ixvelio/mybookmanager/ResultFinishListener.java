package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class ResultFinishListener implements DialogInterface.OnClickListener {
	final BookInputActivity activity;
	ResultFinishListener(BookInputActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		long deleted = activity.deleteBook();
		// A negative count is taken as failure: the activity stays open and no result is set.
		if(deleted >= 0) {
			// Result code 2 tells the caller that the book was deleted.
			activity.setResult(2);
			activity.finish();
		}
	}
}
