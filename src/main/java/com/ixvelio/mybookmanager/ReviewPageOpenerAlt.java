package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the review page in a browser, built from the evaluate_http string plus the given path.
 */
class ReviewPageOpenerAlt implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final String path;
		
	ReviewPageOpenerAlt(MainActivity activity, String path_param) {
		this.activity = activity;
		path = path_param;
	}
    
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// path is appended as is, so it must already form a valid URL tail.
		Uri uri = Uri.parse(activity.getResources().getString(R.string.evaluate_http) + path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
		
	}
}
