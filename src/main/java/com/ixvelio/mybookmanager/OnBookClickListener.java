package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * 書籍クリック時のリスナインターフェース
 */
public interface OnBookClickListener extends EventListener {
    /**
     * 書籍クリック時の処理
     * @param book 書籍
     */
    public abstract void onBookClick(LibraryItem book);
}
