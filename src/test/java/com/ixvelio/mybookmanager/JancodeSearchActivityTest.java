/*
 * Robolectric tests that drive the jancode search screen from the main screen against a local
 * Google Books stub server. Before each test the stub server and a MainActivity are started. The
 * search helper clicks the main screen's button, builds JancodeSearchActivity from the captured
 * intent, types a code and starts the search. Lookups finish in the background, so the tests poll
 * with waitFor and idle, which they share with WebSearchActivityTest. The server is stopped after
 * every test so the next one can bind the same port again.
 */
package com.ixvelio.mybookmanager;

import android.app.AlertDialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.ixvelio.mybookmanager.WebSearchActivityTest.findInList;
import static com.ixvelio.mybookmanager.WebSearchActivityTest.idle;
import static com.ixvelio.mybookmanager.WebSearchActivityTest.insertBook;
import static com.ixvelio.mybookmanager.WebSearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JancodeSearchActivityTest {
	/**
	 * Started on its default port before each test and stopped after it; the tests rely on it
	 * answering lookups for the codes used below.
	 */
	private GoogleBooksStubServer server;
	private MainActivity main;
	private Intent request;
	private JancodeSearchActivity jancode;

	@Before
	public void openScreen() throws Exception {
		server = new GoogleBooksStubServer(GoogleBooksStubServer.DEFAULT_PORT).start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void search(String code) {
		main.findViewById(R.id.btn_u_jancode).performClick();
		// Kept in a field because receiveResult later needs this same intent to route the search
		// screen's result back to main.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		// Robolectric does not launch the requested activity, so building it from the captured
		// intent stands in for the real start.
		jancode = Robolectric.buildActivity(JancodeSearchActivity.class, request).setup().get();
		((EditText) jancode.findViewById(R.id.txt_jancode)).setText(code);
		// The lookup runs asynchronously, so callers must wait before reading the result list.
		jancode.findViewById(R.id.btn_jancode_search_start).performClick();
	}

	@Test
	public void pickedBookIsSavedAndShownOnReturnAfterCancel() throws Exception {
		search("9784872153415");
		ListView list = (ListView) jancode.findViewById(R.id.jancode_list);
		// One row with its WaitBar gone means the lookup has finished and the row's title and
		// details have been filled in.
		waitFor(() -> list.getChildCount() == 1
				&& list.getChildAt(0).findViewById(R.id.WaitBar).getVisibility() == View.GONE);
		assertEquals("海辺の図書館", ((TextView) list.getChildAt(0).findViewById(R.id.bookName)).getText().toString());
		String etc = ((TextView) list.getChildAt(0).findViewById(R.id.etcInfo)).getText().toString();
		// The text itself is passed as the failure message, so a mismatch prints what the row
		// actually showed.
		assertTrue(etc, etc.contains("Fiction\nJPY:1870  2019-06-14\n"));

		// Picking a row saves the book at once: the screen is then cancelled, yet its result still
		// carries one saved id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		jancode.findViewById(R.id.btn_jancode_search_cancel).performClick();
		assertTrue(jancode.isFinishing());
		Intent result = shadowOf(jancode).getResultIntent();
		ArrayList<Long> savedIds = (ArrayList<Long>) result.getSerializableExtra("saved_ids");
		assertEquals(1, savedIds.size());
		// Robolectric does not deliver activity results, so the result is handed back to main by
		// hand.
		shadowOf(main).receiveResult(request, shadowOf(jancode).getResultCode(), result);
		idle();

		LibraryItem saved = findInList(main, "海辺の図書館");
		assertEquals(savedIds.get(0).longValue(), saved.getId());
		// The book lands in whatever folder main was showing when the search started, and it has a
		// cover.
		assertEquals(main.folderAdapter.getParentId(), saved.getParentId());
		assertTrue(saved.getBookInfo().cover != null);
	}

	@Test
	public void codeAlreadyInLibraryOffersDeleteAfterConfirming() throws Exception {
		// Inserting a book with the same code first makes the search result start out checked.
		insertBook(main, "はじめてのJava入門", "高橋　健一", "9784872153422");
		search("9784872153422");
		waitFor(() -> jancode.resultAdapter.getCount() == 1);
		assertTrue(((SearchResult) jancode.resultAdapter.getItem(0)).isChecked());

		// Picks the second entry of the dialog shown for an owned book, then confirms with the
		// positive button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A result of 0 means no stored book with this code remains, so the row also turns
		// unchecked.
		assertEquals(0L, main.dbHelper.bookTable.findDuplicateIsbn("9784872153422", -1L));
		assertFalse(((SearchResult) jancode.resultAdapter.getItem(0)).isChecked());
	}

	@Test
	public void unknownCodeSaysNotFound() throws Exception {
		// The stub does not know this code, so the screen shows the err_isbn_server toast and
		// lists nothing.
		search("9784000000019");
		waitFor(() -> jancode.getString(R.string.err_isbn_server).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, jancode.resultAdapter.getCount());
	}
}
