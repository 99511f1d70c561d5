/*
 * Robolectric tests for web book search, run against a local Google Books stub server that is
 * started before and stopped after each test. Each test starts MainActivity, inserts a book, opens
 * WebSearchActivity from the intent main started for a result, runs a search and inspects the
 * result list. The result is passed back to main with receiveResult, or the test follows a hit
 * into edit or delete. The static helpers are also used by SysSearchActivityTest.
 */
package com.ixvelio.mybookmanager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import googlebooks.stub.GoogleBooksStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {
	private GoogleBooksStubServer server;

	@Before
	public void startServer() throws Exception {
		// Keeps the server returned by start() on the default port, so stopServer can stop it.
		server = new GoogleBooksStubServer(GoogleBooksStubServer.DEFAULT_PORT).start();
	}

	@After
	public void stopServer() {
		// @After runs even when a test fails, so each test gets a fresh server.
		server.stop();
	}

	@Test
	public void searchByPickedAuthorSavesPickedBookIntoOpenFolder() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// 著者の選択肢の元になる本（全角空白を含む著者名）
		insertBook(main, "別の本", "佐藤　美咲", "9784000000019");

		main.findViewById(R.id.btn_u_web).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		WebSearchActivity web = Robolectric.buildActivity(WebSearchActivity.class, request).setup().get();

		web.findViewById(R.id.btn_websearch_author).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("佐藤　美咲", ((EditText) web.findViewById(R.id.txt_websearch_author)).getText().toString());

		web.findViewById(R.id.btn_websearch_start).performClick();
		ListView list = (ListView) web.findViewById(R.id.websearch_list);
		// Waits for two rows and for the first row's WaitBar to be gone. That covers both the
		// network reply and the row's loading.
		waitFor(() -> list.getChildCount() == 2
				&& list.getChildAt(0).findViewById(R.id.WaitBar).getVisibility() == View.GONE);
		assertEquals("検索結果 2 件", ((TextView) web.findViewById(R.id.msg_websearch_count)).getText().toString());
		assertEquals("海辺の図書館", ((TextView) list.getChildAt(0).findViewById(R.id.bookName)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(((SearchResult) web.adapter.getItem(0)).isChecked());

		// cancel2 finishes with result code 1. Main then receives the result and must list the
		// picked book in its open folder with a cover.
		web.findViewById(R.id.btn_websearch_cancel2).performClick();
		assertTrue(web.isFinishing());
		assertEquals(1, shadowOf(web).getResultCode());
		shadowOf(main).receiveResult(request, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		idle();

		LibraryItem saved = findInList(main, "海辺の図書館");
		assertEquals(main.folderAdapter.getParentId(), saved.getParentId());
		assertTrue(saved.getBookInfo().cover != null);
	}

	@Test
	public void pickingSavedResultOffersEditOrConfirmedDelete() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		long bookId = insertBook(main, "星を数える夜", "佐藤　美咲", "9784872153507");
		main.folderAdapter.refresh();
		idle();

		// 本の行メニュー「同じ著者・タイトルの本を検索」
		findRowDetailButton(main, "星を数える夜").performClick();
		// Item 6 of the row's menu starts the web search for the same author and title, passing
		// the author as author_name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("佐藤　美咲", request.getStringExtra("author_name"));
		WebSearchActivity web = Robolectric.buildActivity(WebSearchActivity.class, request).setup().get();

		web.findViewById(R.id.btn_websearch_start).performClick();
		ListView list = (ListView) web.findViewById(R.id.websearch_list);
		waitFor(() -> list.getChildCount() == 1);
		// The single hit starts checked, matching the book already stored with the same ISBN.
		assertTrue(((SearchResult) web.adapter.getItem(0)).isChecked());

		// 編集
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent editor = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(BookInputActivity.class.getName(), editor.getComponent().getClassName());
		// Menu item 0 opens the editor for the stored row, identified by the id extra.
		assertEquals(bookId, editor.getLongExtra("id", 0L));

		// 削除（確認後）
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the confirmed delete, findDuplicateIsbn returns 0 for this ISBN, and the hit's
		// check is cleared.
		assertEquals(0L, main.dbHelper.bookTable.findDuplicateIsbn("9784872153507", -1L));
		assertFalse(((SearchResult) web.adapter.getItem(0)).isChecked());
	}

	/**
	 * Stores the book in main's current folder and returns the row id from SQLiteDatabase.insert,
	 * which is -1 if the insert fails.
	 */
	static long insertBook(MainActivity main, String title, String author, String isbn) {
		ContentValues cv = new ContentValues();
		cv.put("parent_id", main.folderAdapter.getParentId());
		cv.put("title", title);
		cv.put("author", author);
		cv.put("isbn", isbn);
		cv.put("img", "");
		SQLiteDatabase db = main.dbHelper.getWritableDatabase();
		long id = db.insert(BookTable.bookTableName, null, cv);
		db.close();
		return id;
	}

	static LibraryItem findInList(MainActivity main, String title) {
		for (int i = 0; i < main.folderAdapter.getCount(); i++) {
			LibraryItem item = (LibraryItem) main.folderAdapter.getItem(i);
			// Only items whose getType() is 1 are compared, so other entries with the same name
			// are ignored.
			if (item.getType() == 1 && title.equals(item.getName())) return item;
		}
		throw new AssertionError(title + " is not in the main list");
	}

	static View findRowDetailButton(MainActivity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.folderView);
		// Scans only rows that have been laid out. The detail button's tag holds that row's
		// LibraryItem.
		for (int i = 0; i < list.getChildCount(); i++) {
			View button = list.getChildAt(i).findViewById(R.id.btn_detail);
			if (button.getTag() instanceof LibraryItem && title.equals(((LibraryItem) button.getTag()).getName())) return button;
		}
		throw new AssertionError(title + " has no row");
	}

	static void idle() {
		// Advances the main looper clock by 20 ms and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	// 通信・画像読み込みの終了を待つ
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times with a 50 ms sleep, about 10 seconds. Sleeping lets background
		// threads work, and idle() runs the callbacks they post. If the condition is still false
		// at the end, the assertion fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
