/*
 * Dialog button handler that relaunches the barcode scanner when the barcode_repeat_mode
 * preference is "0", and otherwise does nothing.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class RepeatModeListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	RepeatModeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 設定で連続モードが設定されている場合は、再度バーコードスキャナーを起動する。
		if(MainActivity.prefs.getString("barcode_repeat_mode", "").equals("0")){
			activity.startBarcodeScan();
		}								
	}

}
