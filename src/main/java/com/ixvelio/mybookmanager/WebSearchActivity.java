/*
 * Searches Google Books by title, author, publisher and category, lists the results page by page,
 * and saves picked books into the folder given by the parent_id extra. startSearch builds a quoted
 * query for the current page and starts a loader. onLoadComplete reads the total from element 0,
 * appends each book (marked when its ISBN is stored), and switches the layout to the restart
 * buttons. Picks reach onItemPicked through ItemClickHandler. The static saveResult, saveBook and
 * dialog helpers are also called from JancodeSearchActivity. Each successfully saved ID goes back
 * to the caller in the saved_ids extra with result code 1.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Web検索画面：Google Booksをタイトル・著者・出版社・カテゴリで検索し、
 * 選んだ本を開いているフォルダへ登録する
 */
public class WebSearchActivity extends Activity implements Loader.OnLoadCompleteListener, ItemPickListener {
	/**
	 * The option arrays are stored in fields because each choice listener is built with only this
	 * activity.
	 */
	String[] authorOptions;
	String[] publisherOptions;
	String[] categoryOptions;
	/**
	 * page sets startIndex: page 3 requests from index 40, at 20 results per page.
	 */
	int page = 1;						// 検索結果のページ（1から）
	BookSearchAdapter adapter;
	BookDatabaseHelper dbHelper;
	long selectedId;					// 選択された登録済みの本のID
	long deleteId;						// 削除対象の本のID
	int deletePosition;					// 選択された行の位置
	ArrayList<Long> savedIds = new ArrayList<Long>();	// この画面で登録した本のID

