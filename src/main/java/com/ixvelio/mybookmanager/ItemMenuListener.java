/*
 * Handles the choice made in the menu for the book identified by lastIsbnBookId: entry 0 opens it,
 * 1 asks to delete it, 2 may restart scanning.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class ItemMenuListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
		
	ItemMenuListener(MainActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int id) {
		switch(id) {
			case 0:
				
				BookRepository bookRepository = new BookRepository(activity.dbHelper);
				LibraryItem libraryItem = bookRepository.findBook(activity.lastIsbnBookId);
				// A null result means no book was found, and nothing is opened.
				if(libraryItem != null){
					activity.onBookClick(libraryItem);	
				}
				break;
			case 1:
				activity.confirmDeleteBook(activity.lastIsbnBookId);
				break;
			case 2:
				// 設定で連続モードが設定されている場合は、再度バーコードスキャナーを起動する。
				if(MainActivity.prefs.getString("barcode_repeat_mode", "").equals("0")){
					activity.startBarcodeScan();
				}								
				break;
		}
	}
}
