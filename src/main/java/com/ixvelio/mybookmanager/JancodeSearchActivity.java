/*
 * Looks up one typed JAN/ISBN code at a time, appends the hit to a list, and saves picked books
 * into the folder given by the parent_id extra. startSearch builds the request and opens a
 * progress dialog; onLoadComplete closes it and appends the book, marking it when its ISBN is
 * already stored. Picks reach onItemPicked through ItemClickHandler, which either saves through
 * WebSearchActivity.saveResult or opens the edit/delete dialog. pendingItemPosition is set before
 * that dialog, so onActivityResult can unmark the right row when the editor returns result code 2.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * JANコード検索画面：入力したJAN（ISBN）コードの本をGoogle Booksで探し、
 * 選んだ本を開いているフォルダへ登録する。登録した本のIDは saved_ids で返す
 */
public class JancodeSearchActivity extends Activity implements Loader.OnLoadCompleteListener, ItemPickListener {
	int searchMode = 0;					// 検索モード（1:検索ボタンから）
	WebSearchAdapter resultAdapter;
	BookDatabaseHelper repository;
	long existingBookId;				// 選択された登録済みの本のID
	long deleteBookId;					// 削除対象の本のID
	int pendingItemPosition;			// 選択された行の位置
	/**
	 * Grows with every save on this screen, and saveResult puts the whole list into the result
	 * intent each time.
	 */
	ArrayList<Long> savedIds = new ArrayList<Long>();	// この画面で登録した本のID

	private final int bookRequestCode = 1;
	private long parentId;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jancode_search);
		// A missing extra gives 0, and books saved from this screen then get parent_id 0.
		parentId = getIntent().getLongExtra("parent_id", 0L);

		repository = new BookDatabaseHelper(this);
		resultAdapter = new WebSearchAdapter(this, repository, getLayoutInflater());
		ListView listView = (ListView) findViewById(R.id.jancode_list);
		listView.setAdapter(resultAdapter);
		ItemClickHandler clickHandler = new ItemClickHandler(resultAdapter);
		clickHandler.setListener(this);
		listView.setOnItemClickListener(clickHandler);

		JancodeButtonListener buttonListener = new JancodeButtonListener(this);
		findViewById(R.id.btn_jancode_search_start).setOnClickListener(buttonListener);
		findViewById(R.id.btn_jancode_search_cancel).setOnClickListener(buttonListener);

		// 背景色適用
		ThemeManager themeManager = new ThemeManager();
		// An unset ini_value_color preference is passed to ThemeManager as an empty string.
		ThemeColors colors = themeManager.getThemeColors(PreferenceManager.getDefaultSharedPreferences(this).getString("ini_value_color", ""));
		findViewById(R.id.container_jancode).setBackgroundColor(getResources().getColor(colors.mainBack));
		listView.setBackgroundColor(getResources().getColor(colors.listBack));
		listView.setDivider(new ColorDrawable(getResources().getColor(colors.listDiv)));
		// The divider is 1dp, converted through ThemeManager.dpToPx and cast to whole pixels.
		listView.setDividerHeight((int) themeManager.dpToPx(1, this));
	}

	// 編集画面で本が削除された場合：登録済みの印を外す
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 marks results from openBookEditor, and result code 2 is the only result
		// acted on here.
		if (requestCode == bookRequestCode && resultCode == 2) {
			((SearchResult) resultAdapter.getItem(pendingItemPosition)).setChecked(false);
			resultAdapter.notifyDataSetChanged();
		}
	}

	// 入力されたコードで検索
	void startSearch(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		String code = ((EditText) findViewById(R.id.txt_jancode)).getText().toString().trim();
		// Empty input after trimming stops here with a toast, so no request and no progress dialog
		// are started.
		if (code.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.err_isbn_input), Toast.LENGTH_SHORT).show();
			return;
		}
		// Uri.encode escapes the code, so spaces or symbols in the input cannot break the query
		// string.
		String url = getResources().getString(R.string.googleBooksUrl) + "?q=isbn:" + Uri.encode(code);
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.msg_searching));
		BookSearchLoader loader = new BookSearchLoader(this, url, Boolean.FALSE, "", "", "");
		// This activity receives the result in onLoadComplete, which also closes the dialog opened
		// above.
		loader.registerListener(0, this);
		loader.forceLoad();
	}

	// 検索結果：見つかった本を一覧に追加。登録済みなら編集・削除を選ばせる
	@Override
	public void onLoadComplete(Loader loader, Object data) {
		progressDialog.dismiss();
		ArrayList<LinkedHashMap> results = (ArrayList<LinkedHashMap>) data;
		// Element 0 of the result holds the count, so a list of one element or fewer contains no
		// book.
		if (results == null || results.size() <= 1) {
			Toast.makeText(this, getResources().getString(R.string.err_isbn_server), Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first book is used, even when the lookup returned several.
		LinkedHashMap row = results.get(1);
		long bookId = repository.bookTable.findDuplicateIsbn((String) row.get("isbn"), -1L);
		// A positive ID from findDuplicateIsbn means the ISBN is already stored, and that book's
		// inmode becomes the row note.
		resultAdapter.addItem(row, bookId > 0, bookId > 0 ? repository.bookTable.getInmode(bookId) : "");
		resultAdapter.notifyDataSetChanged();
		((EditText) findViewById(R.id.txt_jancode)).setText("");
		if (bookId > 0) {
			// The new row was appended last, so its position is getCount() - 1.
			showExistingBook(bookId, resultAdapter.getCount() - 1);
		}
	}

	// 結果の1件を選択：未登録なら登録、登録済みなら編集・削除の選択
	@Override
	public void onItemPicked(SearchResult item, int position, Bitmap bitmap) {
		LinkedHashMap row = item.getRow();
		// A checked row is already stored, so its ID is looked up again by ISBN instead of saving
		// the book a second time.
		if (item.isChecked()) {
			showExistingBook(repository.bookTable.findDuplicateIsbn((String) row.get("isbn"), -1L), position);
			return;
		}
		WebSearchActivity.saveResult(this, repository, item, parentId, resultAdapter, savedIds);
	}

	/**
	 * Records the book and the row for later callbacks, then opens the edit/delete choice dialog.
	 */
	private void showExistingBook(long bookId, int position) {
		existingBookId = bookId;
		pendingItemPosition = position;
		WebSearchActivity.showExistsDialog(this, repository, bookId, new JancodeResultListener(this));
	}

	// 登録済みの本を編集画面で開く
	void openBookEditor(LibraryItem book) {
		Intent intent = new Intent(this, BookInputActivity.class);
		intent.putExtra("id", book.getId());
		intent.putExtra("parent_id", book.getParentId());
		// Request code 1 lets onActivityResult unmark the row at pendingItemPosition when the
		// editor returns 2.
		startActivityForResult(intent, bookRequestCode);
	}

	// 登録済みの本の削除確認
	void confirmDeleteBook(long bookId) {
		// The ID is kept in a field because ClearSelectionListener is built with only this
		// activity.
		deleteBookId = bookId;
		WebSearchActivity.showDeleteDialog(this, repository, bookId, new ClearSelectionListener(this));
	}
}
