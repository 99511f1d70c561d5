/*
 * Robolectric tests that change list settings through the settings screens and check their effect
 * on later screens: the defaults of a new book, the barcode scan loop, cover scaling and backup
 * file names. openFromMenu clicks a main menu item, checks which activity it started and builds
 * that activity. choose taps a preference row and then picks an entry by its value in the dialog
 * that opens. Changes are stored as preferences and take effect the next time the other screens
 * start.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static com.ixvelio.mybookmanager.BookInputActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MainActivity main;

	@Before
	public void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	private <T extends Activity> T openFromMenu(int itemId, Class<T> cls) {
		shadowOf(main).clickMenuItem(itemId);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// Fails at once if the menu item starts a different screen than the caller expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return screen;
	}

	/** The user taps the setting, then the entry with this value in its list. */
	private static void choose(PreferenceActivity screen, String key, String value) {
		ListPreference pref = (ListPreference) screen.findPreference(key);
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == pref) list.performItemClick(null, i, i);
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// findIndexOfValue turns the stored value into the dialog's entry position.
		dialog.getListView().performItemClick(null, pref.findIndexOfValue(value), 0);
		// the tap posts the dialog's dismissal to its window, which Robolectric does not run
		dialog.dismiss();
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsChangeNewBookDefaultsAndBarcodePath() {
		SettingActivity settings = openFromMenu(R.id.action_settings, SettingActivity.class);
		choose(settings, "ini_value_inmode", "図書館");
		// As asserted below, bdate "1" leaves the buy date empty and rdate "0" fills the read date
		// with today's date.
		choose(settings, "ini_value_bdate", "1");
		choose(settings, "ini_value_rdate", "0");
		choose(settings, "barcode_repeat_mode", "0");

		main.findViewById(R.id.btn_u_book_plus).performClick();
		BookInputActivity input = Robolectric.buildActivity(BookInputActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("図書館", text(input, R.id.txt_book_inmode));
		assertEquals("", text(input, R.id.txt_book_buy_date));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(input, R.id.txt_book_readed_date));

		// "0": even after a misread the scanner opens again
		main.findViewById(R.id.btn_u_barcode).performClick();
		// The scanner starts only after this confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		// "12345" is not a usable code, and with repeat mode "0" main starts the same scan action
		// again.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345"));
		assertEquals(scan.getAction(), shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void advancedSettingsLimitCoverSizeAndSetBackupFormat() throws Exception {
		// Backup needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingAdvancedActivity advanced = openFromMenu(R.id.action_settings_advanced, SettingAdvancedActivity.class);
		choose(advanced, "ini_value_image_size", "0");
		choose(advanced, "ini_value_backup_ext", "0");

		main.findViewById(R.id.btn_u_book_plus).performClick();
		BookInputActivity input = Robolectric.buildActivity(BookInputActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		input.findViewById(R.id.btn_book_img_change).performClick();
		// Entry 1 of the cover dialog starts a picker for a result.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(input).getNextStartedActivityForResult().intent;

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://test/cover.png");
		// Registers the PNG's bytes so the content resolver can open the URI that the picker
		// returns.
		shadowOf(input.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(input).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		Bitmap cover = ((BitmapDrawable) ((ImageView) input.findViewById(R.id.book_image)).getDrawable()).getBitmap();
		// With image size "0", the 300-pixel-wide picture is scaled down to 64 pixels wide.
		assertEquals(64, cover.getWidth());

		// the book is saved with its cover, then backed up from the menu: "0" writes covers as .png
		input.findViewById(R.id.btn_book_save).performClick();
		// The saved book's id names its cover file in the backup.
		long id = shadowOf(input).getResultIntent().getLongExtra("id", -1L);
		shadowOf(main).clickMenuItem(R.id.action_backup);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the progress dialog exists and has closed, for at most 1000 polls of 10 ms.
		for (int i = 0; i < 1000 && (main.progressDialog == null || main.progressDialog.isShowing()); i++) {
			Thread.sleep(10);
			idle();
		}
		File images = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/image");
		// The image folder holds exactly one file, the book's id with a .png extension.
		assertEquals(Arrays.asList(id + ".png"), Arrays.asList(images.list()));
	}
}
