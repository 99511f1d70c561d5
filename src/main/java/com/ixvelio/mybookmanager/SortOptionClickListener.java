/*
 * Ends the sort-option screen with a result code for the caller: 1 after a successful save, -2
 * when saveSortOrder returns 0 or less, and -1 on cancel. Other views are ignored.
 */
package com.ixvelio.mybookmanager;

import android.view.View;

/**
 * Sortアクティビティのイベントリスナ本体
 */
class SortOptionClickListener implements View.OnClickListener {

    final SortOptionActivity sortOptionActivity;

    SortOptionClickListener(SortOptionActivity host){
        sortOptionActivity = host;
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.btn_sort_ok:
                if(sortOptionActivity.saveSortOrder() > 0L) {
                    sortOptionActivity.setResult( 1 ); //呼び出し元へ戻る(成功)
                } else {
                    sortOptionActivity.setResult( -2 ); //呼び出し元へ戻る(失敗)
                }
                sortOptionActivity.finish();
                break;
            case R.id.btn_sort_cancel:
                //呼び出し元へ戻る
                sortOptionActivity.setResult( -1 );
                sortOptionActivity.finish();
                break;
            default:
                break;
        }
    }
}
