package com.ixvelio.mybookmanager;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * クラス：リストア部品を入れておくホルダーのクラス<br/>
 * （描画遅延防止用）
 * @see android.widget.BaseAdapter
 */
class BookViewHolder {
    /**
     * 書影ビュー
     */
    ImageView coverView;
    /**
     * タイトルビュー
     */
    TextView titleView;
    /**
     * サブタイトルビュー
     */
    TextView subtitleView;
    /**
     * 詳細ボタン
     */
    Button detailButton;
    /**
     * 著者ビュー
     */
    TextView authorView;
    /**
     * 出版社ビュー
     */
    TextView publisherView;
    /**
     * カテゴリービュー
     */
    TextView categoryView;
    /**
     * 日付ビュー
     */
    TextView dateView;
}
