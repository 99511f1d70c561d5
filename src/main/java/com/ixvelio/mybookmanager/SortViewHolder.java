package com.ixvelio.mybookmanager;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * リストアイテムのレイアウト要素をキャッシュするクラス<br />
 * （リスト要素の描画スピード向上）
 *
 */
class SortViewHolder {
    /**
     * タイトルビュー
     */
    TextView titleView;
    /**
     * 上下印
     */
    ImageView orderIcon;

}
