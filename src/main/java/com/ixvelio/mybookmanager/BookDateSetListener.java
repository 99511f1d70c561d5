/*
 * Writes the date picked in the read-date dialog onto the host activity's read-date button, using
 * the activity's own formatDate.
 */
package com.ixvelio.mybookmanager;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

/**
 * 日付取得ダイアログ実装の本体<br/>
 * 　※ここでは読了日の指定時に使う。
 */
class BookDateSetListener implements DatePickerDialog.OnDateSetListener {

    final BookInputActivity inputActivity;

    BookDateSetListener(BookInputActivity host) {
        inputActivity = host;
    }

    @Override
    public void onDateSet(
            DatePicker v,
            int year,
            int month,
            int date
    ){
        final Button dateButton = (Button)inputActivity.findViewById(R.id.txt_book_readed_date);
        // DatePicker months run from 0 to 11, so a pick in March arrives as 2 and is passed to
        // formatDate as 3.
        dateButton.setText(inputActivity.formatDate(year, month + 1, date));
    }
}
