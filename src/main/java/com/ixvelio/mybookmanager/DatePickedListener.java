/*
 * Writes a date chosen in the date picker, formatted by the activity, onto the purchase-date
 * button of the book input screen.
 */
package com.ixvelio.mybookmanager;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {
	final BookInputActivity activity;
		
	DatePickedListener(BookInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// 月は0～11なのでそのまま表記しないように注意。
		String date = activity.formatDate(year, month+1, day);
		// The date lives only as the text of the txt_book_buy_date button; no field keeps it.
		Button btn_buy_date = (Button)activity.findViewById(R.id.txt_book_buy_date);
		btn_buy_date.setText(date);		
	}
}