	private static final int maxResults = 20;	// 1ページの件数
	private final int bookRequestCode = 1;
	private long parentId;
	/**
	 * Holds the total hit count from the last successful load, and is reset to 0 whenever page 1
	 * loads.
	 */
	private int totalCount;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_search);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 呼び出し元からの条件
		Intent intent = getIntent();
		// A missing extra gives 0, which saveBook then stores as parent_id.
		parentId = intent.getLongExtra("parent_id", 0L);
		((EditText) findViewById(R.id.txt_websearch_author)).setText(intent.getStringExtra("author_name"));
		((EditText) findViewById(R.id.txt_websearch_title)).setText(intent.getStringExtra("title"));

		dbHelper = new BookDatabaseHelper(this);
		adapter = new BookSearchAdapter(this, dbHelper, getLayoutInflater());
		ListView lsv = (ListView) findViewById(R.id.websearch_list);
		lsv.setAdapter(adapter);
		ItemClickHandler clickHandler = new ItemClickHandler(adapter);
		clickHandler.setListener(this);
		lsv.setOnItemClickListener(clickHandler);

		int[] buttonIds = {R.id.btn_websearch_start, R.id.btn_websearch_cancel,
				R.id.btn_websearch_cancel2, R.id.btn_websearch_restart};
		// All four buttons share one listener instance.
		WebSearchButtonListener buttonListener = new WebSearchButtonListener(this);
		for (int id : buttonIds) {
			findViewById(id).setOnClickListener(buttonListener);
		}

		// 背景色適用
		String theme = prefs.getString("ini_value_color", "");
		ThemeManager tm = new ThemeManager();
		ThemeColors tc = tm.getThemeColors(theme);
		findViewById(R.id.container_websearch).setBackgroundColor(getResources().getColor(tc.mainBack));
		lsv.setBackgroundColor(getResources().getColor(tc.listBack));
		lsv.setDivider(new ColorDrawable(getResources().getColor(tc.listDiv)));
		lsv.setDividerHeight((int) tm.dpToPx(1, this));
		adapter.setThemeName(theme);
	}

	// 編集画面で本が削除された場合：登録済みの印を外す
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches showBookDetail, and result code 2 unmarks the row that
		// onItemPicked recorded in deletePosition.
		if (requestCode == bookRequestCode && resultCode == 2) {
			((SearchResult) adapter.getItem(deletePosition)).setChecked(false);
			adapter.notifyDataSetChanged();
		}
	}

	// 著者選択ボタン
	public void onAuthorClick(View view) {
		List<String> items = dbHelper.bookTable.listAuthors();
		authorOptions = items.toArray(new String[0]);
		showOptions(R.string.syssearch_select_auther, authorOptions, new WebSearchAuthorListener(this));
	}

	// 出版社選択ボタン
	public void onPublisherClick(View view) {
		List<String> items = dbHelper.bookTable.listPublishers();
		publisherOptions = items.toArray(new String[0]);
		showOptions(R.string.syssearch_select_publisher, publisherOptions, new WebSearchPublisherListener(this));
	}

	// カテゴリ選択ボタン
	public void onCategoryClick(View view) {
		List<String> items = dbHelper.bookTable.listCategories();
		categoryOptions = items.toArray(new String[0]);
		showOptions(R.string.book_select_category, categoryOptions, new WebSearchCategoryListener(this));
	}

	// 次ページボタン
	public void onNextPageClick(View view) {
		// The page is advanced before searching, so the next request starts 20 results further on.
		page++;
		startSearch(view, view.getId());
	}

	// 検索の開始（page のページを取得して一覧に追加する）
	void startSearch(View view, int id) {
		adapter.notifyDataSetChanged();	// 新規検索での一覧クリアを反映
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		StringBuilder query = new StringBuilder();
		appendTerm(query, "intitle:", R.id.txt_websearch_title);
		appendTerm(query, "inauthor:", R.id.txt_websearch_author);
		appendTerm(query, "inpublisher:", R.id.txt_websearch_publisher);
		appendTerm(query, "subject:", R.id.txt_websearch_category);
		// With every field empty, no request is made and only a toast appears.
		if (query.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.msg_syssearch_noinput), Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: page 2 gives startIndex=20&maxResults=20. Uri.encode escapes the spaces and
		// quotes in the query.
		String url = getResources().getString(R.string.googleBooksUrl) + "?q=" + Uri.encode(query.toString())
				+ "&startIndex=" + ((page - 1) * maxResults) + "&maxResults=" + maxResults;
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.msg_searching));
		// Loader id 0 uses this activity as its listener, and onLoadComplete closes the progress
		// dialog opened above.
		BookSearchLoader loader = new BookSearchLoader(this, url, Boolean.FALSE, "", "", "");
		loader.registerListener(0, this);
		loader.forceLoad();
	}

	// 入力がある項目を「key"値"」で検索語に加える
	private void appendTerm(StringBuilder query, String key, int viewId) {
		// Double quotes are stripped so a value cannot end its quoted phrase early. Trimming comes
		// after, so ' "Java" ' becomes Java.
		String value = ((EditText) findViewById(viewId)).getText().toString().replace("\"", "").trim();
		if (value.length() > 0) {
			if (query.length() > 0) query.append(' ');
			// Terms are separated by one space, for example intitle:"Java" inpublisher:"Tech".
			query.append(key).append('"').append(value).append('"');
		}
	}

	// 検索結果の表示（先頭は件数、以降が本。該当なし・通信エラーはnull）
	@Override
	public void onLoadComplete(Loader loader, Object data) {
		progressDialog.dismiss();
		ArrayList<LinkedHashMap> results = (ArrayList<LinkedHashMap>) data;
		// The reset happens only for page 1, so a failed later page keeps the previous total and
		// list.
		if (page == 1) totalCount = 0;
		if (results != null) {
			// Element 0 carries the total as an Integer under "count", and the books start at
			// index 1.
			totalCount = (Integer) results.get(0).get("count");
			for (int i = 1; i < results.size(); i++) {
				LinkedHashMap row = results.get(i);
				long bookId = dbHelper.bookTable.findDuplicateIsbn((String) row.get("isbn"), -1L);
				// A positive ID from findDuplicateIsbn marks the row as stored and uses that
				// book's inmode as the row note.
				adapter.addItem(row, bookId > 0, bookId > 0 ? dbHelper.bookTable.getInmode(bookId) : "");
			}
		}
		adapter.notifyDataSetChanged();

		TextView countMsg = (TextView) findViewById(R.id.msg_websearch_count);
		countMsg.setText(getResources().getString(R.string.msg_hitcount) + " " + String.format("%,d", totalCount)
				+ " " + getResources().getString(R.string.msg_hittani));
		countMsg.setVisibility(View.VISIBLE);
		// Example: with 45 hits, the next button shows after pages 1 and 2 (20 and 40 rows) and
		// hides after page 3 (45 rows).
		findViewById(R.id.btn_websearch_next).setVisibility(adapter.getCount() < totalCount ? View.VISIBLE : View.GONE);
		// After any load, even a failed one, the search form is hidden and the restart layout is
		// shown.
		findViewById(R.id.lay_websearch_start).setVisibility(View.GONE);
		findViewById(R.id.lay_websearch_button).setVisibility(View.GONE);
		findViewById(R.id.lay_websearch_restart).setVisibility(View.VISIBLE);
	}

	// 結果の1件を選択：未登録なら登録、登録済みなら編集・削除の選択
	@Override
	public void onItemPicked(SearchResult item, int position, Bitmap bitmap) {
		LinkedHashMap row = item.getRow();
		// Recorded on both paths, so onActivityResult can find the row if the edited book is
		// deleted.
		deletePosition = position;
		if (item.isChecked()) {
			// The stored ID is looked up by ISBN and kept in selectedId before the dialog opens.
			selectedId = dbHelper.bookTable.findDuplicateIsbn((String) row.get("isbn"), -1L);
			showExistsDialog(this, dbHelper, selectedId, new WebSearchDialogListener(this));
			return;
		}
		saveResult(this, dbHelper, item, parentId, adapter, savedIds);
	}

	/**
	 * 選択された検索結果を登録し、登録済みの印を付けて結果（1＋saved_ids）に加える（JancodeSearchActivityと共用）
	 */
	static void saveResult(Activity activity, BookDatabaseHelper dbHelper, SearchResult item, long parentId,
			BaseAdapter adapter, ArrayList<Long> savedIds) {
		LinkedHashMap row = item.getRow();
		// 行の画像は読み込み前だとnoimageのため、読み込み済みの書影をキャッシュから取る
		long bookId = saveBook(activity, dbHelper, row, parentId, BitmapCache.getBitmap((String) row.get("img_url")));
		// saveBook returns a negative value on failure, so only a positive ID counts as saved.
		if (bookId > 0) {
			item.setChecked(true);
			item.setNote(dbHelper.bookTable.getInmode(bookId));
			adapter.notifyDataSetChanged();
			// IDs build up for the life of the activity, and the whole list is put back on the
			// activity's own intent each time, so the result carries every ID saved here.
			savedIds.add(bookId);
			Intent intent = activity.getIntent();
			intent.putExtra("saved_ids", savedIds);
			// Result code 1 is set only after a save succeeds. Without any save, the activity's
			// default result stays in place.
			activity.setResult(1, intent);
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.err_book_saving), Toast.LENGTH_SHORT).show();
		}
	}

	// 登録済みの本を編集画面で開く
	public void showBookDetail(LibraryItem book) {
		Intent intent = new Intent(this, BookInputActivity.class);
		intent.putExtra("id", book.getId());
		intent.putExtra("parent_id", book.getParentId());
		// Request code 1 lets onActivityResult react to the editor's result.
		startActivityForResult(intent, bookRequestCode);
	}

	// 登録済みの本の削除確認
	void confirmDelete(long bookId) {
		// Kept in a field because WebSearchSaveListener is built with only this activity.
		deleteId = bookId;
		showDeleteDialog(this, dbHelper, bookId, new WebSearchSaveListener(this));
	}

	/**
	 * 検索結果の1件を本として登録する（JancodeSearchActivityと共用）
	 * @return 登録した本のID（失敗時は負値）
	 */
	static long saveBook(Context context, BookDatabaseHelper dbHelper, Map<String, Object> row, long parentId, Bitmap cover) {
		// Only row keys found in this column map are copied, so other search fields are dropped.
		LinkedHashMap columnMap = dbHelper.bookTable.getColumnIndexes();
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			// カラムに存在するデータのみ設定
			if (columnMap.containsKey(entry.getKey())) {
				// Copied values are put as Strings, so each value under a column key must be a
				// String or null.
				cv.put(entry.getKey(), (String) entry.getValue());
			}
		}
		// Set after the loop, so it overrides any parent_id the row carried.
		cv.put("parent_id", Long.valueOf(parentId));
		String inmode = PreferenceManager.getDefaultSharedPreferences(context).getString("ini_value_inmode", "");
		// An empty inmode preference adds no inmode value to the insert.
		if (inmode.length() > 0) {
			cv.put("inmode", inmode);
		}
		cv.put("c_dtm", (String) DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));
		if (cover == null) {
			// Without a cover, the img column gets an empty string instead of PNG bytes.
			cv.put("img", "");
		} else {
			cv.put("img", new ImageEncoder().encode(cover));
		}
		SQLiteDatabase db;
		try {
			// If the database cannot be opened, the method returns -1 without inserting.
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			return -1L;
		}
		try {
			// SQLiteDatabase.insert returns the new row ID, or -1 on error, and finally closes the
			// database on either outcome.
			return db.insert(BookTable.bookTableName, null, cv);
		} finally {
			db.close();
		}
	}

	// 選択肢ダイアログの表示
	private void showOptions(int titleId, String[] options, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(getResources().getString(titleId));
		alertDlg.setItems(options, listener);
		AlertDialog myDialog = alertDlg.create();
		// Tapping outside the dialog closes it without a choice.
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.show();
	}

	// 登録済みの本に対する処理（0:編集、1:削除）の選択ダイアログ
	static void showExistsDialog(Activity activity, BookDatabaseHelper dbHelper, long bookId, DialogInterface.OnClickListener listener) {
		// The title shows the stored book title in brackets, followed by the exists message on the
		// next line.
		String title = "[" + dbHelper.bookTable.getTitle(bookId) + "]" + "\n"
				+ activity.getResources().getString(R.string.msg_book_exist);
		String[] items = {activity.getResources().getString(R.string.book_exist_update),
				activity.getResources().getString(R.string.book_exist_delete)};
		AlertDialog.Builder existsDialog = new AlertDialog.Builder(activity);
		existsDialog.setTitle(title);
		existsDialog.setItems(items, listener);
		AlertDialog dialog = existsDialog.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 本の削除確認ダイアログ（OKでlistenerが削除する）
	static void showDeleteDialog(Activity activity, BookDatabaseHelper dbHelper, long bookId, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
		deleteDialog.setTitle(activity.getResources().getString(R.string.title_book_delete));
		deleteDialog.setIcon(R.drawable.caution);
		deleteDialog.setMessage("[" + dbHelper.bookTable.getTitle(bookId) + "] "
				+ activity.getResources().getString(R.string.msg_book_delete_1) + "\n"
				+ activity.getResources().getString(R.string.msg_book_delete_2));
		deleteDialog.setPositiveButton(activity.getResources().getString(R.string.btn_book_delete_ok), listener);
		// A null listener makes the cancel button just close the dialog.
		deleteDialog.setNegativeButton(activity.getResources().getString(R.string.btn_book_delete_cancel), null);
		deleteDialog.show();
	}
}
