/*
 * Moves the items held in the host adapter's clipboard into the host's current folder on a
 * background thread. onPreExecute locks the orientation, hides the main screen's paste button and
 * shows a spinner that cannot be cancelled. doInBackground runs moveBooks inside one database
 * transaction. onPostExecute hands the result code to finishMove, which reports failure, refreshes
 * the host and releases the lock. The context must be a MainActivity, because it is cast to
 * Activity and to MainActivity.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 本棚内のアイテムを他のフォルダに移動するタスク
 */
public class MoveBooksTask extends AsyncTask {

    final FolderAdapter host; //呼び出し元
    Context context;
    private FolderAdapter target;
    private ArrayList items;
    ProgressDialog progressDialog;
    private OrientationLocker orientationLocker;


    /**
     * コンストラクタ
     * @param host 呼出し元
     * @param context 呼出し元アクティビティ
     * @param target 移動先のフォルダーアダプター
     * @param items 移動アイテム
     */
    public MoveBooksTask(FolderAdapter host, Context context, FolderAdapter target, ArrayList items){
        this.host = host;
        this.context = context;
        this.target = target;
        this.items = items;
        // The locker is only created here; it is engaged in onPreExecute and released in
        // finishMove.
        this.orientationLocker = new OrientationLocker((Activity)context);
    }

    /**
     * アイテムを移動する
     * @param params 未使用
     * @return 0:成功、負数:失敗
     */
    protected Long moveBooks(String... params) {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = host.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            // A failure to open the database returns before the transaction starts, so the finally
            // block below never sees a null db.
            return -1L;
        }
        try {
            db.beginTransaction();
            int r = 0;
            //書籍移動
            r = host.dbHelper.bookTable.assignBooksToParent(db, host.parentId, host.clipboard.getBooks());
            // A negative count returns here without setTransactionSuccessful, so endTransaction
            // rolls the book reassignment back.
            if( r < 0 ){
                return -2L;
            }
            result += r;

            //フォルダ移動
            r = host.dbHelper.folderTable.moveFolders(db, host.parentId, host.clipboard.getBooks());
            // Returning here after the books were reassigned also rolls those changes back, and
            // the clipboard keeps its contents.
            if( r < 0 ){
                return -1L;
            }
            result += r;
            // The clipboard is emptied only after both moves succeed, so a failed move leaves it
            // ready to paste again.
            host.clipboard.clearBooks();
            db.setTransactionSuccessful();
        } catch( Exception e ){
            // Exceptions here are raised on the background thread; finishMove shows the error.
            Log.d("BookManager", "エラー " + e.toString());
            return -3L;
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached. Every early
            // return or exception rolls the changes back.
            db.endTransaction();
            db.close();
        }
        // Success always yields 0L. The failure codes are -1 for an open or folder-move failure,
        // -2 for a book-move failure and -3 for an exception.
        return 0L;

    }

    /**
     * The toolbar and list are refreshed whether the move succeeded or failed; a negative result
     * also shows an error toast.
     */
    protected void finishMove(Long result){
        if (result < 0) {
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.err_pop),
                    Toast.LENGTH_SHORT).show();
        }
        host.updateToolbarIcons();
        host.reload();
        progressDialog.dismiss(); //プログレスダイアログ破棄
        orientationLocker.resetOrientation();
    }
    protected void updateProgress(Integer... progress){
        progressDialog.setProgress(progress[0]);
    }
    /* 非同期処理
     * (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object... params) {
        return this.moveBooks((String[]) params);
    }
    /* (非 Javadoc)
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        // Cancellation refreshes the host and closes the dialog without showing a toast.
        host.updateToolbarIcons();
        host.reload();
        progressDialog.dismiss(); //プログレスダイアログ破棄
    }
    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        this.finishMove((Long) result);
    }
    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // The orientation is locked first, so a rotation cannot recreate the activity while the
        // dialog and the task still refer to it.
        orientationLocker.lockOrientation();
        //メイン画面のペーストボタンを消す
        Button pasteButton = (Button)((MainActivity)context).findViewById(R.id.btn_u_paste);
        pasteButton.setVisibility(View.GONE);

        //進捗画面の準備
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(
                this.context.getResources().getString(R.string.msg_move_title));
        progressDialog.setMessage(
                this.context.getResources().getString(R.string.msg_move_execution));
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With cancelling disabled, the dialog stays until finishMove or onCancelled dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.show();
    }
    /* (非 Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        this.updateProgress((Integer[])values);
    }

}
