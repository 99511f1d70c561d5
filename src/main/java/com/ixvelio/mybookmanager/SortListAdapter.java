/*
 * Backs the sort-settings list, showing each SortItem's title with an arrow for its direction. It
 * also keeps a selected position, which moveItem uses to reorder the shared items list in place.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * リストアダプター本体 （並び替えアイテム用）
 */
public class SortListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList items; //項目データ配列

    /**
     * -1 means nothing is selected. moveItem must not run in that state, because items.get(-1)
     * throws.
     */
    private int selectedPosition = -1;

    public SortListAdapter(Context context, LayoutInflater inflater, ArrayList items){
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    /**
     * セレクション消去
     */
    public void clearSelection(){
        selectedPosition = -1;
    }

    public void setSelectedPosition(int pos){
        selectedPosition = pos;
    }

    /**
     * Example: with [A,B,C,D] and B selected at 1, moveItem(3) copies C and D down one slot and
     * puts B last, giving [A,C,D,B] with the selection now 3. newPosition must lie within the
     * list, and a move to the same position only rewrites the item.
     */
    public void moveItem(int newPosition){
        //選択位置の項目を退避し、間の項目を1つずつずらしてから指定位置に置く
        SortItem selectedItem = (SortItem)items.get(selectedPosition);
        if( selectedPosition < newPosition ){
            for(int i = selectedPosition; i < newPosition; i++){
                items.set(i, items.get(i+1));
            }
        } else if ( selectedPosition > newPosition ){
            for(int i = selectedPosition; i > newPosition; i--){
                items.set(i, items.get(i-1));
            }
        }
        items.set(newPosition, selectedItem);
        selectedPosition = newPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever moveItem reorders the list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SortViewHolder cache;
        if (convertView == null) {
            cache = new SortViewHolder();
            // New rows are inflated without a parent. Recycled rows reuse the holder stored in
            // their tag and skip the findViewById calls.
            convertView = this.inflater.inflate(R.layout.view_item_sort, null);

            //部品取得
            cache.titleView = (TextView)convertView.findViewById(R.id.sort_title);
            cache.orderIcon = (ImageView)convertView.findViewById(R.id.sort_img);

            //ホルダを登録
            convertView.setTag(cache);
        } else {
            //再利用
            cache = (SortViewHolder)convertView.getTag();
        }

        SortItem item = (SortItem)items.get(position);

        //タイトル文字列をセット
        cache.titleView.setText(item.getTitle());
        //矢印セット
        if( item.getDesc() == 0 ){ //asc
            cache.orderIcon.setImageResource(R.drawable.sort_down);
        } else {
            cache.orderIcon.setImageResource(R.drawable.sort_up);
        }
        return convertView;
    }
}
