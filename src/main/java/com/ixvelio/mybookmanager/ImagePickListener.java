/*
 * Handles the two-item image source dialog on the book input screen. Index 0 starts a camera
 * capture with request code 100, and index 1 opens a content picker for any image type with
 * request code 101. Results come back to the activity under those codes, and any other index does
 * nothing.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class ImagePickListener implements DialogInterface.OnClickListener {
	final BookInputActivity activity;
	ImagePickListener(BookInputActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0 :	// カメラで撮影
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			activity.startActivityForResult(intent,100);
			break;
		case 1:		// 画像を選択
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(intent,101);
			break;
		}
	}
}
