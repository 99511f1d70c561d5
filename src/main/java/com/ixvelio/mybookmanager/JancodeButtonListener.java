/*
 * Handles the JAN code search screen's buttons. The start button sets searchMode to 1 before
 * calling startSearch, the cancel button finishes the activity, and other view IDs are ignored.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.view.View;

class JancodeButtonListener implements View.OnClickListener {
	final JancodeSearchActivity activity;
	JancodeButtonListener(JancodeSearchActivity host){
		activity = host;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 検索開始ボタン
		case R.id.btn_jancode_search_start:
			activity.searchMode = 1; // 検索モード
			activity.startSearch(v);
			break;

		// キャンセルボタン
		case R.id.btn_jancode_search_cancel:
			activity.finish();
			break;
		}
	}

}
