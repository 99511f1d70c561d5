/*
 * OK handler for a folder-name dialog in the main activity: reads the typed name and, if it is not
 * blank after trimming, inserts a folder under the folder adapter's current parent.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

class FolderNameListener implements DialogInterface.OnClickListener {
	private final EditText mEditText;
	final MainActivity activity;
		
	FolderNameListener(MainActivity activity, EditText edittext) {
		this.activity = activity;
		mEditText = edittext;
	}
    
    public void onClick(DialogInterface dialog, int which) {
        // 入力されたフォルダー名を読み取る
    	String folderName = mEditText.getText().toString();
    	
    	// 入力されたフォルダー名をデータベースに登録する
    	if (folderName.trim().length() > 0) {
        	long parentFolderId = activity.folderAdapter.getParentId();
    		long ret = activity.folderAdapter.dbHelper.folderTable.insertFolder(parentFolderId, folderName);
    		// A negative id from insertFolder signals failure; only a successful insert reloads
    		// the adapter so the new folder shows.
    		if(ret >= 0){
        		activity.folderAdapter.reload();
    		}
    	}
    }
}
