/*
 * Caches the child views of one web search row so BookSearchAdapter can refill a recycled row
 * without repeating findViewById lookups.
 */
package com.ixvelio.mybookmanager;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 *  BookSearchAdapter用
 *  　ViewHolder
 *  　（リストのセル内容を格納するクラス）
 */

class ViewHolder{
	TextView nameText;
	TextView infoText;
	TextView sortNumberText;
	TextView expText;
	TextView captionText;
	ImageView thumbImage;
	ProgressBar waitBar;
	ImageView statusImage;
	TextView inmodeText;
	ImageButton shopButton;
}
