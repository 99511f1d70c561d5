/*
 * Handles the web search screen's buttons by view id. Start hides the intro message, resets paging
 * to page 1, clears the adapter and then starts a fresh search; both cancel buttons finish the
 * activity; restart shows the search form and button rows again and hides the restart row. Any
 * other id does nothing.
 */
package com.ixvelio.mybookmanager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class WebSearchButtonListener implements View.OnClickListener {
    final WebSearchActivity activity;

    WebSearchButtonListener(WebSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // 検索ボタン押下時
            case R.id.btn_websearch_start:
                TextView firstExp = (TextView) activity.findViewById(R.id.msg_websearch_first_exp);
                firstExp.setVisibility(TextView.GONE);

                // Paging is reset and old results cleared before startSearch, so the new search
                // begins from the first page on an empty list.
                activity.page = 1;
                activity.adapter.clearItems();
                activity.startSearch(view, view.getId());
                break;

            // ホーム、キャンセルボタン押下時
            case R.id.btn_websearch_cancel:
            case R.id.btn_websearch_cancel2:
                activity.finish();
                break;

            // 再検索ボタン押下時
            case R.id.btn_websearch_restart:
                ((LinearLayout) activity.findViewById(R.id.lay_websearch_start)).setVisibility(LinearLayout.VISIBLE);
                ((LinearLayout) activity.findViewById(R.id.lay_websearch_button)).setVisibility(LinearLayout.VISIBLE);
                ((LinearLayout) activity.findViewById(R.id.lay_websearch_restart)).setVisibility(LinearLayout.GONE);
                break;
        }
    }

}
