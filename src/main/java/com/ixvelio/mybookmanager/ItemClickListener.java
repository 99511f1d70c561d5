/*
 * Handles a tap on a folder-path button by opening the folder whose id is in the button's tag;
 * history is not updated.
 */
package com.ixvelio.mybookmanager;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    // 外部クラスのインスタンス
    final FolderAdapter adapter;


    ItemClickListener(FolderAdapter adapter_){
        adapter = adapter_;
    }

    public void onClick(View view) {
        long id = ((Long)view.getTag()).longValue();
        adapter.setFolder(id);
        adapter.notifyDataSetChanged();
    }

}
