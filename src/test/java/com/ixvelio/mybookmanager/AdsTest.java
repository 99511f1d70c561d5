/*
 * Robolectric tests of the ads in MainActivity. The banner should disappear once premium points
 * arrive through retrieve. An interstitial should appear only after a book save with enough stored
 * books and a high ad counter. Books are inserted straight into the database, and a save is
 * simulated by clicking the add button and returning result code 1 from the editor.
 */
package com.ixvelio.mybookmanager;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import ad.banner.sdk.view.BannerAdView;

import net.metaps.sdk.Offer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private MainActivity main;
	private SharedPreferences prefs;

	@Before
	public void startMain() {
		// setup() drives the activity through creation and resume, and idling the main looper then
		// runs the tasks it posted.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerShowsUntilPointsHold() {
		LinearLayout adv = (LinearLayout) main.findViewById(R.id.lay_adv);
		assertEquals(View.VISIBLE, adv.getVisibility());
		// With no points stored, the ad layout starts visible with a banner view as its first
		// child.
		assertTrue(adv.getChildAt(0) instanceof BannerAdView);

		// A single point from the offer wall should remove the banner and hide its layout.
		main.retrieve(1, new Offer());
		assertEquals(0, adv.getChildCount());
		assertEquals(View.GONE, adv.getVisibility());
	}

	private void addBooks(int count) {
		SQLiteDatabase db = new BookDatabaseHelper(main).getWritableDatabase();
		for (int i = 0; i < count; i++) {
			ContentValues cv = new ContentValues();
			cv.put("parent_id", -1L);
			cv.put("title", "book " + i);
			db.insert(BookTable.bookTableName, null, cv);
		}
		db.close();
	}

	/** The user saves a new book in the editor and comes back. */
	private void saveBook() {
		main.findViewById(R.id.btn_u_book_plus).performClick();
		// Takes the editor intent started by the click and returns result code 1 with no data, as
		// a save would.
		Intent input = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(input, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interstitialOnlyPastItsGates() {
		String counter = main.getString(R.string.advPrefereceKey);
		// The counter starts at 1001 for both saves, so only the stored book count differs between
		// them.
		prefs.edit().putInt(counter, 1001).commit();
		addBooks(49);
		saveBook();
		// With 49 stored books, the save shows no interstitial.
		assertNull(main.interstitialAd);

		addBooks(1);
		saveBook();
		assertTrue(main.interstitialAd.wasShown());
		// After the ad is shown, the counter is expected to be back at 0.
		assertEquals(0, prefs.getInt(counter, -1));
	}
}
