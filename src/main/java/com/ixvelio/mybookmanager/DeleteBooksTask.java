/*
 * Deletes the selected entries of the adapter's shared item list on a background thread, removing
 * folders through the folder table and books through the book table. onPreExecute locks the screen
 * orientation and shows a non-cancelable horizontal progress dialog whose maximum is the adapter's
 * selected count, taken before any flag is cleared. Each deletion publishes its running count to
 * the dialog. Completion refreshes the activity's selection icons and results, dismisses the
 * dialog and restores orientation; cancellation refreshes and dismisses.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

public class DeleteBooksTask extends AsyncTask {

	final SysSearchActivity activity;
	Context context;
	private ArrayList items;
	private BookListAdapter adapter;
	ProgressDialog progressDialog = null;
	private OrientationLocker orientationLocker;

	public DeleteBooksTask(SysSearchActivity activity, Context context, BookListAdapter adapter, ArrayList items) {
		this.activity = activity;
		this.context = context;
		this.adapter = adapter;
		this.items = items;
		orientationLocker = new OrientationLocker((Activity)context);
	}

	/**
	 * Checks for cancellation before each item, so a cancel takes effect between deletions; with 3
	 * of 5 items selected, progress goes 1, 2, 3 against a maximum of 3.
	 */
	protected Long deleteItems(String... params) {
		LibraryItem item;
		Iterator i = items.iterator();
		int intProgress = 0;

		while (i.hasNext()) {
			if (isCancelled()){
				break;
			}

			item = (LibraryItem) i.next();
			if (item.isSelected()) {
				intProgress++;
				publishProgress(new Integer[]{intProgress});
				Long id = item.getId();
				// 0:フォルダ、それ以外:書籍
				if (item.getType() == 0) {
					adapter.dbHelper.folderTable.deleteFolder(id);
				} else {
					adapter.dbHelper.bookTable.deleteBook(id);
				}
				// Clearing the flag means the handled item no longer counts as selected.
				item.setSelected(false);
			}
		}
		// The result is always 0L; onPostExecute only passes it through.
		return 0L;
	}


	protected void onDeleteFinished(Long result) {
		activity.refreshSelectionIcons();
		activity.refreshResults();
		progressDialog.dismiss();
		orientationLocker.resetOrientation();
	}

	protected void updateProgress(Integer... progress) {
		progressDialog.setProgress(progress[0]);

	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast works because execute is called with a String array, which becomes the varargs
		// array itself.
		return deleteItems((String[]) params);
	}

	@Override
	protected void onCancelled() {
		activity.refreshSelectionIcons();
		activity.refreshResults();
		progressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(Object result) {
		onDeleteFinished((Long) result);
	}

	@Override
	protected void onPreExecute() {

		orientationLocker.lockOrientation();

		String processing;
		String message;

		progressDialog = new ProgressDialog(context);
		processing = context.getResources().getString(
		                 R.string.msg_delete_title);
		message = context.getResources().getString(
		              R.string.msg_delete_execution);
		progressDialog.setTitle(processing);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		int count = adapter.countSelected();
		progressDialog.setMax(count);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		updateProgress((Integer[]) progress);
	}

}
