/*
 * Groups the progress bar, thumbnail, text fields and icon of one book list row in a single
 * object.
 */
package com.ixvelio.mybookmanager;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class BookListViewHolder {
	ProgressBar progressBar;
	ImageView thumbnail;
	TextView titleView;
	TextView authorView;
	TextView publisherView;
	TextView priceView;
	ImageView iconView;
}
