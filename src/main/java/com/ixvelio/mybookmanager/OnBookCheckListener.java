package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * 複数選択モードでの選択時のリスナインターフェース
 */
public interface OnBookCheckListener extends EventListener {
    /**
     * 選択状態変更時の処理
     * @param book 書籍
     */
    public abstract void onItemSelected(LibraryItem book);
}
