package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * 並び順ボタン押下通知リスナー
 */
public interface SelectionListener extends EventListener {
    /** 並び順の設定画面を開くときに呼び出される */
    public void onSortOptions();
}
