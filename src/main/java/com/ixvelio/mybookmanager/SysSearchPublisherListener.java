package com.ixvelio.mybookmanager;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Fills the publisher search field from the chosen option.
 */
class SysSearchPublisherListener implements DialogInterface.OnClickListener {

		final SysSearchActivity activity;

		SysSearchPublisherListener(SysSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String txt = activity.publisherOptions[which];
			// Split at the first full-width space; the rest is the value, and entries without it
			// are skipped.
			String[] parts = txt.split("　", 2);
			if (parts.length >= 2) {
				EditText edit = (EditText)activity.findViewById(R.id.txt_syssearch_publisher);
				edit.setText(parts[1]);
			}
		}
	}
