/*
 * Robolectric tests that use the bookshelf main screen as a user would: making and browsing
 * folders, book rows, the per-row menu, multi-select deletion, cut and paste, theme colours, the
 * about and help screens, and dialogs shown at start-up. Each test builds a fresh MainActivity.
 * The helpers click views, drive the most recent AlertDialog, and write book rows straight into
 * the database. After each UI action, idle (shared from BookInputActivityTest) runs pending
 * main-thread work, and waitFor polls for work that finishes in the background.
 */
package com.ixvelio.mybookmanager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import ad.banner.sdk.view.BannerAdView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ixvelio.mybookmanager.BookInputActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (bookshelf) jobs, run as a user would from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so a test can pause, stop and destroy the activity and then start a new one.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** Lets background tasks end and their results reach the main thread. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The cap is 500 polls of 10 ms each, about 5 seconds; idling between polls lets results
		// posted to the main thread run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Checked once more after the loop, so a timeout fails the test instead of passing
		// silently.
		assertTrue(done.getAsBoolean());
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private AlertDialog latestDialog() {
		// Returns whatever dialog was shown last, from any code, and assumes it is an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void createFolder(String name) {
		click(R.id.btn_u_folder_plus);
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Writes a book row directly with a fixed ISBN, mode, date and an encoded 8x10 cover, and
	 * returns the new row id. The adapter is not told, so callers reload it or trigger a refresh
	 * before they read rows.
	 */
	private long insertBook(long parentId, String title, String author) {
		ContentValues cv = new ContentValues();
		cv.put("parent_id", parentId);
		cv.put("title", title);
		cv.put("author", author);
		cv.put("isbn", "9784000000001");
		cv.put("inmode", "購入");
		cv.put("bdate", "2026/01/02");
		cv.put("img", new ImageEncoder().encode(Bitmap.createBitmap(8, 10, Bitmap.Config.ARGB_8888)));
		return activity.dbHelper.getWritableDatabase().insert(BookTable.bookTableName, null, cv);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.folderView);
	}

	private LibraryItem row(int position) {
		return (LibraryItem) activity.folderAdapter.getItem(position);
	}

	private void tapRow(int position) {
		// The view is null and the position doubles as the item id.
		list().performItemClick(null, position, position);
		idle();
	}

	/**
	 * A throwaway View tagged with the row's item is passed to the handler in place of the row's
	 * detail button, and then the menu entry at the given index is clicked.
	 */
	private void openRowMenu(int position, int entry) {
		View button = new View(activity);
		button.setTag(row(position));
		activity.detailOnClickHandler(button);
		shadowOf(latestDialog()).clickOnItem(entry);
		idle();
	}

	@Test
	public void startShowsTheRootWithThemeBannerAndSeededModes() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lbl_folder_null).getVisibility());
		// At the root the path bar holds a single button.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.buttons_folder_path)).getChildCount());
		assertTrue(((LinearLayout) activity.findViewById(R.id.lay_adv)).getChildAt(0) instanceof BannerAdView);
		int cream = activity.getResources().getColor(R.color.main_back);
		assertEquals(cream, ((ColorDrawable) activity.findViewById(R.id.container_main).getBackground()).getColor());
		List<String> seeded = Arrays.asList(activity.getResources().getStringArray(R.array.inmode_items));
		// The mode table is seeded from R.array.inmode_items in the same order.
		assertEquals(seeded, activity.dbHelper.inmodeTable.listInmodeNames());
	}

	@Test
	public void createFolderFromToolbarAndRefuseEmptyName() {
		createFolder("小説");
		// A name of only spaces is refused, so only one folder row exists.
		createFolder("  ");
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("小説", row(0).getName());
		assertEquals(View.GONE, activity.findViewById(R.id.lbl_folder_null).getVisibility());
	}

	@Test
	public void browseFoldersPathBarHistoryAndBackKey() {
		createFolder("A");
		tapRow(0);
		// Once inside folder A the adapter's parent id is A's id; the root is -1.
		long folderA = activity.folderAdapter.getParentId();
		insertBook(folderA, "本1", "著者");
		createFolder("B");
		// The path bar shows the root plus A, which makes 2 buttons.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.buttons_folder_path)).getChildCount());

		click(R.id.btn_u_up);
		assertEquals(-1, activity.folderAdapter.getParentId());
		// Built through the adapter's getView, so the row does not need to be laid out in the
		// ListView.
		View folderRow = list().getAdapter().getView(0, null, list());
		assertTrue(((TextView) folderRow.findViewById(R.id.includeFile)).getText().toString().startsWith("1 "));

		// prev and next walk the browsing history: prev returns to A and next returns to the root.
		click(R.id.btn_u_prev);
		assertEquals(folderA, activity.folderAdapter.getParentId());
		click(R.id.btn_u_next);
		assertEquals(-1, activity.folderAdapter.getParentId());
		tapRow(0);
		click(R.id.btn_u_home);
		assertEquals(-1, activity.folderAdapter.getParentId());

		// Back goes to the previous folder in the history rather than closing, and returns true
		// while it does so.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(folderA, activity.folderAdapter.getParentId());
		// The press that finishes the activity returns false and ends the loop; the cap of 10
		// keeps a broken history from looping forever.
		for (int i = 0; i < 10 && activity.onKeyDown(KeyEvent.KEYCODE_BACK, null); i++) {
			assertFalse(activity.isFinishing());
		}
		assertEquals(-1, activity.folderAdapter.getParentId());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bookRowShowsTitleAuthorModeDateAndCover() {
		insertBook(-1, "吾輩は猫である", "夏目　漱石");
		activity.folderAdapter.reload();
		View view = list().getAdapter().getView(0, null, list());
		assertEquals("吾輩は猫である", ((TextView) view.findViewById(R.id.bookName)).getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.etcInfo)).getText().toString().contains("夏目　漱石"));
		// The row shows the book's mode in includeFile and its bdate in bdateText.
		assertEquals("購入", ((TextView) view.findViewById(R.id.includeFile)).getText().toString());
		assertEquals("2026/01/02", ((TextView) view.findViewById(R.id.bdateText)).getText().toString());
		assertNotNull(row(0).getBookInfo().cover);
	}

	@Test
	public void rowMenuRenamesAndDeletesFoldersAndBooks() {
		createFolder("旧名");
		// Entry 0 of the row menu opens the rename dialog.
		openRowMenu(0, 0);
		AlertDialog rename = latestDialog();
		((EditText) shadowOf(rename).getView()).setText("新名");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("新名", row(0).getName());

		tapRow(0);
		insertBook(activity.folderAdapter.getParentId(), "中の本", "");
		createFolder("子");
		click(R.id.btn_u_up);
		// Entry 1 deletes after confirmation. Deleting a folder that holds a book and a subfolder
		// leaves no books at all, so deletion covers everything inside it.
		openRowMenu(0, 1);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(0, activity.dbHelper.bookTable.countBooks().intValue());

		insertBook(-1, "消す本", "");
		activity.folderAdapter.reload();
		// The same delete entry also removes a single book row.
		openRowMenu(0, 1);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void rowMenuOffersAuthorAndTitleFoldersAndWebSearchForBooks() {
		insertBook(-1, "ノルウェイの森", "村上　春樹");
		activity.folderAdapter.reload();
		// Entries 3 and 4 open folder-name dialogs filled with the author and the title. Entry 6
		// starts WebSearchActivity with both values as extras.
		openRowMenu(0, 3);
		assertEquals("村上　春樹", ((EditText) shadowOf(latestDialog()).getView()).getText().toString());
		openRowMenu(0, 4);
		assertEquals("ノルウェイの森", ((EditText) shadowOf(latestDialog()).getView()).getText().toString());
		openRowMenu(0, 6);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("村上　春樹", intent.getStringExtra("author_name"));
		assertEquals("ノルウェイの森", intent.getStringExtra("title"));
	}

	@Test
	public void multiSelectDeletesTheSelectedItems() throws Exception {
		createFolder("F");
		insertBook(-1, "本", "");
		activity.folderAdapter.reload();
		click(R.id.btn_u_multi_select);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_multi).getVisibility());
		// Selecting all covers the folder and the book, which makes 2 items.
		click(R.id.btn_u_select_all);
		assertEquals(2, activity.folderAdapter.countSelected());
		click(R.id.btn_u_select_non);
		assertEquals(0, activity.folderAdapter.countSelected());
		// With nothing selected, trashbox only shows the err_pop_nodata toast.
		click(R.id.btn_u_trashbox);
		assertEquals(activity.getString(R.string.err_pop_nodata), ShadowToast.getTextOfLatestToast());

		click(R.id.btn_u_select_all);
		click(R.id.btn_u_trashbox);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion runs after the dialog closes and finishes in the background, so the test
		// polls for the empty list.
		waitFor(() -> list().getAdapter().getCount() == 0);
		click(R.id.btn_u_cancel);
		assertEquals(View.GONE, activity.findViewById(R.id.buttons_multi).getVisibility());
	}

	@Test
	public void cutAndPasteMovesItemsAndRefusesBadTargets() throws Exception {
		createFolder("移動先");
		insertBook(-1, "動く本", "");
		activity.folderAdapter.reload();
		// Row 0 is the folder and row 1 the book. Entry 2 cuts the book, which makes the paste
		// button visible.
		openRowMenu(1, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_u_paste).getVisibility());
		// Pasting back into the folder the item came from is refused with err_pop_sameparent.
		click(R.id.btn_u_paste);
		assertEquals(activity.getString(R.string.err_pop_sameparent), ShadowToast.getTextOfLatestToast());

		tapRow(0);
		click(R.id.btn_u_paste);
		// The move finishes in the background; afterwards the target folder holds just the book.
		waitFor(() -> list().getAdapter().getCount() == 1);
		assertEquals("動く本", row(0).getName());

		createFolder("子");
		click(R.id.btn_u_up);
		// At the root the only row is now the target folder. It is cut, and the two taps go into
		// it and then into its child.
		openRowMenu(0, 2);
		tapRow(0);
		tapRow(0);
		// Pasting a folder into its own descendant is refused with err_pop_place.
		click(R.id.btn_u_paste);
		assertEquals(activity.getString(R.string.err_pop_place), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void colourBoxSwitchesThemeAndKeepsItAfterRestart() {
		click(R.id.btn_u_change_color);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.selColorBox).getVisibility());
		activity.findViewById(R.id.rb_color_black).performClick();
		int black = activity.getResources().getColor(R.color.main_back_02);
		assertEquals(black, ((ColorDrawable) activity.findViewById(R.id.container_main).getBackground()).getColor());

		// The activity is fully torn down, so the new one can only get the colour from stored
		// state.
		controller.pause().stop().destroy();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(black, ((ColorDrawable) again.findViewById(R.id.container_main).getBackground()).getColor());
	}

	@Test
	public void aboutDialogHelpScreenAndPowerButton() {
		insertBook(-1, "本", "");
		shadowOf(activity).clickMenuItem(R.id.action_about_app);
		AlertDialog about = latestDialog();
		View content = shadowOf(about).getView();
		// With one book stored, the about dialog's count ends with "1".
		assertTrue(((TextView) content.findViewById(R.id.itemCount)).getText().toString().endsWith("1"));
		// The negative button opens an ACTION_VIEW whose URI ends with the app's package name.
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().endsWith(activity.getPackageName()));

		shadowOf(activity).clickMenuItem(R.id.action_help);
		Intent help = shadowOf(activity).getNextStartedActivity();
		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// The memo entry shows a dialog; the close button finishes the help screen.
		helpActivity.findViewById(R.id.help_memo).performClick();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		helpActivity.findViewById(R.id.btn_help_close).performClick();
		assertTrue(helpActivity.isFinishing());

		click(R.id.btn_u_power);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newFunctionDialogAndRatingRequestOnLaterStarts() {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// With an older stored marker, the next start shows the new-function dialog and then
		// stores ver_new_function.
		prefs.edit().putString("ini_value_new_function", "19900101").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		View news = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		assertNotNull(news.findViewById(R.id.txtNewFunction));
		assertEquals(activity.getString(R.string.ver_new_function), prefs.getString("ini_value_new_function", ""));

		for (int i = 0; i < 100; i++) insertBook(-1, "本" + i, "");
		// With 100 books and EVALUATE_SHOW at 4, the next start shows the rating request and sets
		// EVALUATE_SHOW to -1.
		prefs.edit().putInt("EVALUATE_SHOW", 4).commit();
		// Clears the recorded dialogs so latestDialog cannot return the new-function dialog from
		// the previous start.
		ShadowAlertDialog.reset();
		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog rating = latestDialog();
		assertEquals(-1, prefs.getInt("EVALUATE_SHOW", 0));
		// Its negative button opens an ACTION_VIEW page.
		rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(third).getNextStartedActivity().getAction());
	}
}
