/*
 * Home screen that lists the folders and books of the current folder, using a database helper and
 * a FolderAdapter, and sends toolbar, list and menu actions to other screens. Each screen is
 * started with startActivityForResult, and onActivityResult handles its return by request code. A
 * barcode scan runs in this order: startBarcodeScan, a length check in onActivityResult,
 * lookupIsbn starting loader 0, onCreateLoader building the ISBN query, then handleIsbnResult.
 * That last step shows the existing-book dialog, opens the input screen, or inserts the book
 * directly. The static prefs, set in onCreate, are read by almost every method, and the adFree and
 * premiumPoints fields together decide whether the banner, the interstitial and the ad counter
 * apply.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ad.banner.sdk.view.BannerAdView;

import com.app.billing.iab.util.BillingHelper;
import com.app.billing.iab.util.BillingListener;
import com.app.billing.iab.util.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

/**
 * ホーム画面のActivityクラス<br>
 */
public class MainActivity extends Activity
implements ActionListener,ItemSelectedListener,RefreshListener,SelectionListener,NavigationListener,UpdateListener,OnBookClickListener,OnBookCheckListener,LoaderManager.LoaderCallbacks,Receiver {

	// プリファレンス
	static SharedPreferences prefs;
	// 起動時処理用のHandler
	static Handler handler = new Handler();
	// 起動時に投入する処理
	static Runnable startupTask = new EmptyRunnable();

	// 本棚アダプタークラス
	FolderAdapter folderAdapter;
	// フォルダデータベースロード用クラス
	BookDatabaseHelper dbHelper = null;
	// 登録済み本の処理選択ダイアログ用Listener
	DialogInterface.OnClickListener existsDialogListener;

	// フォルダ未選択
	private final int noFolderId = -1;

	// ISBN検索で見つかった登録済み本のID
	long lastIsbnBookId = -1L;

	/**
	 * コンストラクタ
	 */
	public MainActivity() {
		// Built in the constructor with the activity passed in before onCreate has run, so the
		// listener may touch views only when a dialog item is clicked; every dialog from
		// onBookExists shares this one instance.
		this.existsDialogListener = new ItemMenuListener(this);
	}


	/**
	 * 本の新規登録画面を開く
	 */
	@Override
	public void onAddBook() {
		// An id of -1 asks the input screen for a new, empty book; parent_id places it in the
		// folder now shown, and the return is handled under requestBookInput.
		Intent i = new Intent(this, BookInputActivity.class);
		i.putExtra("id", -1L); // 読み込み対象なし（新規）
		i.putExtra("parent_id", folderAdapter.getParentId());
		startActivityForResult(i, requestBookInput);
	}

	@Override
	public void onKeywordSearch() {
		// キーワード検索画面を起動する
		startActivityForResult(new Intent(this, SysSearchActivity.class), requestSysSearch);
	}

	@Override
	public void onSortOptions() {
		// 表示順選択
		Intent intent = new Intent(this, SortOptionActivity.class);
		// The sort screen gets -1L as its id; only its result code 1 makes onActivityResult reload
		// the list.
		intent.putExtra("id", -1L);
		startActivityForResult(intent, requestSortOption);
	}

	@Override
	public void onJancodeSearch() {
		Intent intent = new Intent(this, JancodeSearchActivity.class);
		// The search screen returns the ids it saved in a "saved_ids" extra, which
		// onActivityResult passes to saveBarcodeBooks.
		intent.putExtra("parent_id", folderAdapter.getParentId());
		startActivityForResult(intent, requestJancodeSearch);
	}

	@Override
	public void onWebSearch() {
		Intent intent = new Intent(this, WebSearchActivity.class);
		intent.putExtra("parent_id", folderAdapter.getParentId());
		startActivityForResult(intent, requestWebSearch);
	}

	/**
	 * 選択件数が変更されたときの処理<br>
	 *
	 */
	@Override
	public void onItemSelected(LibraryItem item) {
		// Only the toolbar icons follow the selection count; the list itself is not reloaded.
		folderAdapter.updateToolbarIcons();
	}

	@Override
	public void onBookClick(LibraryItem book) {
		// Editing an existing book uses the same request code as adding a new one, so result codes
		// 1, 2, -1 and -2 are handled the same way for both.
		long bookId = book.getId();
		// エディタ画面を起動
		Intent intent = new Intent(this, BookInputActivity.class);
		intent.putExtra("id", bookId);
		intent.putExtra("parent_id", folderAdapter.getParentId());
		startActivityForResult(intent, requestBookInput);
	}


	/**
	 * 各画面から復帰した場合の処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// An empty message means no toast; a result code the switch does not list, such as
		// RESULT_CANCELED (0), leaves it empty.
		String toastMessage = "";

		// 本登録画面終了時の処理
		if (requestCode == requestBookInput) {

			// 1 saved (reload, then maybe an interstitial), 2 deleted (reload), -1 cancel message
			// only, -2 save error (repaint the current rows without a reload).
			switch (resultCode) {
			case 1:
				folderAdapter.reload();
				toastMessage = getResources().getString(R.string.msg_book_saved);
				maybeShowInterstitial();
				break;
			case 2:
				folderAdapter.reload();
				toastMessage = getResources().getString(R.string.msg_book_deleted);
				break;
			case -1:
				toastMessage = getResources().getString(R.string.msg_book_save_cancel);
				break;
			case -2:
				folderAdapter.notifyDataSetChanged();
				toastMessage = getResources().getString(R.string.err_book_saving);
				break;
			} // switch (resultCode)

			if (toastMessage.length() > 0) {
				// メッセージを表示
				Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == requestBarcodeScan) { // バーコードスキャン画面復帰時の処理

			String barcodeData = "";
			try {
				// If data is null the call throws, the catch swallows it, and barcodeData stays
				// empty, which takes the no-result branch below.
				barcodeData = data.getStringExtra("SCAN_RESULT");
			} catch (Exception e) {
			}

			// The expected length comes from a string resource parsed on every return; a resource
			// that is not a number throws NumberFormatException here.
			int barcodeLen = Integer.parseInt(getResources().getString(R.string.barcode_len));

			// スキャン結果なしの場合
			if (barcodeData == null || barcodeData.isEmpty()) {
				// An empty scan does not restart the scanner, even in repeat mode.
				maybeShowInterstitial();
			}
			// バーコード長が規定値の場合：書誌を検索
			else if (barcodeData.length() == barcodeLen) {
				// 本の存在チェック後、本登録画面へ
				lookupIsbn(barcodeData);
			}
			// バーコード長が規定値と異なる場合：エラー表示
			else {
				// The message is prefix + actual length + suffix; an 8-character read puts "8"
				// between the two resource strings.
				String msg = getResources().getString(R.string.err_barcode_length_01) + String.valueOf(barcodeData.length());
				msg = msg + getResources().getString(R.string.err_barcode_length_02);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				// Only mode "0" reopens the scanner after a wrong-length read; mode "1", the
				// default written by initPreferenceDefaults, stops here.
				if (prefs.getString("barcode_repeat_mode", "").equals("0")) {
					startBarcodeScan();
				}
			}

		} else if (requestCode == requestSortOption) { // 表示順選択画面復帰時（requestCode = 3）
			switch (resultCode) {
			// 設定保存時：一覧を再取得
			case 1:
				folderAdapter.reload();
				break;
			}
		} else if (requestCode == requestWebSearch) { // 書籍情報取得画面復帰時の処理

			// 書籍情報反映のためリロード処理
			try {
				// The list is refreshed whatever the result code, and any exception from the
				// refresh is dropped.
				folderAdapter.refresh();
			} catch (Exception e) {
			}

			switch (resultCode) {
			case 1:
				maybeShowInterstitial();
				break;
			}
		} else if (requestCode == requestJancodeSearch) { // ＪＡＮコード検索画面復帰時の処理

			// 選択チェックありの一覧を保存
			try {
				// If data is null this call throws and the save is skipped, but the refresh below
				// still runs; a missing extra instead reaches saveBarcodeBooks as null, and its
				// loop throws inside its own try.
				saveBarcodeBooks((ArrayList<Long>) data.getSerializableExtra("saved_ids"));
			} catch (Exception e) {
			}

			// 書籍情報反映のためリロード処理
			folderAdapter.refresh();

			switch (resultCode) {
			case 1:
				maybeShowInterstitial();
				break;
			}
		} else if (requestCode == requestSysSearch) { // システム内検索画面復帰時（requestCode = 5）
			switch (resultCode) {
			case RESULT_OK:
				// Found ids arrive in the "edata" extra and are read only on RESULT_OK.
				ArrayList<Long> foundIds = (ArrayList<Long>) data.getSerializableExtra("edata");

				ArrayList<LibraryItem> bookList = new ArrayList<LibraryItem>();

				LibraryItem book;
				for (Long id : foundIds) {
					// Each placeholder item has type 1, the found id, parent -2L and empty other
					// fields, and is marked selected so that cutItems handles it as part of the
					// selection.
					book = new LibraryItem(1, id, -2L, "", 0L, "", 0, null);
					book.setSelected(true);
					bookList.add(book);
				}
				folderAdapter.cutItems(Long.valueOf(-9L), bookList);
				break;
			}
			// Runs for every result code, including a cancel, so the list always shows the state
			// after the search screen.
			folderAdapter.reload();
		} else if (requestCode == requestSettings) { // 設定画面復帰時（requestCode = 7）

			// The settings screen can change the purchase and point preferences, so ad state and
			// the banner are worked out again.
			initPremiumState();
		}

	}

	/**
	 * バーコードのISBNから書誌の取得を開始
	 *
	 * @param barcodeData
	 *            本のバーコード
	 */
	private void lookupIsbn(String barcodeData) {

		// 本情報取得＆本登録画面へ
		Bundle args = new Bundle();
		// The base URL comes from a resource; onCreateLoader joins it to the ISBN.
		args.putString("googleBooksUrl", getResources().getString(R.string.googleBooksUrl));
		args.putString("isbn", barcodeData);
		// Loader 0 is destroyed first because initLoader with an id that already exists reuses the
		// old loader and ignores the new args, so a second scan would return the first book.
		if (loaderManager.getLoader(0) != null) {
			loaderManager.destroyLoader(0);
		}
		// The activity is the callback target, so the result comes back through onLoadFinished.
		loaderManager.initLoader(0, args, this);

	}

	/**
	 * 登録済みの本に対する処理の選択ダイアログを表示<br>
	 *
	 * @param bookId
	 *            登録済みの本のID
	 */
	public void onBookExists(long bookId) {

		// 「本は既に登録されています。」メッセージ
		String msg = "[" + folderAdapter.dbHelper.bookTable.getTitle(bookId)
				+ "]" + "\n" + getResources().getString(R.string.msg_book_exist);
		// 選択ダイアログの表示

		AlertDialog.Builder existsDialog = new AlertDialog.Builder(this);
		existsDialog.setTitle(msg);

		// list要素の生成
		ArrayList<String> items = new ArrayList<String>();
		// 更新
		items.add(getResources().getString(R.string.book_exist_update));
		// 削除
		items.add(getResources().getString(R.string.book_exist_delete));
		// 無視
		items.add(getResources().getString(R.string.book_exist_ignore));

		// The item order must stay update, delete, ignore, because existsDialogListener is given
		// the clicked index (0, 1 or 2).
		existsDialog.setItems(items.toArray(new String[] {}),
				existsDialogListener);
		AlertDialog dialog = existsDialog.create();
		// Tapping outside closes the dialog with no action, the same as choosing ignore.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * 検索インスタンスを生成<br>
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		BookSearchLoader loader = null;

		// Only loader id 0 is built; any other id returns null.
		switch (id) {
		case 0:
			// With the ISBN 9780000000000 the query becomes the base URL followed by
			// "?q=isbn:9780000000000".
			String searchQuery = args.getString("googleBooksUrl") + "?"
					+ "q=isbn:" + args.getString("isbn");
			// Image size defaults to "1", written by initPreferenceDefaults when the key is empty.
			String imageSize = prefs.getString("ini_value_image_size", "");
			loader = new BookSearchLoader(this, searchQuery, BookJsonParser.TRUE,
					imageSize, "", "");
			// forceLoad starts the search at once instead of waiting for the loader's own start
			// handling.
			loader.forceLoad();
			break;
		}
		return loader;
	}

	/**
	 * 検索結果の処理<br>
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw result list is passed on with the loader so handleIsbnResult can switch on the
		// loader id.
		handleIsbnResult(loader, (ArrayList) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// 未使用
	}

	/**
	 * バーコード一括登録保存<br>
	 *
	 * @param savedIds
	 *            一括登録対象本
	 */
	public void saveBarcodeBooks(ArrayList<Long> savedIds) {

		// If the database cannot be opened the method returns silently: nothing is added and no
		// toast is shown.
		SQLiteDatabase db;
		// ---- DB接続の確立
		try {
			// DBアダプター
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			return;
		}

		try {

			// ---- 全件登録
			for (final Long bookId : savedIds) {
				// All ids share one open database; an exception on one id stops the rest and is
				// swallowed by the catch below.
				folderAdapter.addItemById(db, bookId);
			}

		} catch (Exception e) {
		} finally {
			// Closed in finally, so it is closed whether the loop finishes or throws.
			db.close();
		}

		// リスト最下段へ移動
		ListView lview = (ListView) findViewById(R.id.folderView);
		// Selecting the position equal to the row count scrolls to the bottom, so the rows just
		// added are visible.
		lview.setSelection(lview.getCount());

		Toast.makeText(this, getResources().getString(R.string.msg_barcode_saved_list), Toast.LENGTH_SHORT).show();

		// 登録メッセージ非表示
		((TextView)findViewById(R.id.lbl_folder_null)).setVisibility(View.GONE);
	}


	/**
	 * Returns true for any purchase, null included.
	 */
	boolean isPurchaseAvailable(Purchase purchase) {
		// always available
		return true;
	}


	/**
	 * ISBN検索結果の処理<br>
	 */
	public void handleIsbnResult(Loader loader, ArrayList results) {
		// Unchecked cast; the code reads only element 1, so a usable result needs at least two
		// entries.
		ArrayList<LinkedHashMap<String,Object>> barcodeValues = (ArrayList<LinkedHashMap<String,Object>>) results;
		switch (loader.getId()) {

		// バーコードのISBNから、書誌を取得する場合の戻し処理
		case 0:
			// A null result or one with one entry or fewer counts as "not found" and goes to the
			// error dialog.
			if ((barcodeValues != null) && (barcodeValues.size() > 1)) {
				String barcodeData = (String) barcodeValues.get(1).get("isbn");
				// A positive id means a book with this ISBN is already stored; the id is kept in
				// lastIsbnBookId before the dialog opens.
				long bookId = dbHelper.bookTable.findDuplicateIsbn(barcodeData, -1L);

				// この本はすでに登録済みの場合：選択ダイアログ
				if (bookId > 0) {
					// IDを保持
					lastIsbnBookId = bookId;
					// 選択確認ダイアログ
					onBookExists(bookId);
				}
				// 複数登録モードの場合：本登録画面へ遷移
				else if (prefs.getString("barcode_repeat_mode", "").equals("1")) {
					// Mode "1" opens the input screen with the fetched data so the user can check
					// it before saving.
					openBookInputWithData(barcodeValues.get(1));
				}
				// 単一登録の場合：直接登録
				else {
					// Any other mode saves directly and opens the next scan; the scan starts even
					// when the insert returns a negative id.
					insertBookFromMap(barcodeValues.get(1));
					startBarcodeScan(); // 続けてスキャン
				}
			}
			// 該当する本が見つからなかった場合
			else {
				// The error dialog's OK handler receives the activity and decides what happens
				// after the error.
				showBarcodeError();
			}

			break;
		} // switch (loader.getId())
	}

	/**
	 * バックボタン押下時の処理 :
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// goBack's result decides the key: any value of -1 or more consumes the event, and
		// anything lower finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 上位フォルダへ移動できた場合：イベントを消費
			if (folderAdapter.goBack() >= -1L) {
				return true;
			}
			this.finish();
		}

		return false;

	}

	public void detailOnClickHandler(View view) {
		// The row's tag must hold its LibraryItem; it is stored in selectedItem, which the rename
		// and delete-folder dialogs and itemMenuListener read later.
		selectedItem = (LibraryItem) view.getTag();

		// show options menu
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(selectedItem.getName());
		ArrayList<String> items = new ArrayList<String>();
		items.add(getResources().getString(R.string.booklist_longclick_change));
		items.add(getResources().getString(R.string.booklist_longclick_delete));
		items.add(getResources().getString(R.string.booklist_longclick_cut));

		// The four author and title entries are added only for type-1 items with a non-blank
		// author, so indices 0-2 are always present and 3-6 only in that case.
		if (selectedItem.getType() == 1 && !selectedItem.getBookInfo().author.trim().isEmpty()) {
			items.add(getResources().getString(R.string.booklist_longclick_create_author_folder));
			items.add(getResources().getString(R.string.booklist_longclick_create_title_folder));
			items.add(getResources().getString(R.string.booklist_longclick_search_author));
			items.add(getResources().getString(R.string.booklist_longclick_search_author_title));
		}
		// itemMenuListener receives the index of the clicked entry, so the order of the items
		// above must match its handling.
		alertDialog.setItems(items.toArray(new String[]{}), itemMenuListener);
		AlertDialog alDialog = alertDialog.create();
		alDialog.setCanceledOnTouchOutside(true);
		alDialog.show();
	}


	/**
	 * 取得した書誌を設定して本登録画面を起動
	 *
	 * @param barcodeValues
	 *              バーコードからの書誌の取得結果
	 *
	 */
	private void openBookInputWithData(LinkedHashMap<String,Object> barcodeValues) {

		// 本登録画面を起動
		Activity activity = this;

		Intent i = new Intent(activity, BookInputActivity.class);
		// Id -3L, unlike -1 for an empty new book, sends the input screen the fetched fields as
		// extras.
		i.putExtra("id", -3L);
		i.putExtra("parent_id", folderAdapter.getParentId());
		// 読み込み書誌を設定
		for(Map.Entry<String, Object> entry : barcodeValues.entrySet()){
			try {
				String keyValue = entry.getKey();
				// The "image" entry is sent as a Bitmap under the key "img"; every other entry
				// keeps its own key.
				if (keyValue.equals("image")) {
					i.putExtra("img", (Bitmap) barcodeValues.get("image"));
				} else {
					// A non-String value throws ClassCastException here; only that entry is
					// skipped, and the catch shows it in a toast.
					i.putExtra(entry.getKey(), (String) entry.getValue());
				}
			} catch (Exception e) {
				Toast.makeText(this, entry.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		activity.startActivityForResult(i, requestBookInput);

	}

	/**
	 * 本登録画面を使わずに、取得情報を直接入力<br>
	 *
	 * @param barcodeValues
	 *            取得した本の書誌情報
	 * @return 登録した本のID（失敗時は負値）
	 *
	 */
	private long insertBookFromMap(LinkedHashMap<String,Object> barcodeValues) {

		// The table's column names filter the fetched map, so keys that are not columns never
		// reach the insert.
		LinkedHashMap columnMap = folderAdapter.dbHelper.bookTable.getColumnIndexes();
		long bookid = -1L;

		SQLiteDatabase db;
		// ---- DB接続の確立
		try {
			// DBアダプター
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			// Returns -1 when the database cannot be opened; -2 below marks a failure after it was
			// opened.
			return bookid;
		}

		try {

			// ---- 入力データからContentValuesを作成
			ContentValues cv = new ContentValues();

			for(Map.Entry<String, Object> entry : barcodeValues.entrySet()){
				String keyValue = entry.getKey();
				// カラムに存在するデータのみ設定
				if (columnMap.containsKey(keyValue)) {
					// Values are cast to String; a non-String value in a column key throws, and
					// the method returns -2.
					cv.put(keyValue, (String) entry.getValue());
				}
			}

			// フォルダIDを設定
			cv.put("parent_id", Long.valueOf(folderAdapter.getParentId()));

			// 取得方法を設定
			String inmode = prefs.getString("ini_value_inmode", "");
			// An empty acquisition-method preference leaves the inmode column unset instead of
			// writing "".
			if (inmode.length() > 0) {
				cv.put("inmode", inmode);
			}

			// 開始日を設定
			String bdate = getBeginDate();
			// The start date is set only when ini_value_bdate is "0"; the end date is stored under
			// the "edate" column with the same rule for ini_value_rdate.
			if (bdate.length() > 0) {
				cv.put("bdate", bdate);
			}

			// 終了日を設定
			String rdate = getEndDate();
			if (rdate.length() > 0) {
				cv.put("edate", rdate);
			}

			// 作成日時を設定
			cv.put("c_dtm", (String) DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));

			// ---- 画像を設定
			Bitmap img = (Bitmap) barcodeValues.get("image");
			// A missing image is stored as an empty string, not null; otherwise ImageEncoder turns
			// the Bitmap into a value for the img column.
			if (img == null) {
				cv.put("img", "");
			} else {
				cv.put("img", new ImageEncoder().encode(img));
			}

			// ---- 新規登録処理
			bookid = db.insert(BookTable.bookTableName, null, cv);
			// A negative id from insert returns at once, skipping the list update; the finally
			// block still closes the database.
			if (bookid < 0) {
				return bookid;
			}

			// The new row is added to the adapter through the same open database instead of by
			// reloading the whole folder.
			folderAdapter.addItemById(db, Long.valueOf(bookid));

			// リスト最下段へ移動
			ListView lview = (ListView) findViewById(R.id.folderView);
			lview.setSelection(lview.getCount());

			Toast.makeText(this, getResources().getString(R.string.msg_barcode_saved_list), Toast.LENGTH_SHORT).show();

			// 登録メッセージ非表示
			((TextView)findViewById(R.id.lbl_folder_null)).setVisibility(View.GONE);

			// A direct save adds 20 to the ad counter, against 1 for each resume.
			addAdPoints();
		} catch (Exception e) {
			// Any exception after the database opened, including one in the UI updates after a
			// successful insert, gives -2.
			bookid = -2;
		} finally {
			db.close();
		}

		return bookid;
	}

	/**
	 * 指定ブックの削除確認
	 */
	long deleteTargetId = -1L;
	/**
	 * The id is stored on the activity before the dialog opens; ApplyConfirmListener receives only
	 * the activity.
	 */
	void confirmDeleteBook(long id) {
		deleteTargetId = id;
		String title = folderAdapter.dbHelper.bookTable.getTitle(id);

		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		// タイトルを設定
		deleteDialog.setTitle(getResources().getString(R.string.title_book_delete));
		// アイコンを設定
		deleteDialog.setIcon(R.drawable.caution);
		String msg = "[" + title + "] "
			+ getResources().getString(R.string.msg_book_delete_1) + "\n"
			+ getResources().getString(R.string.msg_book_delete_2);
		// メッセージを設定
		deleteDialog.setMessage(msg);
		// 「OK」ボタンの表示
		deleteDialog.setPositiveButton(
			getResources().getString(R.string.btn_book_delete_ok),
			// 「OK」ボタンクリック時
			new ApplyConfirmListener(this));
		// 「キャンセル」ボタンの表示
		deleteDialog.setNegativeButton(
			getResources().getString(R.string.btn_book_delete_cancel),
			null);
		// The cancel button has no listener, so it only closes the dialog.
		deleteDialog.show();

	}

	/**
	 * プログレスバーを表示
	 */

	ProgressDialog progressDialog = null;

	void showProgress(int id) {
		// One dialog is created lazily and reused; its style and non-cancelable setting are
		// applied only at creation, while the message changes on each call.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(getResources().getString(id));
		// Adding 0 leaves the progress value as it is; only the message and the maximum of 100 are
		// set on every call.
		progressDialog.incrementProgressBy(0);
		progressDialog.setMax(100);
		progressDialog.show();
	}


	/**
	 * 選択中の項目<br>
	 */
	LibraryItem selectedItem;

	private String getBeginDate() {
		String bdate = "";
		// 今日
		if (prefs.getString("ini_value_bdate", "0").equals("0")) {
			// ini_value_bdate "0" gives today's date; Calendar.MONTH counts from 0, hence the +1.
			Calendar calendar = Calendar.getInstance();
			bdate = formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE));
		}
		// なし
		return bdate;
	}

	private String getEndDate() {
		String rdate = "";
		// 今日
		if (prefs.getString("ini_value_rdate", "1").equals("0")) {
			Calendar calendar = Calendar.getInstance();
			rdate = formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE));
		}
		// なし
		return rdate;
	}

	/**
	 * 日付表示フォーマット
	 *
	 * @param year
	 *            年情報
	 * @param month
	 *            月情報
	 * @param date
	 *            日付情報
	 * @return フォーマット済み日付文字列
	 */
	private String formatDate(int year, int month, int date) {
		// Year to 4 digits, month and day to 2; year 123, month 4, day 5 gives "0123/04/05", and
		// wider values such as 12345 are not cut.
		String formatted = String.format("%1$04d", year) + "/";
		formatted = formatted + String.format("%1$02d", month) + "/";
		formatted = formatted + String.format("%1$02d", date);
		return formatted;
	}


	/**
	 * Created with the activity at construction and shared by every item dialog from
	 * detailOnClickHandler.
	 */
	DialogInterface.OnClickListener itemMenuListener = new MainMenuListener(this);


	/**
	 * フォルダ名変更
	 */
	final void showRenameFolderDialog() {
		EditText edText = new EditText(this);
		// selectedItem must already be set by detailOnClickHandler; the field starts pre-filled
		// with the folder's current name.
		long folderId = selectedItem.getId();
		edText.setText(folderAdapter.dbHelper.folderTable.getFolderName(folderId));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(
			getResources().getString(R.string.title_folder_namechange));
		alertDialog.setMessage(
			getResources().getString(R.string.msg_folder_namechange));
		alertDialog.setView(edText);
		alertDialog.setPositiveButton(
			getResources().getString(R.string.btn_folder_namechange_ok),
			new RenameListener(this, edText));
		alertDialog.setNegativeButton(
			getResources().getString(R.string.btn_folder_namechange_cancel),
			null);
		alertDialog.show();

	}

	/**
	 * フォルダ削除
	 */
	final void showDeleteFolderDialog() {
		// Uses the folder in selectedItem; the name appears in brackets at the head of the
		// message.
		long folderId = selectedItem.getId();
		String msg = folderAdapter.dbHelper.folderTable.getFolderName(folderId);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(
			getResources().getString(R.string.title_folder_delete));
		alertDialog.setIcon(R.drawable.caution);
		alertDialog.setMessage(
			"[" + msg + "] "
			+ getResources().getString(R.string.msg_folder_delete_1) + "\n\n"
			+ getResources().getString(R.string.msg_folder_delete_2) + "\n"
			+ getResources().getString(R.string.msg_folder_delete_3));
		alertDialog.setPositiveButton(
			getResources().getString(R.string.btn_folder_delete_ok),
			new DeleteConfirmListener(this));
		alertDialog.setNegativeButton(
			getResources().getString(R.string.btn_folder_delete_cancel),
			null);

		alertDialog.show();
	}

	/**
	 * Each request code must be unique, because onActivityResult chooses its branch by these
	 * values.
	 */
	private final int requestBookInput = 1;
	private final int requestBarcodeScan = 2;
	private final int requestSortOption = 3;
	private final int requestWebSearch = 4;
	private final int requestSysSearch = 5;
	private final int requestJancodeSearch = 6;
	private final int requestSettings = 7;
	/**
	 * Code 8 has no branch in onActivityResult, so a return from the advanced settings screen does
	 * nothing.
	 */
	private final int requestSettingsAdvanced = 8;

	/**
	 * フォルダ追加処理
	 *
	 * @param lastName
	 *            初期表示するフォルダ名
	 */
	void showCreateFolderDialog(String lastName) {
		// The adapter returns the activity that owns it, which is used as the context for the
		// field and the dialog.
		MainActivity activity = folderAdapter.getActivity();

		EditText edText = new EditText(activity);
		edText.setText(lastName);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(R.string.title_folder_create);
		alertDialog.setMessage(R.string.msg_folder_create);
		alertDialog.setView(edText);
		alertDialog.setPositiveButton(R.string.btn_folder_create_ok,
				new FolderNameListener(this, edText));
		alertDialog.setNegativeButton(R.string.btn_folder_create_cancel,
				null);

		alertDialog.show();

	}


	private void showBarcodeError() {

		AlertDialog.Builder barcodeError = new AlertDialog.Builder(this);
		barcodeError.setTitle(getResources().getString(R.string.lbl_barcode_title));
		barcodeError.setIcon(R.drawable.caution);
		LayoutInflater factory = LayoutInflater.from(this);
		View thisDialog = factory.inflate(R.layout.alert_barcode_error, null);
		// The OK button is the only button; RepeatModeListener gets the activity and handles what
		// follows the error.
		barcodeError.setPositiveButton(
			getResources().getString(R.string.btn_barcode_ok),
			new RepeatModeListener(this));
		barcodeError.setView(thisDialog);
		barcodeError.show();
	}

	/**
	 * Used both as the fallback when reading the theme and as the value stored when no theme has
	 * been saved.
	 */
	private final String defaultColorName = "cream";

	private final int defaultMode = 0;


	private void setupNoop() {
	}


	/**
	 * フォルダ・本一覧画面の表示設定<br>
	 */
	private void setupFolderList() {
		// The helper is created here and shared by this activity and the adapter; seedTables runs
		// before setFolder so the tables exist before the first folder loads.
		LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dbHelper = new BookDatabaseHelper(this);
		folderAdapter = new FolderAdapter(this, dbHelper, lInflater);
		folderAdapter.seedTables();

		// The last folder id comes from preferences; -1 (noFolderId, widened to long) is used when
		// none has been saved.
		long folderId = prefs.getLong("ini_value_folder_id", noFolderId);
		folderAdapter.setFolder(folderId);
		((ListView) this.findViewById(R.id.folderView)).setAdapter(folderAdapter);
	}

	/**
	 * リスナー登録
	 */
	private void setupClickListeners() {
		// ボタンリスナー登録
		int[] viewIds = {
			R.id.tgl_folder_move, R.id.tgl_book_save, R.id.tgl_book_search, R.id.tgl_etc,
			R.id.btn_u_home, R.id.btn_u_up, R.id.btn_u_multi_select, R.id.btn_u_prev,
			R.id.btn_u_next, R.id.btn_u_sort_down, R.id.btn_u_reload, R.id.btn_u_power,
			R.id.btn_u_change_color, R.id.btn_close_colorbox, R.id.btn_u_search,
			R.id.btn_u_folder_plus, R.id.btn_u_book_plus, R.id.btn_u_barcode,
			R.id.btn_u_jancode, R.id.btn_u_web, R.id.btn_u_paste, R.id.btn_u_cancel,
			R.id.btn_u_cut, R.id.btn_u_trashbox, R.id.btn_u_select_all, R.id.btn_u_select_non,
		};
		// One listener instance serves every id in the array; each id must exist in the layout or
		// setOnClickListener throws.
		ToolbarClickListener toolbarListener = new ToolbarClickListener(folderAdapter);
		for (int id : viewIds) {
			findViewById(id).setOnClickListener(toolbarListener);
		}

		// リストリスナー登録
		ListView folderView = (ListView) findViewById(R.id.folderView);
		// List row clicks go through this listener, which holds the adapter.
		BookItemClickListener bookClickListener = new BookItemClickListener(folderAdapter);
		folderView.setOnItemClickListener(bookClickListener);

		// backend listeners
		toolbarListener.setSearchListener(this);
		toolbarListener.setSortListener(this);
		toolbarListener.setWebListener(this);
		toolbarListener.setJancodeListener(this);
		toolbarListener.setSelectionListener(this);
		toolbarListener.setBookAddListener(this);
		bookClickListener.setOnBookClickListener(this);
		bookClickListener.setOnBookCheckListener(this);

	}

	/**
	 * Once there are at least 100 books, each start adds one to the counter; when it reaches 5 the
	 * review dialog shows and the counter becomes -1 so it never shows again.
	 */
	private final int evaluateShowLimit = 5;
	private final int evaluateBookLimit = 100;
	private final String evaluateShowKey = "EVALUATE_SHOW";
	private final String helpViewKey = "HELP_VIEW";
	private final String mainPrefsFile = "main.dat";


	/**
	 * テーマの適用<br>
	 * ヘルプ画面の表示は初回のみ<br>
	 */
	private void applyThemeAndHelp() {
		// A separate preferences file holds only the help-shown flag; everything else uses the
		// default prefs.
		SharedPreferences mainPrefs = this.getSharedPreferences(mainPrefsFile, MODE_PRIVATE);
		// 選択カラーの取得（未選択の場合はcream）
		String colorName = prefs.getString("ini_value_color", defaultColorName);
		// カラーの選択
		applyColorTheme(colorName);

		ThemeManager tmanager = new ThemeManager();
		tmanager.selectThemeRadio(colorName, this);

		// -----------------------------------------------------------------------
		// 画面表示後の処理
		// -----------------------------------------------------------------------
		boolean b_new_function = false; // 新機能をすでに表示
		// 新機能チェック判定用バージョン情報
		String strNewVer = getResources().getString(R.string.ver_new_function);
		// 前回表示したバージョン情報
		String strPastVer = prefs.getString("ini_value_new_function", "19900101");
		// プリファレンスを取得
		Boolean isHelpView = mainPrefs.getBoolean(helpViewKey, false);
		// On the first run the flag is set and the new-function check is skipped; since the
		// version string is still updated below, a first run never shows that dialog for the
		// current version.
		if (isHelpView.equals(false)) {
			// ヘルプを表示しない、に設定
			SharedPreferences.Editor editor = mainPrefs.edit();
			editor.putBoolean(helpViewKey, true);
			editor.commit();
		} else {
			// アップデート確認
			if (strPastVer.compareTo(strNewVer) < 0) {
				// 新機能ダイアログの表示
				showNewFunctionDialog();
				b_new_function = true;
			}
		}
		// バージョン情報を更新
		if (strPastVer.compareTo(strNewVer) < 0) {
			// Reached when the stored version string sorts before the resource one; compareTo is
			// lexicographic, so both strings must use the same fixed-width format.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ini_value_new_function", strNewVer);
			editor.commit();
		}
		// At most one of the new-function dialog, the review dialog and the interstitial request
		// happens per start, in that priority.
		if (!b_new_function) {
			if (!showEvaluateDialog()) {
				maybeShowInterstitial();
			}
		}
	}


	private void showBackupDialog() {
		String msg = "";
		String pathStr;
		// The backup path is shown only when external storage is mounted; otherwise only the
		// general message appears.
		if (isSdCardMounted()) {
			pathStr = getBackupPath();
			msg = msg + getResources().getString(R.string.msg_backup_sdcard) + "\n" + pathStr + "\n\n";
		}
		msg = msg + getResources().getString(R.string.msg_backup);
		// アラートダイアログの表示
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.title_backup));
		alertDialog.setMessage(msg);

		alertDialog.setPositiveButton(getResources().getString(R.string.btn_backup_positive), new BackupStartListener(this));
		alertDialog.setNegativeButton(getResources().getString(R.string.btn_backup_negative), null);

		alertDialog.show();
	}


	/**
	 * 復元処理のアラートダイアログ表示<br>
	 */
	private void showRestoreDialog() {

		String msg = "";
		String pathStr;
		if (isSdCardMounted()) {
			pathStr = getBackupPath();
			msg = msg + getResources().getString(R.string.msg_restore_sdcard) + "\n" + pathStr + "\n\n";

			// ---- 復元パス情報を存在チェック
			File backupDir = new File(pathStr);

			// With no backup directory a toast replaces the dialog; when storage is not mounted
			// this check is skipped and the dialog shows anyway.
			if (backupDir.exists() == false) {
				Toast
						.makeText(
								this,
								getResources().getString(
										R.string.err_restore_no_backup),
								Toast.LENGTH_SHORT).show();
				return;
			}
		}

		msg = msg + getResources().getString(R.string.msg_restore);

		// アラートダイアログの表示
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.title_restore));
		alertDialog.setMessage(msg);
		// アイコンを設定
		alertDialog.setIcon(R.drawable.caution);

		alertDialog.setPositiveButton(
				getResources().getString(R.string.btn_restore_positive),
				new RestoreStartListener(this));
		alertDialog.setNegativeButton(getResources().getString(R.string.btn_restore_negative), null);

		alertDialog.show();

	}

	/**
	 * SDカードが利用可能かどうかを判定する
	 *
	 * @return 利用状況。利用可能ならtrue
	 */
	final boolean isSdCardMounted() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return (true);
		} else {
			return (false);
		}
	}

	/**
	 * SDカードのバックアップパス（＝SDカード/パッケージ名）を返却するメソッド<br>
	 * SDカードが使用できない場合は空文字を返却する<br>
	 *
	 * @return パッケージ名を含むフルパス
	 */
	final String getBackupPath() {
		// Returns an empty string when storage is not mounted, so callers must check before using
		// it as a path.
		String path = "";

		// SDカードが利用可能な場合
		if (isSdCardMounted()) {
			// バックアップディレクトリ設定
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + getApplicationContext().getPackageName();
		}

		return (path);
	}

	private void initPreferenceDefaults() {
		// A value above 0 marks the ad-free purchase; billing setup runs only while the key is
		// absent or negative.
		int avalue = prefs.getInt("ini_value_kakin_no_adv", -1);
		adFree = avalue > 0;

		if (avalue < 0) {
			initBilling();
		}

		// ポイントの導入
		avalue = prefs.getInt("ini_value_premium_point", -1);
		// Point balance is created as 0 on the first run and loaded into premiumPoints.
		if (avalue < 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("ini_value_premium_point", 0);
			editor.commit();
			avalue = 0;
		}
		premiumPoints = avalue;


		// 開始日・終了日の初期化
		String strIniBdate = prefs.getString("ini_value_bdate", "");
		// Each default below is written only when the key holds an empty string, so values the
		// user chose are kept.
		if (strIniBdate.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ini_value_bdate", "0");
			editor.commit();
		}
		String strIniRdate = prefs.getString("ini_value_rdate", "");
		if (strIniRdate.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ini_value_rdate", "1");
			editor.commit();
		}

		String imgSize = prefs.getString("ini_value_image_size", "");
		if (imgSize.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ini_value_image_size", "1");
			editor.commit();
		}

		String backupExt = prefs.getString("ini_value_backup_ext", "");
		if (backupExt.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ini_value_backup_ext", "1");
			editor.commit();
		}

		// バーコード読み込み方法（０：単一登録／１：複数登録）
		String strBarcodeMode = prefs.getString("barcode_repeat_mode", "");
		if (strBarcodeMode.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("barcode_repeat_mode", "1");
			editor.commit();
		}

		// The ad counter key name comes from a resource; the counter starts at 0.
		String advKey = getResources().getString(R.string.advPrefereceKey);
		if (prefs.getInt(advKey, -1) == -1) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(advKey, 0);
			editor.commit();
		}

		String strSelectedColor = prefs.getString("ini_value_color", "");
		if (strSelectedColor.equals("")) {
			// 選択カラーを保存
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ini_value_color", defaultColorName);
			editor.commit();
		}

	}


	/**
	 * バーコード読み込みを起動
	 */
	final void startBarcodeScan() {
		// The intent names the scanner's package outright, so only that app can answer; ONE_D_MODE
		// limits scanning to 1D barcodes such as book codes.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.setPackage("com.google.zxing.client.android");
		intent.putExtra("SCAN_MODE", "ONE_D_MODE");

		try {
			// If that app is not installed the ActivityNotFoundException leads to a dialog
			// offering a retry instead of a crash.
			startActivityForResult(intent, requestBarcodeScan);
		} catch (ActivityNotFoundException e) {
			// BarcodeScannerアプリが見つからなかった場合
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_scanner_error)
					.setMessage(R.string.msg_scanner_error)
					.setPositiveButton(R.string.btn_scanner_positive,
							new ScannerRetryListener(this))
					.setNegativeButton(R.string.btn_scanner_negative,
							new DismissListener(this)).show();
		}
	}

	/**
	 * metapsの初期化と広告表示の更新
	 */
	private void initMetaps() {
		try {
			// An SDK start-up failure is ignored; the banner is refreshed either way.
			Factory.initialize(this, this, getResources().getString(R.string.metaps_application_id), 0);
		} catch (Exception e) {
		}
		refreshAdBanner();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	LoaderManager loaderManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// 設定値の取得
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Posting queues the startup task on the main thread's message queue, so it runs after
		// onCreate returns.
		handler.post(startupTask);

		// Must be set before any scan result reaches lookupIsbn.
		loaderManager = getLoaderManager();

		// Order matters: preference defaults and ad state first, then the adapter, then listeners
		// that hold the adapter, then the theme, which calls folderAdapter.setTheme and so needs
		// the adapter to exist.
		initPreferenceDefaults();
		setupNoop();
		setupFolderList();
		setupClickListeners();
		applyThemeAndHelp();
		initMetaps();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Settings screens start with request codes so their return is seen in onActivityResult;
		// these branches fall through to super.
		if (id == R.id.action_settings) {
			startActivityForResult(new Intent(this, SettingActivity.class), requestSettings);
		} else if (id == R.id.action_settings_advanced) {
			startActivityForResult(new Intent(this, SettingAdvancedActivity.class), requestSettingsAdvanced);
		} else if (id == R.id.action_backup) {
			showBackupDialog();
			// Backup and restore are handled here and return true without calling super.
			return true;
		} else if (id == R.id.action_restore) {
			showRestoreDialog();
			return true;
		} else if (id == R.id.action_help) {
			startActivity(new Intent(this, HelpActivity.class));
		} else if (id == R.id.action_about_app) {
			showAboutDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * アプリのバージョン情報を返却するメソッド<br>
	 *
	 * @return バージョン情報文字列
	 */
	public static String getAppVersion(Context context) {
		// バージョン情報を取得するためのアプリケーションマネージャ
		PackageManager packageManager = context.getPackageManager();
		// バージョン情報
		String ver = "";

		// Returns "" if the package cannot be found.
		try {
			// アプリケーションパッケージ情報を取得
			PackageInfo packageInfo = packageManager.getPackageInfo
					(context.getPackageName(), 0);

			ver = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return (ver);
	}

	private void showAboutDialog() {

		// The package name is passed to ReviewPageOpener for the evaluate button.
		String packageName = getPackageName();

		LayoutInflater factory = LayoutInflater.from(this);
		View thisDialog = factory.inflate(R.layout.about_app, null);

		// 表示テキストを設定
		((TextView) thisDialog.findViewById(R.id.itemCount)).setText(getBookCountText());

		// バージョン更新情報を設定
		StringBuilder builder = new StringBuilder();
		// 新機能
		String strNewFunction = getResources().getString(R.string.msg_new_function_detail);

		builder.append(getResources().getString(R.string.msg_about_ver));
		builder.append(getAppVersion(this)).append("\n");
		builder.append(getResources().getString(R.string.copyright));

		// 新機能情報がセットされている場合
		if (strNewFunction.equals("") == false) {
			builder.append("\n\n");
			builder.append(getResources().getString(R.string.msg_new_function_ver)).append("\n");
			builder.append(getResources().getString(R.string.msg_new_function_detail)).append("\n");
			builder.append(getResources().getString(R.string.msg_new_function_alert));
		}

		((TextView) thisDialog.findViewById(R.id.aboutAppVersion)).setText(builder.toString());

		AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);

		aboutDialog.setIcon(R.drawable.ic_launcher);
		aboutDialog.setTitle(getResources().getString(R.string.app_name));
		aboutDialog.setView(thisDialog);
		// 「OK」ボタンの表示
		aboutDialog.setPositiveButton(getResources().getString(R.string.msg_about_ok), null);
		// The negative button is used for the review link, not for cancelling.
		aboutDialog.setNegativeButton(getResources().getString(R.string.msg_about_evaluate), new ReviewPageOpener(this,
			packageName));
		aboutDialog.show();
	}

	/**
	 * 本数を表示
	 */
	private String getBookCountText() {
		Integer count = dbHelper.bookTable.countBooks();
		// Label and count are joined with a full-width space.
		return getResources().getString(R.string.msg_about_book_count) + "　" + count.toString();
	}

	/**
	 * 評価依頼ダイアログを表示（本が一定数以上の状態で一定回数起動した場合）<br>
	 *
	 * @return 表示した場合true
	 */
	private boolean showEvaluateDialog() {
		boolean shown = false;
		int showCount = prefs.getInt(evaluateShowKey, 0);
		// -1 is the permanent off value written after the dialog has been shown once.
		if (showCount != -1) {
			// With 120 books the stored count goes 0, 1, 2, 3, 4 over four starts; the fifth start
			// makes it 5, and the dialog shows.
			if (dbHelper.bookTable.countBooks().intValue() >= evaluateBookLimit) {
				showCount++;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(evaluateShowKey, showCount);
				editor.commit();
			}
			// This check runs even when the book count is below the limit, but a stored value of 5
			// or more is replaced by -1 at once, so it cannot reach here twice.
			if (showCount >= evaluateShowLimit) {
				// 以後は表示しない
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(evaluateShowKey, -1);
				editor.commit();

				String packageName = getPackageName();
				View thisDialog = LayoutInflater.from(this).inflate(R.layout.evaluate_please, null);
				AlertDialog.Builder evaluateDialog = new AlertDialog.Builder(this);
				evaluateDialog.setView(thisDialog);
				evaluateDialog.setPositiveButton(getResources().getString(R.string.msg_evaluate_ok), null);
				evaluateDialog.setNegativeButton(getResources().getString(R.string.msg_evaluate_evaluate),
						new ReviewPageOpener(this, packageName));
				evaluateDialog.show();
				shown = true;
			}
		}
		return shown;
	}

	/**
	 * 停止処理<br>
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * 再開時の処理：OnCreate→OnStart→OnResumeの順で呼び出される
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Each resume reports the install, works out the premium state again and adds 1 to the ad
		// counter.
		reportInstall();

		initPremiumState();
		addAdCounter(1);
	}


	/**
	 * 終了前の処理<br>
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The helper exists only if initBilling ran; it is disposed and cleared so it is not used
		// after the activity ends.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	BillingListener billingListener = new LicenseCheckListener(this);

	BillingHelper billingHelper;
	private void initBilling() {
		createBillingHelper();
		// Setup failures are ignored, leaving billingHelper created but not set up.
		try {
			billingHelper.startSetup(
				new PurchaseCheckListener(this));
		} catch (Exception e) {
		}
	}

	private void createBillingHelper() {
		billingHelper = new BillingHelper(this, getProductKey(this));

		billingHelper.setDebugLogging(false);
	}

	/**
	 * Builds the key from a resource by dropping the character at index 9 and the last character;
	 * a 20-character value gives 18. The resource needs at least 11 characters or substring
	 * throws.
	 */
	static String getProductKey(Context context) {
		String traceKey = context.getResources().getString(R.string.kakin);
		String sc1 = traceKey.substring(0, 9);
		String sc2 = traceKey.substring(10, traceKey.length() - 1);
		return sc1 + sc2;
	}

	// interstitial ad
	InterstitialAd interstitialAd;
	boolean adFree = false;
	private int premiumPoints;

	private void maybeShowInterstitial() {
		// An interstitial is requested only with no purchase, no premium points, an ad counter
		// above 1000 and at least 50 books; a counter of 1001 with 60 books passes.
		if (adFree || premiumPoints > 0) {
			return;
		}

		String advKey = getResources().getString(R.string.advPrefereceKey);
		if (prefs.getInt(advKey, 0) <= 1000) {
			return;
		}

		if (dbHelper.bookTable.countBooks().intValue() < 50) {
			return;
		}

		loadInterstitialAd();
	}

	/**
	 * 本の直接登録時の広告カウンタ加算
	 */
	private void addAdPoints() {
		addAdCounter(20);
	}

	/**
	 * 広告カウンタをリセット
	 */
	final void resetAdCounter() {
		// Sets the shared counter back to 0, so the 1000 threshold in maybeShowInterstitial has to
		// be reached again.
		String advKey = getResources().getString(R.string.advPrefereceKey);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(advKey, 0);
		editor.commit();
	}

	private void loadInterstitialAd() {
		// The purchase and point check is repeated so a direct call cannot load an ad for a
		// premium user.
		if (adFree || premiumPoints > 0) {
			return;
		}

		String adUnitId = getResources().getString(R.string.advUnitId);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(adUnitId);

		// A new InterstitialAd and listener are created for each load; the listener receives the
		// activity.
		interstitialAd.setAdListener(new InterstitialAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * 広告カウンタを加算（広告表示対象の場合のみ）
	 */
	private void addAdCounter(int count) {
		// The counter grows only while ads apply, so premium time does not build up toward the
		// threshold.
		if (!adFree && premiumPoints <= 0) {
			String advKey = getResources().getString(R.string.advPrefereceKey);
			int newCount = prefs.getInt(advKey, 0) + count;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(advKey, newCount);
			editor.commit();
		}
	}

	/**
	 * 課金状態・プレミアムポイントの確認（経過日数分のポイントを消費）
	 */
	private void initPremiumState() {
		// A purchase skips point handling, and premiumPoints keeps whatever value it held before.
		adFree = prefs.getInt("ini_value_kakin_no_adv", -1) > 0;
		if (adFree) {
			refreshAdBanner();
		} else {
			premiumPoints = prefs.getInt("ini_value_premium_point", 0);
			if (premiumPoints <= 0) {
				refreshAdBanner();
			} else {
				// A time of 0 or less means no premium period is running, so no days are charged.
				long premiumTime = prefs.getLong("ini_value_premium_time", 0L);
				if (premiumTime <= 0L) {
					refreshAdBanner();
				} else {
					// Whole days since premiumTime; 2.5 days gives 2.
					int days = (int) Math.floor((System.currentTimeMillis() - premiumTime) / 86400000L);
					if (days > 0) {
						long newTime;
						// With 3 points and 2 days, 1 point is left and the time moves ahead
						// exactly 2 days so the half day carries over; with 1 point and 4 days,
						// both points and time become 0.
						if (premiumPoints >= days) {
							premiumPoints -= days;
							newTime = days * 86400000L + premiumTime;
						} else {
							premiumPoints = 0;
							newTime = 0L;
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("ini_value_premium_point", premiumPoints);
						editor.putLong("ini_value_premium_time", newTime);
						editor.commit();
					}
					refreshAdBanner();
				}
			}
		}
	}

	/**
	 * バナー広告の表示・非表示を更新
	 */
	final void refreshAdBanner() {
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.lay_adv);
		// Ads apply only with no purchase and no points left.
		if (!adFree && premiumPoints <= 0) {
			// The banner is created only when the layout is empty, so repeated calls on each
			// resume do not stack banners.
			if (adLayout.getChildCount() == 0) {
				String adCode = getResources().getString(R.string.shinobi_ad_code);
				BannerAdView adView = new BannerAdView(this, adCode, true, false);
				adLayout.removeAllViews();
				adLayout.addView(adView);
				if (adLayout.getVisibility() != View.VISIBLE) {
					adLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// With ads off, the banner is removed and the layout hidden so it takes no space.
			if (adLayout.getChildCount() > 0) {
				adLayout.removeAllViews();
			}
			if (adLayout.getVisibility() != View.GONE) {
				adLayout.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 著者名・タイトルでWeb検索画面を起動
	 */
	public void openWebSearch(String authorName, String title) {
		// Same request code as the toolbar web search, so its return gets the same refresh and
		// interstitial handling.
		Intent intent = new Intent(this, WebSearchActivity.class);
		intent.putExtra("parent_id", folderAdapter.getParentId());
		intent.putExtra("author_name", authorName);
		intent.putExtra("title", title);
		startActivityForResult(intent, requestWebSearch);
	}

	public void toggleColorBox() {
		// 選択ボックスの表示・非表示設定
		ScrollView cBox = (ScrollView) findViewById(R.id.selColorBox);
		// Each click flips the color picker between GONE and VISIBLE.
		if (cBox.getVisibility() == View.GONE) {
			cBox.setVisibility(View.VISIBLE);
		} else {
			cBox.setVisibility(View.GONE);
		}
	}

	public void onClickRadioBase(View view) {
	}

	/**
	 * 選択されたカラーテーマを適用して保存
	 *
	 * @param view
	 *            選択されたラジオボタン
	 */
	public void onClickRadioButton(View view) {
		// ----------------------------
		// ラジオボタンのView情報を取得
		// ----------------------------
		RadioButton radioBtn = (RadioButton) view;

		ThemeManager tmanager = new ThemeManager();
		// The radio button's id gives the theme name, which is applied and then saved so
		// applyThemeAndHelp restores it on the next start.
		String colorName = tmanager.getThemeName(radioBtn.getId());
		applyColorTheme(colorName);

		// ----------------------------
		// 選択カラーを保存
		// ----------------------------
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ini_value_color", colorName);
		editor.commit();
	}

	public void applyColorTheme(String colorName) {

		ThemeManager tmanager = new ThemeManager();
		// Colors are resource ids resolved through getColor; the theme is also passed to the
		// adapter at the end, so folderAdapter must already exist.
		ThemeColors colors = tmanager.getThemeColors(colorName);
		Resources resources = getResources();

		int mainBackColor = resources.getColor(colors.mainBack);
		((RelativeLayout) findViewById(R.id.container_main)).setBackgroundColor(mainBackColor);
		((LinearLayout) findViewById(R.id.mainview)).setBackgroundColor(mainBackColor);

		int listBackColor = resources.getColor(colors.listBack);
		((RelativeLayout) findViewById(R.id.list_back_main)).setBackgroundColor(listBackColor);

		int listTextColor = resources.getColor(colors.listText);
		((TextView) findViewById(R.id.lbl_folder_null)).setTextColor(listTextColor);

		// 区切り線の色を設定
		Drawable divider = new ColorDrawable(resources.getColor(colors.listDiv));
		ListView list = (ListView) findViewById(R.id.folderView);
		list.setDivider(divider);
		// The divider is 1dp, converted to pixels for this screen's density.
		int pxValue = (int)tmanager.dpToPx(1.0F, this.getApplicationContext());
		list.setDividerHeight(pxValue);

		// ボタンの色を変更
		int[] vids = {R.id.tgl_folder_move, R.id.tgl_book_save,
			R.id.tgl_book_search, R.id.tgl_etc};
		for (int id : vids) {
			ToggleButton button = (ToggleButton) findViewById(id);
			button.setBackgroundResource(colors.btnToggle);
			button.setTextColor(resources.getColor(colors.btnText));
		}

		// フォルダパスボタンの色設定
		LinearLayout pathButtons = (LinearLayout)findViewById(R.id.buttons_folder_path);
		// Only LinearLayout children are path entries, and each one's first child must be a Button
		// or the cast throws.
		for (int i = 0; i < pathButtons.getChildCount(); i++) {
			if (pathButtons.getChildAt(i) instanceof LinearLayout) {
				LinearLayout pathEntry = (LinearLayout)pathButtons.getChildAt(i);
				Button pathButton = (Button) pathEntry.getChildAt(0);
				pathButton.setBackgroundResource(colors.btnFolder);
				pathButton.setTextColor(resources.getColor(colors.btnFolderText));
			}
		}

		// 本一覧のカラー設定
		folderAdapter.setTheme(colorName);
	}

	private void showNewFunctionDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		View thisDialog = factory.inflate(R.layout.new_function, null);

		// バージョン更新情報を設定
		StringBuilder builder = new StringBuilder();
		// 新機能
		String strNewFunction = getResources().getString(R.string.msg_new_function_detail);

		builder.append(getResources().getString(R.string.msg_about_ver));
		builder.append(getAppVersion(this));

		// 新機能情報がセットされている場合
		if (strNewFunction.equals("") == false) {
			// The new-function block is added only when the detail resource is not empty;
			// otherwise only the version line shows.
			builder.append("\n\n");
			builder.append(getResources().getString(R.string.msg_new_function_vup)).append("\n");
			builder.append(getResources().getString(R.string.msg_new_function_ver)).append("\n");
			builder.append(strNewFunction);
		}

		((TextView) thisDialog.findViewById(R.id.txtNewFunction)).setText(builder.toString());

		// The alert text is set in its own view, apart from the version block.
		String strAlert = getResources().getString(R.string.msg_new_function_alert);
		((TextView) thisDialog.findViewById(R.id.txtNewAlert)).setText(strAlert);

		AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);

		aboutDialog.setIcon(R.drawable.ic_launcher);
		aboutDialog.setTitle(getResources().getString(R.string.app_name));
		aboutDialog.setView(thisDialog);
		// 「OK」ボタンの表示
		aboutDialog.setPositiveButton(getResources().getString(R.string.msg_new_function_ok), null);
		aboutDialog.show();
	}


	private void reportInstall() {
		try {
			// Failures are printed and shown to the user as a long toast.
			Factory.runInstallReport();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void addPremiumPoints(int point) {
		// Adding points also sets the premium time to now, so day charging in initPremiumState
		// starts again from this call for the whole balance.
		premiumPoints += point;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ini_value_premium_point", premiumPoints);
		editor.putLong("ini_value_premium_time", System.currentTimeMillis());
		editor.commit();

		refreshAdBanner();
	}


	/**
	 * Receiver implementation
	 */
	@Override
	public boolean retrieve(int point, Offer offer) {
		// Points from the offer SDK go straight into the balance, and the banner updates at once.
		addPremiumPoints(point);
		return true;
	}

	/**
	 * Errors from the offer SDK are acknowledged with true and no other handling.
	 */
	@Override
	public boolean finalizeOnError(Offer offer) {
		// Do nothing
		return true;
	}
}
