/*
 * Acts on the activity's selectedItem for the chosen menu entry: type 0 items are handled as
 * folders (rename, delete) and other items as books (open, delete); entry 2 cuts the item for
 * later pasting, and entries 3 to 6 create folders or run web searches from a book's author or
 * name.
 */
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
		// Entries 3 to 6 do nothing unless the item's type is 1.
		switch(which) {
			case 0:
				if (activity.selectedItem.getType() == 0) {
					activity.showRenameFolderDialog();
				} else {
					activity.onBookClick(activity.selectedItem);
				}
				break;
			case 1:
				if (activity.selectedItem.getType() == 0) {
					activity.showDeleteFolderDialog();
				} else {
					activity.confirmDeleteBook(activity.selectedItem.getId());
				}
				break;
			case 2:
				// A count of zero from cutItem leaves the paste button as it is and shows no
				// toast.
				int itemCount = activity.folderAdapter.cutItem(activity.selectedItem);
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
				if (activity.selectedItem.getType() == 1) {
					String keyword = activity.selectedItem.getBookInfo().author;
					// The book's author is the keyword handed to the create-folder dialog.
					activity.showCreateFolderDialog(keyword);
				}
				break;
		   	case 4:
				if (activity.selectedItem.getType() == 1) {
					String keyword = activity.selectedItem.getName();
					activity.showCreateFolderDialog(keyword);
				}
				break;
		   	case 5:
				if (activity.selectedItem.getType() == 1) {
					String author = activity.selectedItem.getBookInfo().author;
					// An empty title makes the web search use the author alone.
					String title = "";
					activity.openWebSearch(author, title);
				}
				break;
			case 6:
				if (activity.selectedItem.getType() == 1) {
					String author = activity.selectedItem.getBookInfo().author;
					String title = activity.selectedItem.getName();
					// Unlike entry 5, the item's name goes along as the title.
					activity.openWebSearch(author, title);
				}
				
				break;
		}
	}
}
