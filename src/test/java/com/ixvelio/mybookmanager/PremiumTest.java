/*
 * Robolectric tests of the premium screen, reached from the main menu through settings, checking
 * what it shows, what gets stored in the default SharedPreferences, and whether main still shows
 * its banner. Purchases come from BillingHelper's test hooks: grantForTest sets an owned purchase
 * before the screen opens, and resetForTest clears it after each test. openPremium follows the
 * same taps a user would, and backToMain hands main a cancelled settings result before the banner
 * is checked.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.billing.iab.util.BillingHelper;

import net.metaps.sdk.Offer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static com.ixvelio.mybookmanager.BookInputActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	/**
	 * Kept so the point test can pause and resume main, which is when stored points are spent.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	private SharedPreferences prefs;
	private Intent settingsIntent;

	@Before
	public void startMain() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		idle();
	}

	@After
	public void forgetPurchases() {
		// Clears granted purchases so an owned purchase does not carry over into the next test.
		BillingHelper.resetForTest();
	}

	/** Main menu → settings → the premium entry. */
	private PremiumActivity openPremium() {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// Kept for backToMain, which must return the result against this same intent.
		settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
		idle();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Finds the list position whose item is the premium preference, compared by identity,
			// and clicks it; that starts PremiumActivity.
			if (list.getAdapter().getItem(i) == settings.findPreference("setting_premium")) list.performItemClick(null, i, i);
		}
		Intent intent = shadowOf(settings).getNextStartedActivity();
		PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
		idle();
		return premium;
	}

	/** Back through settings to the main screen. */
	private void backToMain() {
		// A cancelled result with no data, as if the user left settings with back.
		shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
		idle();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean bannerShown() {
		// The banner counts as shown when lay_adv has any child.
		return ((LinearLayout) main.findViewById(R.id.lay_adv)).getChildCount() > 0;
	}

	@Test
	public void screenShowsStateAndOffers() {
		PremiumActivity premium = openPremium();
		// With nothing owned, lay_01 is hidden and lay_02 is shown, with a balance of 0 and the
		// free-point, key and download offers visible.
		assertEquals(View.GONE, visibility(premium, R.id.lay_01));
		assertEquals(View.VISIBLE, visibility(premium, R.id.lay_02));
		assertEquals("0", text(premium, R.id.point_amount));
		assertEquals(View.VISIBLE, visibility(premium, R.id.lay_premium_free_point));
		assertEquals(View.VISIBLE, visibility(premium, R.id.txt_premium_purchase_key));
		assertEquals(View.VISIBLE, visibility(premium, R.id.btn_premium_download));
	}

	@Test
	public void buyingThroughStandInUnlocksNothing() {
		PremiumActivity premium = openPremium();
		// The ticket buy button leaves everything locked: lay_02 stays, the flag is stored as 0,
		// and the banner remains.
		premium.findViewById(R.id.btn_premium_ticket_buy).performClick();
		idle();
		assertEquals(View.VISIBLE, visibility(premium, R.id.lay_02));
		// The default of -1 tells a missing key apart from a stored 0.
		assertEquals(0, prefs.getInt("ini_value_kakin_no_adv", -1));
		backToMain();
		assertEquals(true, bannerShown());
	}

	@Test
	public void ownedPurchaseUnlocksAndAdsGo() {
		// Passing the package name as the payload makes the grant count as valid: the screen
		// unlocks, stores 1 and main drops its banner.
		BillingHelper.grantForTest(main.getString(R.string.kakin_sku_no_adv), main.getPackageName());
		PremiumActivity premium = openPremium();
		assertEquals(View.VISIBLE, visibility(premium, R.id.lay_01));
		assertEquals(View.GONE, visibility(premium, R.id.lay_02));
		assertEquals(1, prefs.getInt("ini_value_kakin_no_adv", -1));
		backToMain();
		assertEquals(false, bannerShown());
	}

	@Test
	public void purchaseWithForeignPayloadIsRefused() {
		// A payload other than the package name is refused, so the screen stays locked with the
		// flag at 0.
		BillingHelper.grantForTest(main.getString(R.string.kakin_sku_no_adv), "someone-else");
		PremiumActivity premium = openPremium();
		assertEquals(View.VISIBLE, visibility(premium, R.id.lay_02));
		assertEquals(0, prefs.getInt("ini_value_kakin_no_adv", -1));
	}

	@Test
	public void freePointsOnceThenSpentDaily() {
		PremiumActivity premium = openPremium();
		// The free-point button adds 3 points, hides its offer and records that it was used; any
		// points are enough to hide the banner.
		premium.findViewById(R.id.btn_premium_free_point).performClick();
		assertEquals("3", text(premium, R.id.point_amount));
		assertEquals(View.GONE, visibility(premium, R.id.lay_premium_free_point));
		assertEquals(1, prefs.getInt("ini_value_premium_used_free_point", 0));
		backToMain();
		assertEquals(false, bannerShown());

		// two days later
		long time = prefs.getLong("ini_value_premium_time", 0L);
		// Example: 3 points with the stored time moved back 2 days; on resume main spends one
		// point per day, which leaves 1, and moves the time forward by 2 days, back to its old
		// value.
		prefs.edit().putLong("ini_value_premium_time", time - 2 * 86400000L).commit();
		mainController.pause().resume();
		assertEquals(1, prefs.getInt("ini_value_premium_point", 0));
		assertEquals(time, prefs.getLong("ini_value_premium_time", 0L));
	}

	@Test
	public void purchaseKeyIsRequiredAndRefused() {
		PremiumActivity premium = openPremium();
		// An empty key only shows the err_premium_purchase_key toast.
		premium.findViewById(R.id.btn_premium_purchase_key).performClick();
		assertEquals(premium.getString(R.string.err_premium_purchase_key), ShadowToast.getTextOfLatestToast());

		((EditText) premium.findViewById(R.id.txt_premium_purchase_key)).setText("ABCD-1234-EFGH");
		premium.findViewById(R.id.btn_premium_purchase_key).performClick();
		idle();
		assertEquals(View.VISIBLE, visibility(premium, R.id.lay_02));
		assertEquals(0, prefs.getInt("ini_value_kakin_no_adv", -1));
	}

	@Test
	public void offerWallPointsReachBalanceAndHideBanner() throws Exception {
		final PremiumActivity premium = openPremium();
		premium.findViewById(R.id.btn_premium_download).performClick();
		// Opening the offer wall alone does not change the balance.
		assertEquals("0", text(premium, R.id.point_amount));

		// the SDK reports earned points from its own thread
		Thread sdk = new Thread(new Runnable() {
			public void run() {
				// retrieve is called off the main thread; after join, idle runs the balance update
				// it posted, and the balance reads 5.
				premium.retrieve(5, new Offer());
			}
		});
		sdk.start();
		sdk.join();
		idle();
		assertEquals("5", text(premium, R.id.point_amount));
		backToMain();
		assertEquals(false, bannerShown());
	}
}
