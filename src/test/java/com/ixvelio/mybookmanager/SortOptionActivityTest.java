/*
 * Robolectric tests for the sort-order screen that is opened from the main screen. Before each
 * test, three books are seeded into the database. Each test then starts MainActivity, opens
 * SortOptionActivity with the intent MainActivity started for a result, and drags the author row
 * to the top using synthetic touch events. The result is passed back to MainActivity by hand, and
 * the test reads the book titles in list order. openAndDragAuthorToTop stores sortIntent, and
 * receiveResult needs it as the request key, so the drag helper must run first.
 */
package com.ixvelio.mybookmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SortOptionActivityTest {

	private Intent sortIntent; // MainActivityが表示順選択画面を開いたIntent

	@Before
	public void addBooks() {
		// Runs before each test, so every test sees titles A, B and C with authors X, Y and X.
		// parent_id -1 puts the books in the list MainActivity shows on start, which the "ABC"
		// assertions rely on.
		SQLiteDatabase db = new BookDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		addBook(db, "A", "X");
		addBook(db, "B", "Y");
		addBook(db, "C", "X");
		db.close();
	}

	private void addBook(SQLiteDatabase db, String title, String author) {
		ContentValues cv = new ContentValues();
		cv.put("parent_id", -1L);
		cv.put("title", title);
		cv.put("author", author);
		db.insert(BookTable.bookTableName, null, cv);
	}

	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs the work the activity posted, so the list is filled before
		// titles() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private String titles(MainActivity main) {
		ListAdapter books = ((ListView) main.findViewById(R.id.folderView)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < books.getCount(); i++) {
			// Single-letter titles let the whole list order be checked as one string, such as
			// "BAC".
			sb.append(((LibraryItem) books.getItem(i)).getName());
		}
		return sb.toString();
	}

	/** 画面を開き、著者（4行目）を長押しして先頭行へドラッグする */
	private SortOptionActivity openAndDragAuthorToTop(MainActivity main) {
		main.findViewById(R.id.btn_u_sort_down).performClick();
		sortIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		SortOptionActivity sort = Robolectric.buildActivity(SortOptionActivity.class, sortIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) sort.findViewById(R.id.sort_list);
		// Child 3 is the author row. After the drop, author is row 0 and title is row 1, so title
		// started at row 0.
		View author = list.getChildAt(3);
		View top = list.getChildAt(0);
		touch(list, MotionEvent.ACTION_DOWN, author.getTop() + author.getHeight() / 2);
		// Advancing the clock by one second lets the long-press timeout fire before the move, so
		// the move drags the row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 長押し
		touch(list, MotionEvent.ACTION_MOVE, top.getTop() + top.getHeight() / 2);
		touch(list, MotionEvent.ACTION_UP, top.getTop() + top.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
		return sort;
	}

	private void touch(ListView list, int action, int y) {
		long now = SystemClock.uptimeMillis();
		// The arguments are downTime, eventTime, action, x, y and metaState; x is fixed at 10 and
		// only y matters for the drag.
		MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void okAppliesNewOrderToMainListAndKeepsItAfterRestart() {
		MainActivity main = startMain();
		assertEquals("ABC", titles(main)); // 初期値：タイトル昇順

		SortOptionActivity sort = openAndDragAuthorToTop(main);
		ListView list = (ListView) sort.findViewById(R.id.sort_list);
		assertEquals(main.getString(R.string.book_author), ((SortItem) list.getItemAtPosition(0)).getTitle());
		assertEquals(main.getString(R.string.book_title), ((SortItem) list.getItemAtPosition(1)).getTitle());
		list.performItemClick(list.getChildAt(0), 0, 0); // 著者を降順へ
		sort.findViewById(R.id.btn_sort_ok).performClick();

		ShadowActivity shadowSort = shadowOf(sort);
		// OK is expected to return result code 1, and no result intent is passed back to main.
		assertEquals(1, shadowSort.getResultCode());
		shadowOf(main).receiveResult(sortIntent, shadowSort.getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		// 著者降順 → タイトル昇順
		assertEquals("BAC", titles(main));

		// Worked order: author descending puts B (author Y) first, then A and C (author X) by
		// ascending title, giving BAC. A fresh MainActivity showing the same order proves the
		// choice was stored.
		assertEquals("BAC", titles(startMain()));
	}

	@Test
	public void cancelLeavesOrderAsItWas() {
		MainActivity main = startMain();
		SortOptionActivity sort = openAndDragAuthorToTop(main);
		sort.findViewById(R.id.btn_sort_cancel).performClick();

		// Cancel is expected to return -1. A fresh MainActivity still showing ABC proves nothing
		// was stored.
		assertEquals(-1, shadowOf(sort).getResultCode());
		shadowOf(main).receiveResult(sortIntent, -1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ABC", titles(main));
		assertEquals("ABC", titles(startMain()));
	}
}
