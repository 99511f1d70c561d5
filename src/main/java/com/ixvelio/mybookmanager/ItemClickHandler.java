/*
 * Turns a tap on a search result row into a call to an ItemPickListener, passing the SearchResult
 * at that position, the position and the bitmap shown in the row's thumbnail.
 */
package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ItemClickHandler implements AdapterView.OnItemClickListener {

	private BaseAdapter adapter;
	private ItemPickListener listener = null;
	
	public ItemClickHandler(BaseAdapter adapter){
		this.adapter = adapter;
	}
	
	public void setListener(ItemPickListener listener) {
		this.listener = listener;
	}
	
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	// ポジション番号で取り出し
    	SearchResult item = (SearchResult)adapter.getItem(position);
    	ImageView imageView = (ImageView)view.findViewById(R.id.ImageThumb);
    	// The row's ImageThumb view must hold a BitmapDrawable; any other drawable type fails the
    	// cast.
    	Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
    	// With no listener set, the tap is ignored.
    	if (listener!=null)
			listener.onItemPicked(item, position, bitmap);
    }
}
