/*
 * Dispatches the premium screen's buttons by view id to the host activity: launchOfferWall,
 * launchPurchase, grantFreePoints, or validateAndPurchase with the entered key.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * listener for premium activity
 *
 */
class PremiumClickListener implements View.OnClickListener {

    final PremiumActivity premiumActivity;

    PremiumClickListener(PremiumActivity host){
        premiumActivity = host;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_premium_download:
                premiumActivity.launchOfferWall();
                break;
            case R.id.btn_premium_ticket_buy:
                premiumActivity.launchPurchase();
                break;
            case R.id.btn_premium_free_point:
                premiumActivity.grantFreePoints();
                break;
            case R.id.btn_premium_purchase_key:
                // キーボードを閉じる
                InputMethodManager im = (InputMethodManager) premiumActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
                im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                String key = ((EditText)premiumActivity.findViewById(R.id.txt_premium_purchase_key)).getText().toString();

                // An empty key shows an error toast and returns, so validateAndPurchase only
                // receives non-empty text. Spaces are not trimmed, so a key made only of spaces
                // still passes.
                if( key.length() == 0 ) {
                    Toast t = Toast.makeText(
                            premiumActivity,
                            premiumActivity.getResources().getString(R.string.err_premium_purchase_key),
                            Toast.LENGTH_SHORT);
                    t.show();
                    return;
                }
                premiumActivity.validateAndPurchase(key);
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
