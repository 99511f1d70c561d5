/*
 * Deletes the selected folders and books of the adapter's item list in the background while a
 * progress dialog counts them off. execute runs onPreExecute first, which locks the orientation
 * and opens a dialog sized by countSelected. doInBackground then walks the list. onPostExecute
 * refreshes the toolbar icons, reloads the adapter, closes the dialog and restores the
 * orientation. A cancel refreshes the icons, reloads and closes the dialog through onCancelled.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 　選択アイテムを非同期で削除する
 *
 */
public class DeleteTask extends AsyncTask {

    // 外部クラスの変数
    final ToolbarClickListener owner;

    // データ定義
    /** プログレス */
    ProgressDialog progressDialog;
    /** コンテキスト */
    Context context;
    /**　アダプタ */
    private FolderAdapter adapter;
    /** 処理対象アイテムリスト */
    private ArrayList items;

    // 補助インスタンス
    private OrientationLocker orientationLocker;

    /**
     * コンストラクタ
     */
    public DeleteTask(
            ToolbarClickListener owner_,
            Context context_,
            FolderAdapter adapter_,
            ArrayList items_){
        owner = owner_;
        context = context_;
        adapter = adapter_;
        items = items_;
        // The context must be an Activity, because it is cast here for the orientation lock.
        orientationLocker = new OrientationLocker((Activity)context);
    }
    /**
     * 　削除処理実施(非同期処理で実行される)
     * @return 結果
     */
    protected Long deleteSelected(String... params){

        int cnt = 0;
        Iterator<LibraryItem> it = items.iterator();
        while(it.hasNext()) {
            // Cancellation is checked before each item, so items deleted before the cancel stay
            // deleted.
            if(this.isCancelled()){
              break;
            }
            LibraryItem item = it.next();
            if(item.isSelected()){
              cnt++;
              // Progress is published before the delete, so with 3 selected items the bar shows 1,
              // 2 and 3 against a maximum of 3.
              publishProgress(new Integer[]{cnt});
              Long id = item.getId();
              // Type 0 is a folder and any other type is a book.
              if(item.getType()==0){
                  //フォルダ削除処理（フォルダの削除）
                  adapter.dbHelper.folderTable.deleteFolder(id);
              }else{
                  //本の削除
                  adapter.dbHelper.bookTable.deleteBook(id);
              }
              // The flag is cleared because finishDelete calls updateToolbarIcons on this same
              // list before reload, and hasSelection must then find nothing selected.
              item.setSelected(false);
            }
        }
        // The result is always 0, and finishDelete does not read it.
        return 0L;
    }
    /**
     * 　削除処理完了後の処理
     */
    protected void finishDelete(Long result) {
        // ツールバーアイコンの更新
        owner.host.updateToolbarIcons();
        // 再読み込み
        owner.host.reload();
        // 削除中ダイアログを閉じる
        progressDialog.dismiss();
        orientationLocker.resetOrientation();
    }
    /**
     * 　プログレス進捗状況の更新
     */
    protected void updateProgress(Integer... values) {
        progressDialog.setProgress(values[0]);
    }
    /**
     *   @see android.os.AsyncTask#doInBackground(Params[])
     */
    protected Object doInBackground(Object... params) {
        // The cast works because callers pass a String array, which Java hands over as the varargs
        // array itself.
        return this.deleteSelected((String[])params);
    }
    /**
     * 　キャンセルされた場合の処理
     * @see android.os.AsyncTask#onCancelled()
     */
    protected void onCancelled() {
        // ツールバーアイコンの更新
        owner.host.updateToolbarIcons();
        // 再読み込み
        owner.host.reload();
        // 削除中ダイアログを閉じる
        progressDialog.dismiss();
    }
    /**
     * 　正常処理終了後の処理
     * @see android.os.AsyncTask#onPostExecute(java.lang.Result)
     */
    protected void onPostExecute(Object result) {
        this.finishDelete((Long)result);
    }
    /**
     * 　事前準備
     * @see android.os.AsyncTask#onPreExecute()
     */
    protected void onPreExecute() {
        orientationLocker.lockOrientation();
        // アイテムを削除中ダイアログを開く
        progressDialog= new ProgressDialog(context);
        progressDialog.setTitle(context.getResources().getString(R.string.msg_delete_title));
        progressDialog.setMessage(context.getResources().getString(R.string.msg_delete_execution));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is not cancelable, so the user cannot close it while deleting.
        progressDialog.setCancelable(false);

        // This maximum matches the count deleteSelected reaches, as long as the selection does not
        // change in the meantime.
        int cnt = adapter.countSelected();
        progressDialog.setMax(cnt);
        progressDialog.setProgress(0);
        progressDialog.show();
    }
    /**
     * 　プログレス進捗状況の更新
     * @see android.os.AsyncTask#onProgressUpdate(java.lang.Progress[])
     */
    protected void onProgressUpdate(Object... values) {
        this.updateProgress((Integer[])values);
    }

}
