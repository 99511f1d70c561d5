/*
 * Dispatches clicks on the book input screen by view id to BookInputActivity actions: ISBN search,
 * save, cancel, delete, preview, image source choice and the two date pickers. Ids not listed are
 * ignored.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 *   OnClickListener
 *   　ClickイベントListener（各アイテムを選択した時の処理）
 */
	class ButtonClickListener implements View.OnClickListener {
		final BookInputActivity activity;
		
		ButtonClickListener(BookInputActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
	        switch (v.getId()) {
	            case R.id.btn_book_isbn:{
	            	InputMethodManager imm =  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	            	// The keyboard is hidden first, whatever the outcome of the check below.
	            	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            	EditText isbnBox = (EditText)activity.findViewById(R.id.txt_book_isbn);
		        	String strIsbn = isbnBox.getText().toString();
		        	int iBarLen = Integer.parseInt(activity.getResources().getString(R.string.barcode_len));
		        	// Input is rejected only when isIsbnLength rejects it and it is also shorter
		        	// than the barcode_len resource value; a string at least that long is searched
		        	// even if isIsbnLength rejects it.
		        	if (!activity.isIsbnLength(strIsbn) && strIsbn.length() < iBarLen) {
		        		Toast.makeText(activity, activity.getResources().getString(R.string.err_isbn_input), Toast.LENGTH_SHORT).show();
		        	} else {
		        		activity.searchIsbn(strIsbn);
		        	}
	            	break;
	            }
	            case R.id.btn_book_save:
	    			activity.saveAndFinish();
	    			break;
	            case R.id.btn_book_cancel:
	    			// Cancel finishes with result code -1.
	    			activity.setResult(-1);
	    			activity.finish();
	    			break;
	            case R.id.btn_book_delete:
	    			activity.confirmDelete();
	            	break;
	            case R.id.btn_book_shop:
	            	activity.openPreview();
	            	break;
	            case R.id.btn_book_img_change:
	            	activity.showImageSourceDialog();
	            	break;
	            case R.id.txt_book_buy_date:
	            	activity.showBuyDatePicker();
	            	break;
	            case R.id.txt_book_readed_date:
	            	activity.showReadDatePicker();
	            	break;
	        }
		}
	}
