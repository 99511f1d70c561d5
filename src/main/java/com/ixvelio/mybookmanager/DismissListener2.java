/*
 * Closes the dialog it is attached to when the user picks this choice.
 */
package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

/**
 * 　ダイアログの選択肢がNoのイベントを処理する
 *
 */
class DismissListener2 implements DialogInterface.OnClickListener {

    // 外部クラスのインスタンス
    final ToolbarClickListener owner;

    /**
     * 　コンストラクタ
     */
    DismissListener2(ToolbarClickListener owner){
        this.owner = owner;

    }

    /**
     * 　ダイアログ破棄
     */
    public void onClick(DialogInterface dialog, int which) {
        // Nothing else happens, so the action the dialog asked about is dropped.
        dialog.dismiss();
    }

}
