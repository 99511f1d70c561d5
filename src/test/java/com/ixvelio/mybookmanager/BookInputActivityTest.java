/*
 * Drives BookInputActivity the way a user reaches it from MainActivity. A test starts the home
 * screen, enters a folder, and triggers an action that starts the editor for result. It then
 * builds the editor from that exact intent with openEditor and hands the editor's result back with
 * returnTo. Book lookups go to a GoogleBooksStubServer on a fixed port, held in a static field,
 * started lazily before each test and stopped after the class; BarcodeTest uses the same stub and
 * helpers. Data is seeded through a separate BookDatabaseHelper, and asynchronous results are
 * awaited by idling the main looper in waitUntil.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import googlebooks.stub.GoogleBooksStubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 本の登録・編集画面（BookInputActivity）を、ホーム画面から利用者と同じ手順で操作する。
 * 書誌検索は Google Books の代替サーバー（stubs/googlebooks）に対して行う。
 */
@RunWith(RobolectricTestRunner.class)
public class BookInputActivityTest {

	/**
	 * Static so that one server serves every test in the class and BarcodeTest can reach it.
	 */
	static GoogleBooksStubServer stub;

	/** 代替サーバーを googleBooksUrl のポートで起動する（他のテスト実行がポートを使用中なら空くまで待つ）。 */
	static void startStub() throws Exception {
		// Already running: nothing to do, which keeps repeated setUp calls cheap.
		if (stub != null) return;
		// Another run may hold the port; bind failures are retried every 500 ms until this
		// 180-second deadline, then the BindException is rethrown.
		long end = System.currentTimeMillis() + 180_000;
		while (true) {
			try {
				stub = new GoogleBooksStubServer(GoogleBooksStubServer.DEFAULT_PORT).start();
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(500);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		startStub();
	}

	@AfterClass
	public static void stopStub() {
		if (stub != null) stub.stop();
		// Cleared so the next class's startStub starts a new server.
		stub = null;
	}

	//// helpers shared with BarcodeTest ////////////////////////////////////////

	static String str(int id) {
		// Strings come from the app's resources, so assertions compare exactly what the app
		// displays.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static String today() {
		Calendar c = Calendar.getInstance();
		// Locale.ROOT keeps the digits ASCII; Calendar months are zero-based, hence the +1.
		return String.format(Locale.ROOT, "%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	static long seedFolder(String name) {
		// Inserted at the root (-1L) before MainActivity is built, so the activity's first list
		// load includes the folder.
		return new BookDatabaseHelper(RuntimeEnvironment.getApplication()).folderTable.insertFolder(-1L, name);
	}

	static long seedBook(long folderId, String title, String isbn, String inmode, String category) {
		SQLiteDatabase db = new BookDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("parent_id", folderId);
		cv.put("title", title);
		cv.put("isbn", isbn);
		cv.put("inmode", inmode);
		cv.put("category", category);
		// An empty img means the book has no cover.
		cv.put("img", "");
		long id = db.insert(BookTable.bookTableName, null, cv);
		// Closes this helper's own connection; the activity opens its own.
		db.close();
		return id;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loader の結果はバックグラウンドスレッドの終了後にメインスレッドへ届く。 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 seconds; each round idles the looper so posted
		// results arrive. The final assert fails with "timed out" if the condition never held.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** ホーム画面を起動し、名前の一覧行をタップしてそのフォルダに入る。 */
	static MainActivity startMainIn(String folderName) {
		// setup() runs the activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// tapRow fails if no root item has this name.
		tapRow(main, folderName);
		return main;
	}

	static int rowOf(MainActivity main, String name) {
		ArrayList items = main.folderAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			// The first item with the name wins, so tests use unique titles.
			if (((LibraryItem) items.get(i)).getName().equals(name)) return i;
		}
		return -1;
	}

	static LibraryItem row(MainActivity main, String name) {
		int i = rowOf(main, name);
		// null when absent, which tests use to prove a row was removed.
		return i < 0 ? null : (LibraryItem) main.folderAdapter.getItems().get(i);
	}

	static void tapRow(MainActivity main, String name) {
		int pos = rowOf(main, name);
		assertTrue(name, pos >= 0);
		ListView list = main.findViewById(R.id.folderView);
		// Clicks by position with the adapter's id, the same path a tap takes; no row view is
		// needed.
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** 直前にホーム画面が開いた本の画面を、その Intent で起動する。 */
	static BookInputActivity openEditor(MainActivity main, IntentForResult request) {
		// The request must target the editor class before the editor is built from it.
		assertEquals(BookInputActivity.class.getName(), request.intent.getComponent().getClassName());
		// The editor is built with the home screen's own intent, so extras such as id and
		// parent_id reach it unchanged.
		return Robolectric.buildActivity(BookInputActivity.class, request.intent).setup().get();
	}

	/** 閉じた画面の結果をホーム画面に返す。 */
	static void returnTo(Activity host, Activity child, IntentForResult request) {
		// The editor must have finished itself; its result code and intent are replayed into the
		// home screen's result handler.
		assertTrue(child.isFinishing());
		shadowOf(host).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly without key events.
	 */
	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static Bitmap shownCover(Activity a) {
		// Assumes the image view holds a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.book_image)).getDrawable()).getBitmap();
	}

	static IntentForResult next(Activity a) {
		// Removes the request from the queue, so consecutive calls see consecutive launches.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(r);
		return r;
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> list = new ArrayList<String>();
		for (CharSequence s : shadowOf(dialog).getItems()) list.add(s.toString());
		return list;
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap compressed to PNG, so the content resolver serves real image bytes.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 画像変更ダイアログで項目を選び、開かれた画像取得アプリの Intent を返す。 */
	private static IntentForResult chooseImageSource(BookInputActivity ed, int which) {
		click(ed, R.id.btn_book_img_change);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Camera is item 0 and gallery item 1; tests pass these indexes as which.
		assertEquals(Arrays.asList(str(R.string.imgchange_camera), str(R.string.imgchange_gallery)), items(dialog));
		shadowOf(dialog).clickOnItem(which);
		return next(ed);
	}

	private static IntentForResult newBookEditor(MainActivity main) {
		// The plus button starts the editor with id -1L, as the first test asserts.
		main.findViewById(R.id.btn_u_book_plus).performClick();
		return next(main);
	}

	//// 1. new book ////////////////////////////////////////////////////////////

	@Test
	public void newBook_startsWithDefaults_savedIntoFolderWithCover() {
		// The new-book editor prefills the acquisition mode from this preference.
		prefs().edit().putString("ini_value_inmode", "購入").commit();
		long folder = seedFolder("小説");
		MainActivity main = startMainIn("小説");

		IntentForResult req = newBookEditor(main);
		assertEquals(-1L, req.intent.getLongExtra("id", 0));
		BookInputActivity ed = openEditor(main, req);
		assertEquals("購入", text(ed, R.id.txt_book_inmode));
		assertEquals(today(), text(ed, R.id.txt_book_buy_date));
		assertEquals("", text(ed, R.id.txt_book_readed_date));
		// The folder path shows the folder name after a slash; the delete button is hidden for a
		// book not yet saved.
		assertEquals("/小説", text(ed, R.id.book_folder_path));
		assertEquals(View.GONE, ed.findViewById(R.id.btn_book_delete).getVisibility());

		type(ed, R.id.txt_book_title, "潮騒の町");
		type(ed, R.id.txt_book_author, "山田　花子");
		IntentForResult pick = chooseImageSource(ed, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Registered so that the editor's read of this uri returns the PNG bytes.
		shadowOf(ed.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(60, 90)));
		shadowOf(ed).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		click(ed, R.id.btn_book_save);

		returnTo(main, ed, req);
		assertEquals(str(R.string.msg_book_saved), ShadowToast.getTextOfLatestToast());
		LibraryItem book = row(main, "潮騒の町");
		assertNotNull(book);
		assertEquals(folder, book.getParentId());
		assertEquals("山田　花子", book.getBookInfo().author);
		assertEquals("購入", book.getBookInfo().inmode);
		assertEquals(today(), book.getBookInfo().bdate);
		// The picked 60×90 image keeps its height of 90 in the list.
		assertEquals(90, book.getBookInfo().cover.getHeight());
	}

	//// 2. edit ////////////////////////////////////////////////////////////////

	@Test
	public void editBook_listShowsChange() {
		long folder = seedFolder("小説");
		long id = seedBook(folder, "旧タイトル", "9784872153415", "", "");
		MainActivity main = startMainIn("小説");

		tapRow(main, "旧タイトル");
		IntentForResult req = next(main);
		// Tapping a book row opens the editor with that book's id.
		assertEquals(id, req.intent.getLongExtra("id", 0));
		BookInputActivity ed = openEditor(main, req);
		assertEquals("9784872153415", text(ed, R.id.txt_book_isbn));
		assertEquals(View.VISIBLE, ed.findViewById(R.id.btn_book_delete).getVisibility());
		type(ed, R.id.txt_book_title, "新タイトル");
		click(ed, R.id.btn_book_save);

		returnTo(main, ed, req);
		assertNull(row(main, "旧タイトル"));
		// The row keeps its id after the rename, so saving updated the row in place.
		assertEquals(id, row(main, "新タイトル").getId());
		ListView list = main.findViewById(R.id.folderView);
		// Renders the row view to check the title actually shown in the list.
		View rowView = main.folderAdapter.getView(rowOf(main, "新タイトル"), null, list);
		assertEquals("新タイトル", ((TextView) rowView.findViewById(R.id.bookName)).getText().toString());
	}

	@Test
	public void saveWithIsbnOfAnotherBook_isRefusedAndEditorStays() {
		long folder = seedFolder("小説");
		seedBook(folder, "先の本", "9784872153415", "", "");
		seedBook(folder, "後の本", "9784872153422", "", "");
		MainActivity main = startMainIn("小説");

		tapRow(main, "後の本");
		BookInputActivity ed = openEditor(main, next(main));
		// Gives this book the ISBN already used by the other book.
		type(ed, R.id.txt_book_isbn, "9784872153415");
		click(ed, R.id.btn_book_save);

		assertEquals(str(R.string.err_isbn_existed), ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());
		// The refused save leaves the stored ISBN unchanged.
		assertEquals("9784872153422", main.dbHelper.bookTable.getColumnValue(row(main, "後の本").getId(), "isbn"));
	}

	//// 3. delete / cancel ////////////////////////////////////////////////////

	@Test
	public void deleteAfterConfirming_andCancel() {
		long folder = seedFolder("小説");
		seedBook(folder, "消す本", "", "", "");
		MainActivity main = startMainIn("小説");

		tapRow(main, "消す本");
		IntentForResult req = next(main);
		BookInputActivity ed = openEditor(main, req);
		click(ed, R.id.btn_book_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message starts with the title in square brackets.
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("[消す本]"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting finishes with result code 2, which the home screen answers with the deleted
		// toast.
		assertEquals(2, shadowOf(ed).getResultCode());
		returnTo(main, ed, req);
		assertEquals(str(R.string.msg_book_deleted), ShadowToast.getTextOfLatestToast());
		assertNull(row(main, "消す本"));

		req = newBookEditor(main);
		ed = openEditor(main, req);
		type(ed, R.id.txt_book_title, "登録しない本");
		click(ed, R.id.btn_book_cancel);
		// Cancel finishes with -1, and the home screen answers with the cancel toast without
		// adding a row.
		assertEquals(-1, shadowOf(ed).getResultCode());
		returnTo(main, ed, req);
		assertEquals(str(R.string.msg_book_save_cancel), ShadowToast.getTextOfLatestToast());
		assertNull(row(main, "登録しない本"));
		// Zero rows shows both the delete and the cancelled new book left nothing behind.
		assertEquals(Integer.valueOf(0), main.dbHelper.bookTable.countBooks());
	}

	//// 4. dates ///////////////////////////////////////////////////////////////

	private static DatePickerDialog openDatePicker(BookInputActivity ed, int buttonId) {
		click(ed, buttonId);
		// Tapping a date field opens a DatePickerDialog, fetched as the latest dialog.
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	@Test
	public void datePickers_setAndClearPurchaseAndReadDates() {
		seedFolder("小説");
		MainActivity main = startMainIn("小説");
		IntentForResult req = newBookEditor(main);
		BookInputActivity ed = openEditor(main, req);
		type(ed, R.id.txt_book_title, "日付の本");

		DatePickerDialog buy = openDatePicker(ed, R.id.txt_book_buy_date);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), buy.getDatePicker().getYear());
		// Month 4 is zero-based and shows as 05; reopening the picker starts from the stored
		// value, and the neutral button clears the field.
		buy.updateDate(2023, 4, 9);
		press(buy, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2023/05/09", text(ed, R.id.txt_book_buy_date));
		buy = openDatePicker(ed, R.id.txt_book_buy_date);
		assertEquals(4, buy.getDatePicker().getMonth());
		assertEquals(9, buy.getDatePicker().getDayOfMonth());
		press(buy, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("", text(ed, R.id.txt_book_buy_date));

		DatePickerDialog read = openDatePicker(ed, R.id.txt_book_readed_date);
		read.updateDate(2024, 0, 31);
		press(read, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2024/01/31", text(ed, R.id.txt_book_readed_date));
		press(openDatePicker(ed, R.id.txt_book_readed_date), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("", text(ed, R.id.txt_book_readed_date));
		read = openDatePicker(ed, R.id.txt_book_readed_date);
		read.updateDate(2024, 1, 1);
		press(read, DialogInterface.BUTTON_POSITIVE);

		click(ed, R.id.btn_book_save);
		returnTo(main, ed, req);
		long id = row(main, "日付の本").getId();
		// The cleared purchase date is saved as an empty string; the read date with month index 1
		// is saved with month 02.
		assertEquals("", main.dbHelper.bookTable.getColumnValue(id, "bdate"));
		assertEquals("2024/02/01", main.dbHelper.bookTable.getColumnValue(id, "edate"));
	}

	//// 5. pickers ////////////////////////////////////////////////////////////

	/** XML の onClick を持つ「選択」ボタン（入力欄の隣）を押す。 */
	private static AlertDialog pressSelect(BookInputActivity ed, int fieldId) {
		// The select button is the second child of the field's parent row, so this depends on that
		// layout order.
		ViewGroup line = (ViewGroup) ed.findViewById(fieldId).getParent();
		line.getChildAt(1).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void inmodeAndCategoryPickers_listMastersAndValuesInUse() {
		long folder = seedFolder("小説");
		seedBook(folder, "借りた本", "", "友人から", "旅行");
		seedBook(folder, "買った本", "", "購入", "小説");
		MainActivity main = startMainIn("小説");
		BookInputActivity ed = openEditor(main, newBookEditor(main));

		AlertDialog modes = pressSelect(ed, R.id.txt_book_inmode);
		// The list is the master items followed by values in use that are not masters; the seeded
		// 購入 is already a master and is not repeated.
		List<String> expected = new ArrayList<String>(Arrays.asList(ed.getResources().getStringArray(R.array.inmode_items)));
		expected.add("友人から");
		assertEquals(expected, items(modes));
		shadowOf(modes).clickOnItem(expected.indexOf("友人から"));
		assertEquals("友人から", text(ed, R.id.txt_book_inmode));

		AlertDialog categories = pressSelect(ed, R.id.txt_book_category);
		List<String> shown = items(categories);
		// Order is not checked here, only that the masters plus the extra value appear once each:
		// same size and all contained.
		List<String> all = new ArrayList<String>(Arrays.asList(ed.getResources().getStringArray(R.array.category_items)));
		all.add("旅行");
		assertEquals(all.size(), shown.size());
		assertTrue(shown.containsAll(all));
		shadowOf(categories).clickOnItem(shown.indexOf("旅行"));
		assertEquals("旅行", text(ed, R.id.txt_book_category));
	}

	//// 6. cover image ////////////////////////////////////////////////////////

	@Test
	public void cameraCover_scaledShownEnlargedSavedAsPngAndReloaded() {
		long folder = seedFolder("小説");
		long id = seedBook(folder, "表紙の本", "", "", "");
		MainActivity main = startMainIn("小説");
		tapRow(main, "表紙の本");
		IntentForResult req = next(main);
		BookInputActivity ed = openEditor(main, req);

		IntentForResult shot = chooseImageSource(ed, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// A 300×450 photo arrives in the "data" extra. With the long side set to 128, height 450
		// becomes 128 and width 300 × 128 / 450 ≈ 85.3, truncated to 85.
		Bitmap photo = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
		shadowOf(ed).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// ini_value_image_size "1"（初期値）: 長辺128
		Bitmap shown = shownCover(ed);
		assertEquals(128, shown.getHeight());
		assertEquals(85, shown.getWidth());

		ed.findViewById(R.id.book_image).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		// Tapping the cover opens a preview as wide as the screen.
		assertEquals(ed.getResources().getDisplayMetrics().widthPixels, preview.getWindow().getAttributes().width);

		click(ed, R.id.btn_book_save);
		returnTo(main, ed, req);
		SQLiteDatabase db = main.dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT img FROM dat_book WHERE _id=?", new String[]{String.valueOf(id)});
		assertTrue(c.moveToNext());
		byte[] img = c.getBlob(0);
		c.close();
		db.close();
		// The stored cover starts with the PNG signature, so it is saved as PNG whatever the
		// source.
		assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(img, 4));
		assertEquals(128, row(main, "表紙の本").getBookInfo().cover.getHeight());

		tapRow(main, "表紙の本");
		BookInputActivity again = openEditor(main, next(main));
		// Reopening shows the stored 85×128 image, not a rescaled one.
		assertEquals(85, shownCover(again).getWidth());
		assertEquals(128, shownCover(again).getHeight());
	}

	/** 画像として読めないファイルは実機同様 decodeStream が null を返す（ネイティブ描画モード）。 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unreadablePickedImage_showsErrorAndKeepsCover() {
		seedFolder("小説");
		MainActivity main = startMainIn("小説");
		BookInputActivity ed = openEditor(main, newBookEditor(main));
		Bitmap before = shownCover(ed);

		IntentForResult pick = chooseImageSource(ed, 1);
		Uri uri = Uri.parse("content://media/external/file/9");
		// Bytes that cannot decode as an image.
		shadowOf(ed.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("not an image".getBytes()));
		shadowOf(ed).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		assertEquals(str(R.string.err_imgchange), ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());
		// The very same Bitmap object is still shown, so the cover was left untouched.
		assertTrue(before == shownCover(ed));
	}

	//// 7. ISBN lookup ////////////////////////////////////////////////////////

	static void lookUp(BookInputActivity ed, String isbn) throws InterruptedException {
		// Lookups finish on a background thread; the tests expect each to end with a new toast, so
		// the count taken before typing marks the end.
		int toasts = ShadowToast.shownToastCount();
		type(ed, R.id.txt_book_isbn, isbn);
		click(ed, R.id.btn_book_isbn);
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void isbnLookup_fillsEveryFieldAndCover_andOpensPreview() throws Exception {
		seedFolder("小説");
		MainActivity main = startMainIn("小説");
		BookInputActivity ed = openEditor(main, newBookEditor(main));
		Bitmap placeholder = shownCover(ed);
		// The shop button stays hidden until a lookup supplies a preview link.
		assertEquals(View.GONE, ed.findViewById(R.id.btn_book_shop).getVisibility());

		lookUp(ed, "9784872153415");

		assertEquals(str(R.string.msg_isbn_complete), ShadowToast.getTextOfLatestToast());
		assertEquals("海辺の図書館", text(ed, R.id.txt_book_title));
		assertEquals("夏の終わりに", text(ed, R.id.txt_book_subtitle));
		assertEquals("9784872153415", text(ed, R.id.txt_book_isbn));
		assertEquals("佐藤　美咲", text(ed, R.id.txt_book_author));
		assertEquals("青葉書房", text(ed, R.id.txt_book_publisher));
		assertEquals("Fiction", text(ed, R.id.txt_book_category));
		assertEquals("2019-06-14", text(ed, R.id.txt_book_published_date));
		assertEquals("JPY", text(ed, R.id.txt_book_currency_code));
		assertEquals("1870", text(ed, R.id.txt_book_price));
		assertEquals("352", text(ed, R.id.txt_book_page_count));
		assertEquals("ja", text(ed, R.id.txt_book_language));
		String preview = text(ed, R.id.txt_book_preview);
		// The preview link points at the stub's base URL with the volume id.
		assertTrue(preview, preview.startsWith(stub.getBaseUrl() + "/books?id=aB3kQmVxR2cC"));
		// The placeholder is replaced by the downloaded cover.
		assertNotSame(placeholder, shownCover(ed));

		assertEquals(View.VISIBLE, ed.findViewById(R.id.btn_book_shop).getVisibility());
		click(ed, R.id.btn_book_shop);
		// The shop button opens the preview link with ACTION_VIEW.
		Intent view = shadowOf(ed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(preview, view.getDataString());
	}

	@Test
	public void isbnLookup_rejectsShortInputAndReportsUnknownIsbn() throws Exception {
		seedFolder("小説");
		MainActivity main = startMainIn("小説");
		BookInputActivity ed = openEditor(main, newBookEditor(main));
		type(ed, R.id.txt_book_title, "手入力の題名");

		// An eight-character ISBN is rejected locally: an error toast, and no dialog of any kind.
		type(ed, R.id.txt_book_isbn, "97848721");
		click(ed, R.id.btn_book_isbn);
		assertEquals(str(R.string.err_isbn_input), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// An ISBN the stub does not know gives the server error and keeps the typed title.
		lookUp(ed, "9780000000002");
		assertEquals(str(R.string.err_isbn_server), ShadowToast.getTextOfLatestToast());
		assertEquals("手入力の題名", text(ed, R.id.txt_book_title));
	}

	@Test
	public void volumeIdLookup_usesSelfLink_unknownIdKeepsFields() throws Exception {
		seedFolder("小説");
		MainActivity main = startMainIn("小説");
		BookInputActivity ed = openEditor(main, newBookEditor(main));
		type(ed, R.id.txt_book_title, "手入力の題名");

		// Twelve non-numeric characters are looked up as a volume id; an unknown id leaves the
		// fields alone.
		lookUp(ed, "zzzzzzzzzzzz");
		assertEquals(str(R.string.err_isbn_server), ShadowToast.getTextOfLatestToast());
		assertEquals("手入力の題名", text(ed, R.id.txt_book_title));

		lookUp(ed, "Tc6wNj1pXa5J");
		assertEquals(str(R.string.msg_isbn_complete), ShadowToast.getTextOfLatestToast());
		assertEquals("経済学のやさしい教科書", text(ed, R.id.txt_book_title));
		// A known volume id fills the ISBN from the volume data as well as the title.
		assertEquals("9784908770340", text(ed, R.id.txt_book_isbn));
	}
}
