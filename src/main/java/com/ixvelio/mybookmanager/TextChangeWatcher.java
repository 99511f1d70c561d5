/*
 * Forwards each text change of the watched edit text to its owner's listener: onEditTextFocused
 * when the box has become empty, onEditTextChanged otherwise. The listener is read from the owner
 * on every change, so one set after construction takes effect at once.
 */
package com.ixvelio.mybookmanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class TextChangeWatcher implements TextWatcher {
	private final EditText editText;
	final SearchBoxWatcher owner;
	
	TextChangeWatcher(SearchBoxWatcher owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}
	@Override
	public void afterTextChanged(Editable s) {
				
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (owner.listener != null) {
			// テキストが空の時のメソッドを呼び出す
			if (editText.getText().toString().equals("")) {
				owner.listener.onEditTextFocused(editText);
			// テキスト変化時のメソッドを呼び出す
			} else {
				owner.listener.onEditTextChanged(editText);
			}
		}

	}

}
