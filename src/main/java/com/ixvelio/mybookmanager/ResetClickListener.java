/*
 * Handles the dialog choice by saving false as the owner's help-view flag and then starting the
 * barcode scanner. The flag is stored before scanning begins.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

/**
 * 　確認ダイアログの選択イベントを処理する
 *
 */
class ResetClickListener implements DialogInterface.OnClickListener {

    // 外部クラスのインスタンス
    final ToolbarClickListener owner;

    /**
     * 　コンストラクタ
     */
    ResetClickListener(ToolbarClickListener owner_){
        owner = owner_;

    }

    /**
     * 　フラグを保存してから外部クラスの処理を呼び出す
     */
    public void onClick(DialogInterface dialog, int which) {
        owner.saveHelpViewFlag(false);
        owner.startBarcodeScanner();
    }

}
