/*
 * Caches one row's child views, found once per inflated row, so BookListAdapter.getView skips
 * repeated lookups.
 */
package com.ixvelio.mybookmanager;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * カスタムリストを実装する(ViewHolderパターン)
 */
class BookViewHolder2 {
	ImageView thumbnail;
	TextView title;
	TextView detail;
	TextView fileInfo;
	TextView dateText;
	TextView dateTimeText;
	Button detailButton;
}
