/*
 * Handles the choice dialog about a book that already exists. Index 0 looks the book up by
 * existingBookId through a new BookRepository and opens the editor only when a book is found.
 * Index 1 hands the same ID to the activity's delete confirmation.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

class JancodeResultListener implements
		android.content.DialogInterface.OnClickListener {
	final JancodeSearchActivity activity;
	JancodeResultListener(JancodeSearchActivity host){
		activity = host;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0 :	// 既存データの編集
		{
			BookRepository bookRepository = new BookRepository(activity.repository);
			LibraryItem book = bookRepository.findBook(Long.valueOf(activity.existingBookId));
			if (book != null){
				activity.openBookEditor(book);
			}
			break;
		}
		case 1:	// 既存データの削除
			activity.confirmDeleteBook(activity.existingBookId);
			break;
		}
	}
}
