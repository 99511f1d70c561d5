package com.ixvelio.mybookmanager;

import java.util.EventListener;

/**
 * 選択変更通知リスナー
 */
public interface SelectionListener extends EventListener {
    /** 選択変更時に呼び出される */
    public void onSelectionChanged();
}
