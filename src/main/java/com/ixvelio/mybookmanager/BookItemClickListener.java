/*
 * Routes list taps by the adapter's view mode. In mode 0, a row of type 0 (a folder) is opened in
 * place, and any other row goes to the book-click listener. In any other mode, the tap toggles the
 * row's selection and reports it to the check listener. Both listeners are optional, and a null
 * one is skipped.
 */
package com.ixvelio.mybookmanager;

import android.view.View;
import android.widget.AdapterView;

/**
 * 書籍リスト項目クリック時イベント処理
 */
public class BookItemClickListener implements AdapterView.OnItemClickListener {

    private FolderAdapter adapter;
    private OnBookClickListener onBookClickListener = null;
    private OnBookCheckListener onBookCheckListener = null;
    /**
     * コンストラクタ
     * @param adapter アダプタ
     */
    public BookItemClickListener(FolderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 書籍クリック時のリスナをセット
     * @param listener リスナ
     */
    public
    void setOnBookClickListener(OnBookClickListener listener){
        onBookClickListener = listener;
    }
    /**
     * 複数選択モードでの選択時のリスナをセット
     * @param listener リスナ
     */
    public
    void setOnBookCheckListener(OnBookCheckListener listener){
        onBookCheckListener = listener;
    }


    //項目クリック時の処理
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        LibraryItem book = (LibraryItem)adapter.getItem(position);
        if( adapter.getViewMode() == 0 ) { //通常モード
            //type
            if( book.getType() == 0 ){ //フォルダ
                //フォルダーに入る
                adapter.enterFolder(book);
                // enterFolder changes what the adapter lists, so this refresh must follow it for
                // the folder's rows to appear.
                adapter.notifyDataSetChanged();
            } else { //ブック
                //書籍クリック時の処理を呼ぶ
                if(onBookClickListener != null) {
                    onBookClickListener.onBookClick(book);
                }
            }
        } else { //複数選択モード
            // The flag is flipped before the refresh and the callback, so the redrawn row and the
            // check listener both see the new state.
            book.setSelected(!book.isSelected());
            adapter.notifyDataSetChanged();
            if(onBookCheckListener != null) {
                onBookCheckListener.onItemSelected(book);
            }
        }
    }
}
