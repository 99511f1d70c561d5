/*
 * Tests the home screen barcode button from the help dialog through the external scanner to saving
 * a book. The test plays the scanner by answering the started intent with a SCAN_RESULT extra, and
 * the app then fetches the book data from the stub server that BookInputActivityTest owns. The
 * barcode_repeat_mode preference decides what follows a known ISBN: "1" opens the editor filled
 * in, "0" saves directly into the current folder and relaunches the scanner. An ISBN already in
 * the library instead offers update, delete or ignore. Most helpers, and the stub's lifetime, are
 * shared statically with BookInputActivityTest.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.ixvelio.mybookmanager.BookInputActivityTest.idle;
import static com.ixvelio.mybookmanager.BookInputActivityTest.next;
import static com.ixvelio.mybookmanager.BookInputActivityTest.openEditor;
import static com.ixvelio.mybookmanager.BookInputActivityTest.prefs;
import static com.ixvelio.mybookmanager.BookInputActivityTest.returnTo;
import static com.ixvelio.mybookmanager.BookInputActivityTest.row;
import static com.ixvelio.mybookmanager.BookInputActivityTest.seedBook;
import static com.ixvelio.mybookmanager.BookInputActivityTest.seedFolder;
import static com.ixvelio.mybookmanager.BookInputActivityTest.startMainIn;
import static com.ixvelio.mybookmanager.BookInputActivityTest.str;
import static com.ixvelio.mybookmanager.BookInputActivityTest.text;
import static com.ixvelio.mybookmanager.BookInputActivityTest.today;
import static com.ixvelio.mybookmanager.BookInputActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ホーム画面のバーコード登録（btn_u_barcode）。スキャナーアプリの応答（SCAN_RESULT）はテストが返し、
 * 書誌は Google Books の代替サーバーから取得する。
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

	/**
	 * The scanner intent must carry this action.
	 */
	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	@Before
	public void setUp() throws Exception {
		// Returns at once if the stub is already running, so only the first test starts it.
		BookInputActivityTest.startStub();
	}

	@AfterClass
	public static void stopStub() {
		// Stopped per class so the port is free for another class's startStub waiting on it.
		BookInputActivityTest.stopStub();
	}

	/** スキャナーアプリが起動されたことを確かめ、その Intent を返す。 */
	private static IntentForResult scanStarted(Activity main) {
		// next fails if nothing was started, and it removes the request from the queue, so each
		// call checks a new launch.
		IntentForResult scan = next(main);
		assertEquals(SCAN, scan.intent.getAction());
		assertEquals("com.google.zxing.client.android", scan.intent.getPackage());
		assertEquals(2, scan.requestCode);
		return scan;
	}

	/** 説明ダイアログを「次回から表示しない」で閉じてスキャンを始める。 */
	private static IntentForResult startScan(MainActivity main) {
		main.findViewById(R.id.btn_u_barcode).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is "do not show next time"; the choice persists, so later presses go
		// straight to the scanner.
		help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return scanStarted(main);
	}

	/** スキャナーアプリとして読み取ったコードを返す。 */
	private static void answer(MainActivity main, IntentForResult scan, String code) {
		// Answers as a scanner would: RESULT_OK with the code under SCAN_RESULT. Idling lets the
		// result handling run.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		idle();
	}

	@Test
	public void firstScanShowsDescription_thenScannerIsAsked() {
		seedFolder("小説");
		MainActivity main = startMainIn("小説");

		main.findViewById(R.id.btn_u_barcode).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.lbl_barcode_title), shadowOf(help).getTitle().toString());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		scanStarted(main);

		// 「読み取り開始」では説明は次回も出る。「次回から表示しない」の後は直接スキャナーへ。
		main.findViewById(R.id.btn_u_barcode).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog is shown, so the positive button did not turn the help off.
		assertTrue(again != help && again.isShowing());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		scanStarted(main);
		main.findViewById(R.id.btn_u_barcode).performClick();
		// The latest dialog is still the old one, so no help was created on this press, yet the
		// scanner was started.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		scanStarted(main);
	}

	@Test
	public void repeatModeOne_opensEditorFilledIn() throws Exception {
		// Mode "1" plus a default acquisition mode that the filled-in editor should show.
		prefs().edit().putString("barcode_repeat_mode", "1").putString("ini_value_inmode", "購入").commit();
		long folder = seedFolder("小説");
		MainActivity main = startMainIn("小説");

		answer(main, startScan(main), "9784872153415");
		// The lookup runs off the main thread, so the editor request appears only after it
		// finishes.
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		IntentForResult req = next(main);
		// The barcode path uses -3L as the id extra, unlike the -1L the plus button sends, and the
		// current folder as parent_id.
		assertEquals(-3L, req.intent.getLongExtra("id", 0));
		assertEquals(folder, req.intent.getLongExtra("parent_id", 0));
		BookInputActivity ed = openEditor(main, req);
		assertEquals("海辺の図書館", text(ed, R.id.txt_book_title));
		assertEquals("佐藤　美咲", text(ed, R.id.txt_book_author));
		assertEquals("購入", text(ed, R.id.txt_book_inmode));
		// The purchase date defaults to today's date in the app's slash format.
		assertEquals(today(), text(ed, R.id.txt_book_buy_date));

		ed.findViewById(R.id.btn_book_save).performClick();
		// After the save the list is refreshed; the book carries the scanned ISBN and a cover
		// downloaded from the stub.
		returnTo(main, ed, req);
		LibraryItem book = row(main, "海辺の図書館");
		assertEquals("9784872153415", book.getBookInfo().isbn);
		assertNotNull(book.getBookInfo().cover);
	}

	@Test
	public void repeatModeZero_savesIntoFolderAndScansAgain() throws Exception {
		prefs().edit().putString("barcode_repeat_mode", "0").putString("ini_value_inmode", "購入").commit();
		long folder = seedFolder("小説");
		MainActivity main = startMainIn("小説");

		answer(main, startScan(main), "9784872153415");
		// No editor opens in mode "0", so the test waits until the book shows up in the list.
		waitUntil(() -> row(main, "海辺の図書館") != null);
		assertEquals(str(R.string.msg_barcode_saved_list), ShadowToast.getTextOfLatestToast());
		LibraryItem book = row(main, "海辺の図書館");
		assertEquals(folder, book.getParentId());
		assertEquals("購入", book.getBookInfo().inmode);
		assertEquals(today(), book.getBookInfo().bdate);
		assertNotNull(book.getBookInfo().cover);
		// After saving, the scanner is launched again without another button press.
		scanStarted(main);
	}

	@Test
	public void registeredBook_offersUpdateDeleteIgnore() throws Exception {
		prefs().edit().putString("barcode_repeat_mode", "0").commit();
		long folder = seedFolder("小説");
		// Same ISBN as the code scanned below, so the scan hits an existing book.
		long id = seedBook(folder, "海辺の図書館", "9784872153415", "", "");
		MainActivity main = startMainIn("小説");

		answer(main, startScan(main), "9784872153415");
		// lastIsbnBookId is set to the matching book once the scan result is checked against the
		// library.
		waitUntil(() -> main.lastIsbnBookId == id);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(choice).getItems();
		assertEquals(Arrays.asList(str(R.string.book_exist_update), str(R.string.book_exist_delete), str(R.string.book_exist_ignore)),
				Arrays.asList(items[0].toString(), items[1].toString(), items[2].toString()));
		shadowOf(choice).clickOnItem(0);
		IntentForResult editor = next(main);
		// "Update" opens the editor on the existing book's id.
		assertEquals(id, editor.intent.getLongExtra("id", 0));

		// The help dialog was turned off by startScan earlier in this test, so the button goes
		// straight to the scanner.
		answer(main, startScanDirect(main), "9784872153415");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != choice);
		// Index 2 is "ignore": the scanner restarts and the count stays at one, so nothing was
		// added or removed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		scanStarted(main);
		assertEquals(Integer.valueOf(1), main.dbHelper.bookTable.countBooks());
	}

	/** 説明を表示しない設定の後のスキャン開始。 */
	private static IntentForResult startScanDirect(MainActivity main) {
		main.findViewById(R.id.btn_u_barcode).performClick();
		return scanStarted(main);
	}

	@Test
	public void unknownIsbn_showsBarcodeError_thenScansAgain() throws Exception {
		prefs().edit().putString("barcode_repeat_mode", "0").commit();
		seedFolder("小説");
		MainActivity main = startMainIn("小説");

		// An ISBN the stub does not know.
		answer(main, startScan(main), "9780000000002");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.lbl_barcode_title), shadowOf(error).getTitle().toString());
		// The message is the first child of the dialog's custom view, not a plain message.
		assertEquals(str(R.string.lay_msg_barcode_error), ((TextView) ((ViewGroup) shadowOf(error).getView()).getChildAt(0)).getText().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		scanStarted(main);
		// An unknown code leaves the library empty.
		assertEquals(Integer.valueOf(0), main.dbHelper.bookTable.countBooks());
	}

	@Test
	public void wrongLengthCode_isToasted_cancelledScanDoesNothing() {
		prefs().edit().putString("barcode_repeat_mode", "0").commit();
		seedFolder("小説");
		MainActivity main = startMainIn("小説");

		// An eight-digit code is rejected before any lookup; the toast puts the length between two
		// message parts.
		answer(main, startScan(main), "12345678");
		assertEquals(str(R.string.err_barcode_length_01) + "8" + str(R.string.err_barcode_length_02), ShadowToast.getTextOfLatestToast());
		// The scanner is relaunched after a wrong-length code.
		IntentForResult scan = scanStarted(main);

		int toasts = ShadowToast.shownToastCount();
		// A cancelled scan comes with no data intent at all.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// Cancelling shows no toast, starts nothing, saves nothing and leaves the home screen
		// open.
		assertTrue(main.dbHelper.bookTable.countBooks() == 0 && !main.isFinishing());
	}
}
