/*
 * Flips the sort direction of the tapped row and redraws the list so the row's arrow follows.
 */
package com.ixvelio.mybookmanager;

import android.view.View;
import android.widget.AdapterView;

/**
 * アイテムがクリックされたら並び方向を切り替える
 */
public class SortItemClickListener implements AdapterView.OnItemClickListener {

    private SortListAdapter adapter;

    public SortItemClickListener(SortListAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        SortItem item = (SortItem)adapter.getItem(position);
        // 0 becomes 1, and any other value becomes 0.
        if( item.getDesc() == 0 ){
            item.setDesc(1);
        } else {
            item.setDesc(0);
        }
        adapter.notifyDataSetChanged();
    }
}
