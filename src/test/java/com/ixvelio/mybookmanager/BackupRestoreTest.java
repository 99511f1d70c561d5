/*
 * Drives the backup and restore menu actions of MainActivity under Robolectric and checks both the
 * written CSV and cover files and the database after a restore. Each test seeds folders and books
 * through the activity's dbHelper, picks a menu item and confirms its dialog. confirm idles the
 * main looper and polls progressDialog until the background work and its result display are done.
 * Tests then compare toasts, dialogs and snapshot, which renders every row of both tables as text.
 * backupDir is the package-named folder under external storage where the tests expect the backup;
 * one test blocks that path with a plain file.
 */
package com.ixvelio.mybookmanager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** バックアップと復元（メニューから実行）。外部ストレージは Robolectric の外部ストレージ用ディレクトリ。 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	/**
	 * A fresh activity is built in setUp for every test, so each test starts from an empty
	 * library.
	 */
	private MainActivity activity;
	private File backupDir;

	@Before
	public void setUp() {
		// Storage is marked mounted before the activity is built, so the external storage
		// directory counts as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work the activity posted during startup before a test seeds data or clicks menus.
		shadowOf(Looper.getMainLooper()).idle();
		// No test creates this folder except by backing up, which restoreWithoutBackupFolderSaysSo
		// relies on.
		backupDir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
	}

	@Test
	public void backupWritesCsvFilesAndOneCoverPerBook() throws Exception {
		// Parent -1L is the root level, the same value getParentId reports after restore returns
		// to the root.
		long folder = activity.dbHelper.folderTable.insertFolder(-1L, "小説");
		long book = addBook(folder, "本1", cover());
		// An empty byte array means no cover, so only the first book should get an image file.
		long book2 = addBook(-1L, "本2", new byte[0]);
		activity.dbHelper.getWritableDatabase().execSQL("UPDATE dat_book SET memo=NULL WHERE _id=" + book2); // NULL の列は空欄で書き出す

		shadowOf(activity).clickMenuItem(R.id.action_backup);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the destination path before anything is written.
		assertTrue(shadowOf(dialog).getMessage().toString().contains(backupDir.getPath()));
		confirm(dialog);

		assertEquals(activity.getString(R.string.msg_backup_result_success), ShadowToast.getTextOfLatestToast());
		assertEquals(3, Files.readAllLines(new File(backupDir, "dat_book.csv").toPath()).size()); // 見出し + 2冊（memo の改行は置き換え済み）
		// One header line plus the single folder row.
		assertEquals(2, Files.readAllLines(new File(backupDir, "dat_folder.csv").toPath()).size());
		String[] images = new File(backupDir, "image").list(); // 既定の ini_value_backup_ext は "1"（BSW）
		// Cover files are named by the book's _id; book2, with an empty cover, yields none.
		assertEquals(Arrays.asList(book + ".bsw"), Arrays.asList(images));
		FileInputStream in = new FileInputStream(new File(backupDir, "image/" + images[0]));
		assertEquals('0', in.read());
		in.close();
	}

	@Test
	public void failedBackupWriteIsReportedAsFailure() throws Exception {
		assertTrue(backupDir.createNewFile()); // フォルダの場所にファイルがあると書き出せない

		shadowOf(activity).clickMenuItem(R.id.action_backup);
		confirm(ShadowAlertDialog.getLatestAlertDialog());

		// Failure is shown as a dialog, not a toast; no toast at all was shown in this test.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.msg_backup_result_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void restoreWithoutBackupFolderSaysSo() {
		shadowOf(activity).clickMenuItem(R.id.action_restore);

		assertEquals(activity.getString(R.string.err_restore_no_backup), ShadowToast.getTextOfLatestToast());
		// With no backup folder, restore stops at the toast and never asks for confirmation.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void restoreReplacesEverythingWithTheBackupAndShowsRoot() throws Exception {
		long folder = activity.dbHelper.folderTable.insertFolder(-1L, "小説");
		addBook(folder, "本1", cover());
		addBook(-1L, "本2", new byte[0]);
		runFromMenu(R.id.action_backup);
		// The baseline is taken right after backing up, so later edits make the library differ
		// from it.
		List<String> backedUp = snapshot();
		addBook(folder, "後から追加", cover());
		activity.dbHelper.folderTable.insertFolder(folder, "後から追加");
		// Moves the list into the subfolder so the check after restore shows the view is reset to
		// the root.
		activity.folderAdapter.setFolder(folder);

		runFromMenu(R.id.action_restore);

		assertEquals(activity.getString(R.string.msg_restore_result_success), ShadowToast.getTextOfLatestToast());
		// Rows added after the backup are gone, so restore replaces the tables rather than merging
		// into them.
		assertEquals(backedUp, snapshot());
		assertEquals(-1L, activity.folderAdapter.getParentId());
	}

	@Test
	public void restoreUndoesDeletesAndRenamesMadeAfterTheBackup() throws Exception {
		long folder = activity.dbHelper.folderTable.insertFolder(-1L, "小説");
		long book1 = addBook(folder, "本1", cover());
		long book2 = addBook(-1L, "本2", new byte[0]);
		runFromMenu(R.id.action_backup);
		List<String> backedUp = snapshot();
		activity.dbHelper.bookTable.deleteBook(book1);
		activity.dbHelper.bookTable.deleteBook(book2);
		ContentValues name = new ContentValues();
		name.put("name", "エッセイ");
		activity.folderAdapter.updateRecord("_id=" + folder, name);

		runFromMenu(R.id.action_restore);

		assertEquals(backedUp, snapshot());
		// Lookups by the old ids succeed, so restored rows keep their original _id values.
		assertEquals("小説", activity.dbHelper.folderTable.getFolderName(folder));
		assertEquals("本1", activity.dbHelper.bookTable.getTitle(book1));
	}

	@Test
	public void unreadableBackupLeavesTheLibraryAsItWas() throws Exception {
		addBook(-1L, "本1", cover());
		runFromMenu(R.id.action_backup);
		addBook(-1L, "本2", new byte[0]);
		// Taken after book two was added, so it differs from the backup; equality afterwards means
		// nothing of the bad backup was applied.
		List<String> before = snapshot();
		FileWriter w = new FileWriter(new File(backupDir, "dat_book.csv"));
		w.write("id\ttitle\t\n1\tx\t\n"); // _id 列が無い
		w.close();

		runFromMenu(R.id.action_restore);

		assertEquals(activity.getString(R.string.msg_restore_result_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(before, snapshot());
	}

	private void runFromMenu(int menuId) throws Exception {
		shadowOf(activity).clickMenuItem(menuId);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Fails if confirm's polling ran out while the progress dialog was still up.
		assertFalse(activity.progressDialog.isShowing());
	}

	/** 確認ダイアログで実行を押し、バックグラウンドの処理と結果表示が終わるまで待つ。 */
	private void confirm(AlertDialog dialog) throws Exception {
		// The positive button is the one that starts the work.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Up to 1000 rounds of 10 ms, about ten seconds; each round idles the looper so results
		// posted from the worker thread are delivered. Timing out is not an error here;
		// runFromMenu checks afterwards.
		for (int i = 0; i < 1000 && activity.progressDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Inserts straight into the book table, bypassing the UI; every book gets the same ISBN. The
	 * memo contains a newline to exercise the line handling in the CSV export.
	 */
	private long addBook(long parentId, String title, byte[] img) {
		ContentValues v = new ContentValues();
		v.put("parent_id", parentId);
		v.put("title", title);
		v.put("isbn", "9784000000001");
		v.put("price", 1200.5);
		v.put("memo", "1行目\n2行目");
		v.put("c_dtm", "2024/01/02 03:04:05");
		v.put("img", img);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return activity.dbHelper.getWritableDatabase().insert(BookTable.bookTableName, null, v);
	}

	private byte[] cover() {
		// A 3×2 blue bitmap with one red pixel, so the encoded cover has real content for snapshot
		// to compare.
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		bitmap.setPixel(1, 1, Color.RED);
		return new ImageEncoder().encode(bitmap);
	}

	/** 両テーブルの全行・全列（表紙は有無と中身。空の表紙と NULL はどちらも「表紙なし」）。 */
	private List<String> snapshot() {
		// Folders come first, then books, each ordered by _id; each row reads as the table name
		// followed by column=value pairs.
		List<String> rows = new ArrayList<String>();
		SQLiteDatabase db = activity.dbHelper.getReadableDatabase();
		for (String table : new String[]{FolderTable.folderTableName, BookTable.bookTableName}) {
			Cursor c = db.rawQuery("SELECT * FROM " + table + " ORDER BY _id", null);
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder(table);
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Only the img column is read as a blob. Other columns use getString, so a
					// NULL there is appended as the text null and stays distinct from an empty
					// string.
					byte[] img = c.getColumnName(i).equals("img") ? c.getBlob(i) : null;
					// A NULL cover and a zero-length cover both become the same placeholder, so a
					// book saved with an empty cover still matches after a round trip.
					String value = img != null && img.length > 0 ? Arrays.toString(img)
							: c.getColumnName(i).equals("img") ? "表紙なし" : c.getString(i);
					row.append('|').append(c.getColumnName(i)).append('=').append(value);
				}
				rows.add(row.toString());
			}
			c.close();
		}
		return rows;
	}
}
