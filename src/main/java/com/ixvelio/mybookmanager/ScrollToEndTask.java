/*
 * Scrolls the folder-path bar fully to the right so the deepest folder button is visible.
 * FolderAdapter posts it to the path layout after rebuilding the buttons, so it runs once they are
 * laid out.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 　フォルダパスを右端までスクロールする
 *
 */
class ScrollToEndTask implements Runnable {

    // 外部クラスのインスタンス
    final FolderAdapter adapter;
    /**
     * コンストラクタ
     */
    ScrollToEndTask(FolderAdapter adapter_){
        adapter = adapter_;
    }
    /**
     * スクロール実行
     */
    public void run() {
        ((HorizontalScrollView)((Activity) adapter.context)
                .findViewById(R.id.folder_path_scroll))
                .fullScroll(View.FOCUS_RIGHT);
    }

}
