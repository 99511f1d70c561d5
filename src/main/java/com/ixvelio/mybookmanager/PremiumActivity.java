/*
 * Handles the ad-free purchase and premium points, keeping both in the default SharedPreferences.
 * onCreate reads the stored flag and the point total, wires the buttons, refreshes the display,
 * registers this activity as the offer-wall receiver, and starts billing setup, whose listener
 * chain checks existing purchases. Points come either from the one-time free grant or from the
 * offer wall through retrieve. Both paths go through addPremiumPoints, which rereads the stored
 * total and restarts the consumption time. Display updates in this class run through
 * runOnUiThread.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.app.billing.iab.util.BillingHelper;
import com.app.billing.iab.util.BillingListener;
import com.app.billing.iab.util.Purchase;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

/**
 * 広告なし版の購入とプレミアムポイントの画面（設定画面から開く）<br>
 * 購入の確認はPremium*Listener、表示の切り替えはPremiumLayoutUpdater・PointAmountUpdaterが行う。
 */
public class PremiumActivity extends Activity implements Receiver {

	// プリファレンス
	static SharedPreferences prefs;

	// 課金
	BillingHelper billingHelper;
	BillingListener billingListener = new PremiumInventoryListener(this);
	String noAdsSku;
	private final int requestPurchase = 10001;

	// 広告停止状態・所持ポイント
	boolean noAdvertisement = false;
	int premiumPoints;

	// 初回のみ受け取れる無料ポイント
	private final int freePoints = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		noAdsSku = getResources().getString(R.string.kakin_sku_no_adv);
		// The default of -1 means no purchase is recorded, so only a stored positive value counts
		// as ad-free here.
		noAdvertisement = prefs.getInt("ini_value_kakin_no_adv", -1) > 0;
		premiumPoints = prefs.getInt("ini_value_premium_point", 0);

		int[] viewIds = {
			R.id.btn_premium_download, R.id.btn_premium_ticket_buy,
			R.id.btn_premium_free_point, R.id.btn_premium_purchase_key,
		};
		PremiumClickListener clickListener = new PremiumClickListener(this);
		for (int id : viewIds) {
			findViewById(id).setOnClickListener(clickListener);
		}
		// Shows the stored state at once, before billing setup has confirmed any purchase.
		refreshUi();

		// オファーウォールのポイントはこの画面で受け取る
		try {
			Factory.initialize(this, this, getResources().getString(R.string.metaps_application_id), 0);
		} catch (Exception e) {
		}

		// 購入済みかどうかを確認（PremiumSetupListener→PremiumInventoryListener）
		billingHelper = new BillingHelper(this, MainActivity.getProductKey(this));
		billingHelper.setDebugLogging(false);
		try {
			billingHelper.startSetup(new PremiumSetupListener(this));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			// Set to null after dispose so the helper is not disposed twice.
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	/**
	 * 購入情報の確認：この画面が購入時に渡したペイロードと一致する場合のみ有効
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		// launchPurchase sends getPackageName() as the payload, so only purchases carrying that
		// payload pass. A null purchase fails.
		return p != null && getPackageName().equals(p.getDeveloperPayload());
	}

	/**
	 * 広告停止状態と所持ポイントの表示を更新
	 */
	void refreshUi() {
		runOnUiThread(new PremiumLayoutUpdater(this));
		runOnUiThread(new PointAmountUpdater(this));
	}

	/**
	 * オファーウォールを開く（獲得したポイントはretrieveで届く）
	 */
	void launchOfferWall() {
		try {
			Factory.launchOfferWall(this, "");
		} catch (Exception e) {
		}
	}

	/**
	 * 広告なし版の購入（結果はPremiumPurchaseListener）
	 */
	void launchPurchase() {
		try {
			// Request code 10001 identifies this flow's result. Any exception thrown while
			// starting the flow is shown as a purchase error toast.
			billingHelper.launchPurchaseFlow(this, noAdsSku, requestPurchase,
					new PremiumPurchaseListener(this), getPackageName());
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.premium_err_purchase), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 無料ポイントを受け取る（1回のみ）
	 */
	void grantFreePoints() {
		// Any nonzero flag means the grant was already taken.
		if (prefs.getInt("ini_value_premium_used_free_point", 0) != 0) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// The flag is committed before the points are added, so any later call returns early.
		editor.putInt("ini_value_premium_used_free_point", 1);
		editor.commit();
		addPremiumPoints(freePoints);
		refreshUi();
	}

	/**
	 * 購入キーの確認（結果はPremiumPurchaseListener）
	 */
	void validateAndPurchase(String key) {
		try {
			billingHelper.verifyPurchaseKey(key, new PremiumPurchaseListener(this));
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.premium_err_purchase), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ポイントを加算し、消費の起点を今にする（MainActivity.initPremiumStateが1日1ポイント消費）
	 */
	private void addPremiumPoints(int point) {
		// Reads the stored total rather than the field, so points saved by other paths are kept.
		// For example, a stored 5 plus 3 saves 8.
		premiumPoints = prefs.getInt("ini_value_premium_point", 0) + point;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ini_value_premium_point", premiumPoints);
		editor.putLong("ini_value_premium_time", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Receiver implementation（SDKは別スレッドから呼ぶことがある）
	 */
	@Override
	public boolean retrieve(int point, Offer offer) {
		// Only the point display is refreshed here, not the ad-free layout.
		addPremiumPoints(point);
		runOnUiThread(new PointAmountUpdater(this));
		return true;
	}

	@Override
	public boolean finalizeOnError(Offer offer) {
		// Do nothing
		return true;
	}
}
