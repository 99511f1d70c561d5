/*
 * Robolectric tests for the book search screen that is reached from the main screen's toolbar.
 * openSearch starts MainActivity, stores books in the folder it shows, and opens SysSearchActivity
 * from the captured request intent. Each test then fills boxes, uses pickers and buttons, and
 * checks the count message, list visibility, toasts and database rows. Results that activities
 * return are handed back by hand with receiveResult, using request or editorRequest as the key.
 * For that reason openSearch must run before main or countBooks is used, and openHit must run
 * before returnFromEditor. idle and waitFor come from WebSearchActivityTest.
 */
package com.ixvelio.mybookmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixvelio.mybookmanager.WebSearchActivityTest.idle;
import static com.ixvelio.mybookmanager.WebSearchActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysSearchActivityTest {
	/**
	 * Set by openSearch; countBooks and the cut test reach the database through its dbHelper.
	 */
	private MainActivity main;
	private Intent request;	// メイン画面から検索画面への起動Intent
	private Intent editorRequest;	// 検索画面から編集画面への起動Intent

	@Test
	public void searchMatchesEveryFilledBox() {
		SysSearchActivity search = openSearch(
				book("海辺の図書館", "佐藤　美咲", "青空出版", "小説", "購入", "再読したい"),
				book("星を数える夜", "佐藤　美咲", "青空出版", "小説", "図書館", ""),
				book("風の記録", "田中　一郎", "青空出版", "小説", "購入", ""));

		// 条件なしでは検索しない
		click(search, R.id.btn_syssearch_start);
		assertEquals("検索条件を入力してください。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.lay_syssearch_start).getVisibility());

		type(search, R.id.txt_syssearch_author, "佐藤");
		click(search, R.id.btn_syssearch_start);
		assertEquals("検索結果 2 件", text(search, R.id.msg_syssearch_count));

		// 入力済みの条件はすべて満たす本だけが残る
		click(search, R.id.btn_syssearch_restart);
		type(search, R.id.txt_syssearch_inmode, "購入");
		type(search, R.id.txt_syssearch_title, "図書館");
		type(search, R.id.txt_syssearch_publisher, "青空");
		type(search, R.id.txt_syssearch_category, "小説");
		type(search, R.id.txt_syssearch_memo, "再読");
		// Only 海辺の図書館 meets all five filled boxes. 星を数える夜 fails inmode 購入 and title 図書館, and 風の記録
		// fails the title.
		click(search, R.id.btn_syssearch_start);
		assertEquals("検索結果 1 件", text(search, R.id.msg_syssearch_count));
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_list).getVisibility());
		assertEquals("海辺の図書館", ((LibraryItem) search.adapter.getItem(0)).getName());

		click(search, R.id.btn_syssearch_restart);
		type(search, R.id.txt_syssearch_memo, "貸出中");
		click(search, R.id.btn_syssearch_start);
		// No book's memo holds 貸出中, so the count is 0, the empty message shows and the list is
		// hidden.
		assertEquals("検索結果 0 件", text(search, R.id.msg_syssearch_count));
		assertEquals(View.VISIBLE, search.findViewById(R.id.msg_syssearch_null).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_list).getVisibility());
	}

	@Test
	public void pickersFillBoxesAndClearButtonsEmptyThem() {
		SysSearchActivity search = openSearch(
				book("ノルウェイの森", "村上　春樹", "講談社　文庫", "小説", "古書店", ""));

		pick(search, R.id.txt_syssearch_inmode, "古書店");
		pick(search, R.id.txt_syssearch_author, "村上　春樹");
		pick(search, R.id.txt_syssearch_publisher, "講談社　文庫");
		// 漫画 is in no stored book, yet the category picker must offer it.
		pick(search, R.id.txt_syssearch_category, "漫画");
		assertEquals("古書店", text(search, R.id.txt_syssearch_inmode));
		assertEquals("村上　春樹", text(search, R.id.txt_syssearch_author));
		assertEquals("講談社　文庫", text(search, R.id.txt_syssearch_publisher));
		assertEquals("漫画", text(search, R.id.txt_syssearch_category));

		View clear = search.findViewById(R.id.btn_syssearch_clear_author);
		// The clear button shows only for a box that holds text. The title box was never filled,
		// so its button stays gone.
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", text(search, R.id.txt_syssearch_author));
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.btn_syssearch_clear_title).getVisibility());
	}

	@Test
	public void hitsAreRefreshedAfterEditingOrDeletingInTheEditor() {
		SysSearchActivity search = openSearch(
				book("海辺の図書館", "佐藤　美咲", "", "", "", ""),
				book("星を数える夜", "佐藤　美咲", "", "", "", ""));
		type(search, R.id.txt_syssearch_author, "佐藤");
		click(search, R.id.btn_syssearch_start);
		assertEquals("検索結果 2 件", text(search, R.id.msg_syssearch_count));

		// 著者を変えて保存すると、その本は検索結果から外れる
		BookInputActivity editor = openHit(search, "海辺の図書館");
		((EditText) editor.findViewById(R.id.txt_book_author)).setText("鈴木　太郎");
		editor.findViewById(R.id.btn_book_save).performClick();
		returnFromEditor(search, editor, 1);
		assertEquals("本を保存しました。", ShadowToast.getTextOfLatestToast());
		assertEquals("検索結果 1 件", text(search, R.id.msg_syssearch_count));
		assertEquals("星を数える夜", ((LibraryItem) search.adapter.getItem(0)).getName());

		editor = openHit(search, "星を数える夜");
		editor.findViewById(R.id.btn_book_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A confirmed delete returns result code 2, and the last hit disappears.
		returnFromEditor(search, editor, 2);
		assertEquals("検索結果 0 件", text(search, R.id.msg_syssearch_count));
		assertEquals(View.VISIBLE, search.findViewById(R.id.msg_syssearch_null).getVisibility());
	}

	@Test
	public void selectedHitsAreDeletedAfterConfirming() throws Exception {
		SysSearchActivity search = openSearch(
				book("海辺の図書館", "佐藤　美咲", "", "", "", ""),
				book("星を数える夜", "佐藤　美咲", "", "", "", ""),
				book("風の記録", "佐藤　美咲", "", "", "", ""));
		type(search, R.id.txt_syssearch_author, "佐藤");
		click(search, R.id.btn_syssearch_start);

		click(search, R.id.btn_syssearch_u_multi_select);
		assertEquals(View.VISIBLE, search.findViewById(R.id.buttons_syssearch_multi).getVisibility());
		click(search, R.id.btn_syssearch_u_select_all);
		// Select-all marks all three hits, and select-none brings the count back to 0.
		assertEquals(3, search.adapter.countSelected());
		click(search, R.id.btn_syssearch_u_select_non);
		assertEquals(0, search.adapter.countSelected());
		click(search, R.id.btn_syssearch_u_trashbox);
		// The trash button with nothing selected only shows a toast and opens no confirmation.
		assertEquals("項目が選択されていません。", ShadowToast.getTextOfLatestToast());
		click(search, R.id.btn_syssearch_u_cancel);
		assertEquals(View.GONE, search.findViewById(R.id.buttons_syssearch_multi).getVisibility());

		click(search, R.id.btn_syssearch_u_multi_select);
		tapHit(search, "海辺の図書館");
		tapHit(search, "風の記録");
		click(search, R.id.btn_syssearch_u_trashbox);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The deletion finishes off the main looper's immediate run, so the test polls until the
		// count text reads 1.
		waitFor(() -> text(search, R.id.msg_syssearch_count).equals("検索結果 1 件"));

		// 削除中の進捗ダイアログは表示され、終了後に閉じている
		Dialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The last shown ProgressDialog titled 削除 is kept. The assertion needs it to have been
			// shown and then closed.
			if (d instanceof ProgressDialog && "削除".equals(String.valueOf(shadowOf(d).getTitle()))) progress = d;
		}
		assertTrue(progress != null && !progress.isShowing());
		assertEquals("星を数える夜", ((LibraryItem) search.adapter.getItem(0)).getName());
		// Only one row whose author starts with 佐藤 is left in the table.
		assertEquals(1, countBooks("author LIKE '佐藤%'"));
	}

	@Test
	public void cutHitsArePastedIntoTheFolderShownOnTheMainScreen() throws Exception {
		SysSearchActivity search = openSearch(
				book("海辺の図書館", "佐藤　美咲", "", "", "", ""),
				book("星を数える夜", "佐藤　美咲", "", "", "", ""),
				book("風の記録", "佐藤　美咲", "", "", "", ""));
		// The folder is created at the top level (parent -1), where the books were stored.
		long folderId = main.dbHelper.folderTable.insertFolder(-1L, "読了");
		type(search, R.id.txt_syssearch_author, "佐藤");
		click(search, R.id.btn_syssearch_start);
		click(search, R.id.btn_syssearch_u_multi_select);
		tapHit(search, "海辺の図書館");
		tapHit(search, "風の記録");
		click(search, R.id.btn_syssearch_u_cut);
		// Cut finishes the search screen at once. Its result code and intent are then passed to
		// main, which shows the paste button.
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_u_paste).getVisibility());

		// フォルダに入って貼り付け
		ListView folderView = (ListView) main.findViewById(R.id.folderView);
		// Clicking the folder row enters it, so the folder adapter's parent id becomes folderId.
		folderView.performItemClick(null, position(folderView.getAdapter(), "読了"), 0);
		assertEquals(folderId, main.folderAdapter.getParentId());
		main.findViewById(R.id.btn_u_paste).performClick();
		// Pasting runs asynchronously, so the test waits until the folder lists both cut books.
		waitFor(() -> main.folderAdapter.getCount() == 2);

		assertEquals(View.GONE, main.findViewById(R.id.btn_u_paste).getVisibility());
		assertEquals(1, countBooks("parent_id=" + folderId + " AND title='海辺の図書館'"));
		assertEquals(1, countBooks("parent_id=" + folderId + " AND title='風の記録'"));
		// The uncut book stays at the top level, parent -1.
		assertEquals(1, countBooks("parent_id=-1 AND title='星を数える夜'"));
	}

	// メイン画面を起動して本を登録し、ツールバーの「本の検索」から検索画面を開く
	private SysSearchActivity openSearch(ContentValues... books) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		SQLiteDatabase db = main.dbHelper.getWritableDatabase();
		for (ContentValues cv : books) {
			// Each book goes into the folder main currently shows, so it is also on the main list.
			cv.put("parent_id", main.folderAdapter.getParentId());
			db.insert(BookTable.bookTableName, null, cv);
		}
		db.close();
		// The toggle is clicked before the search button. The assertion below checks that this
		// sequence starts SysSearchActivity.
		main.findViewById(R.id.tgl_book_search).performClick();
		main.findViewById(R.id.btn_u_search).performClick();
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SysSearchActivity.class.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(SysSearchActivity.class, request).setup().get();
	}

	/**
	 * Builds a book row without parent_id, which openSearch fills in. img is always an empty
	 * string.
	 */
	private static ContentValues book(String title, String author, String publisher, String category,
			String inmode, String memo) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("author", author);
		cv.put("publisher", publisher);
		cv.put("category", category);
		cv.put("inmode", inmode);
		cv.put("memo", memo);
		cv.put("img", "");
		return cv;
	}

	// 入力欄の横の「選択」ボタンで選択肢を開き、optionを含む項目を選ぶ
	private static void pick(SysSearchActivity search, int boxId, String option) {
		ViewGroup row = (ViewGroup) search.findViewById(boxId).getParent();
		// Assumes the picker button is the last child of the row that holds the box.
		row.getChildAt(row.getChildCount() - 1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		// Picks the list entry that position() matches for option, then idles so the box is
		// filled.
		shadowOf(dialog).clickOnItem(position(items, option));
		idle();
	}

	private BookInputActivity openHit(SysSearchActivity search, String title) {
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// The item click passes a null view. The intent it starts is kept in editorRequest for
		// returnFromEditor.
		list.performItemClick(null, position(list.getAdapter(), title), 0);
		editorRequest = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(BookInputActivity.class.getName(), editorRequest.getComponent().getClassName());
		BookInputActivity editor = Robolectric.buildActivity(BookInputActivity.class, editorRequest).setup().get();
		idle();
		// The editor's title box must show the clicked book, which proves the right row was
		// opened.
		assertEquals(title, text(editor, R.id.txt_book_title));
		return editor;
	}

	private void returnFromEditor(SysSearchActivity search, BookInputActivity editor, int expectedCode) {
		assertTrue(editor.isFinishing());
		assertEquals(expectedCode, shadowOf(editor).getResultCode());
		// Passes the editor's code and intent back to the search screen: 1 after a save and 2
		// after a delete in these tests.
		shadowOf(search).receiveResult(editorRequest, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		idle();
	}

	private static void tapHit(SysSearchActivity search, String title) {
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// In multi-select mode an item click toggles selection instead of opening the editor, as
		// the selection tests show.
		list.performItemClick(null, position(list.getAdapter(), title), 0);
	}

	private static int position(ListAdapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			String name = item instanceof LibraryItem ? ((LibraryItem) item).getName() : String.valueOf(item);
			if (name.equals(text) || name.endsWith("　" + text)) return i;
		}
		throw new AssertionError(text + " is not listed");
	}

	private int countBooks(String where) {
		SQLiteDatabase db = main.dbHelper.getReadableDatabase();
		// The condition is put into the SQL text as given, so string literals must carry their own
		// quotes, as the callers' conditions do.
		Cursor c = db.rawQuery("SELECT count(*) FROM " + BookTable.bookTableName + " WHERE " + where, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private static void click(SysSearchActivity search, int id) {
		search.findViewById(id).performClick();
		// Each click is followed by an idle so posted UI work runs. type() does not idle.
		idle();
	}

	private static void type(SysSearchActivity search, int id, String value) {
		((EditText) search.findViewById(id)).setText(value);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
