/*
 * Copies the category picked in a dialog into the book input screen's category field, using the
 * clicked index to look up activity.categoryOptions.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

class CategorySelectListener implements DialogInterface.OnClickListener {
	final BookInputActivity activity;
	CategorySelectListener(BookInputActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String category = activity.categoryOptions[which];
		EditText categoryText = (EditText) activity.findViewById(R.id.txt_book_category);
		categoryText.setText(category);
	}
}
