package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;

import java.util.EventListener;

/**
 * Callback for a picked list item together with its thumbnail bitmap.
 */
public interface ItemPickListener extends EventListener {
    void onItemPicked(SearchResult item, int position, Bitmap bitmap);
}
