/*
 * Attaches a TextChangeWatcher to the given edit text at construction. Changes are then forwarded
 * to whatever EditTextListener setListener stores, and dropped while none is set.
 */
package com.ixvelio.mybookmanager;

import android.widget.EditText;

/**
 * 検索ボックスの状態を監視するWatcher
 * 　リスナーと連携して、検索ボックスのテキストの変化を通知する
 * 　・呼び出し側にて
 * 　　「setListener(EditTextListener)」を呼び出し、リスナーの設定をする
 * 　　リスナー内にはテキスト変化時に行う、通知のメソッドを用意しておくこと
 *
 */
public class SearchBoxWatcher {
	private EditText editText = null;
	EditTextListener listener = null;
	
	public SearchBoxWatcher(EditText editText) {
		this.editText = editText;
		editText.addTextChangedListener(new TextChangeWatcher(this, editText));
	}

	public void setListener(EditTextListener listener) {
		this.listener = listener;
	}
}
