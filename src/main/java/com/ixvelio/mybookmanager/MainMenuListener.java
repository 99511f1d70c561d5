package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

class MainMenuListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
		
	MainMenuListener(MainActivity activity) {
		this.activity = activity;
	}
    
	/**
	 * which is the position of the chosen entry in the item menu.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case 0:
				// Type 0 is a folder; every other type is treated as a book.
				if (activity.selectedBook.getType() == 0) {
					activity.showRenameFolderDialog();
				} else {
					activity.onBookClick(activity.selectedBook);
				}
				break;
			case 1:
				if (activity.selectedBook.getType() == 0) {
					activity.showDeleteFolderDialog();
				} else {
					activity.confirmDeleteBook(activity.selectedBook.getId());
				}
				break;
			case 2:
				// A count of 0 means nothing was cut, so the paste button stays hidden.
				int itemCount = activity.folderAdapter.cutItem(activity.selectedBook);
				if(itemCount > 0) {
					// 貼り付けボタンを表示する
					Button pasteBtn = (Button)activity.folderAdapter.getActivity().findViewById(R.id.btn_u_paste);
					pasteBtn.setVisibility(View.VISIBLE);
					// トーストメッセージを表示する
					String msg = itemCount + " " + activity.getResources().getString(R.string.msg_pop_cut_count);
				   	Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				}
				break;
		   	case 3:
				// Cases 3 to 6 apply only to type 1 entries; for any other type they do nothing.
				if (activity.selectedBook.getType() == 1) {
					String keyword = activity.selectedBook.getBookInfo().author;
					activity.showCreateFolderDialog(keyword);
				}
				break;
		   	case 4:
				if (activity.selectedBook.getType() == 1) {
					String keyword = activity.selectedBook.getName();
					activity.showCreateFolderDialog(keyword);
				}
				break;
		   	case 5:
				if (activity.selectedBook.getType() == 1) {
					String author = activity.selectedBook.getBookInfo().author;
					// An empty title makes the web search use the author alone.
					String title = "";
					activity.openWebSearch(author, title);
				}
				break;
			case 6:
				if (activity.selectedBook.getType() == 1) {
					String author = activity.selectedBook.getBookInfo().author;
					String title = activity.selectedBook.getName();
					activity.openWebSearch(author, title);
				}
				
				break;
		}
	}
}
