/*
 * Writes a debug message to the Android log under the MyBookManager tag.
 */
package com.ixvelio.mybookmanager;

import android.util.Log;

/**
 * デバッグ用ログ出力
 */
class Util {
	static void d(String message) {
		Log.d("MyBookManager", message);
	}
}
