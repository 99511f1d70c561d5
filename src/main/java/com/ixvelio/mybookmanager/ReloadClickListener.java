/*
 * Starts the owner's barcode scanner when the dialog choice is picked. Unlike ResetClickListener,
 * it leaves the help-view flag unchanged.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

/**
 * 　確認ダイアログの選択イベントを処理する
 *
 */
class ReloadClickListener implements DialogInterface.OnClickListener {

    // 外部クラスのインスタンス
    final ToolbarClickListener owner;

    /**
     * 　コンストラクタ
     */
    ReloadClickListener(ToolbarClickListener owner_){
        owner = owner_;
    }

    /**
     * 　外部クラスの処理を呼び出す
     */
    public void onClick(DialogInterface dialog, int which) {
        owner.startBarcodeScanner();
    }

}
