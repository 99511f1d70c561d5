package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Fills the web-search publisher field from the chosen option.
 */
class WebSearchPublisherListener implements DialogInterface.OnClickListener {

		final WebSearchActivity activity;

		WebSearchPublisherListener(WebSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String txt = activity.publisherOptions[which];
			// Split on a full-width space; the second part is the value, and entries without one
			// are ignored.
			String[] wk_txt = txt.split("　", 2);
			if (wk_txt.length >= 2) {
				EditText edit = (EditText)activity.findViewById(R.id.txt_websearch_publisher);
				edit.setText(wk_txt[1]);
			}
		}
	}
