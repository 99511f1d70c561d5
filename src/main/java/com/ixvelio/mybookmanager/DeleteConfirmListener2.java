package com.ixvelio.mybookmanager;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * 　削除確認ダイアログの選択イベントを処理する
 *
 */
class DeleteConfirmListener2 implements DialogInterface.OnClickListener {

    // 外部クラスのインスタンス
    final ToolbarClickListener owner;

    /**
     * 　コンストラクタ
     */
    DeleteConfirmListener2(ToolbarClickListener owner){
        this.owner = owner;

    }

    /**
     * 　選択アイテムの削除処理を開始する
     */
    public void onClick(DialogInterface dialog, int which) {
        // Both the activity and the item list come from owner.host, so the delete task
        // always works on the list the adapter is showing.
        MainActivity activity = owner.host.getActivity();
        ArrayList items = owner.host.getItems();
        // Any exception while starting the task is swallowed, so a failed start leaves the
        // selection and the list unchanged.
        try{
            new DeleteTask(
                    owner, activity,
                    owner.host,
                    items).execute(new String[]{"start"});
        } catch(Exception e) {
            // 例外は無視する
        }
    }
}
