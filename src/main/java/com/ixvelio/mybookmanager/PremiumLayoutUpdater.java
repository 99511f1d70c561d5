/*
 * Shows either the ad-free layout or the offer layout, according to the host's noAdvertisement
 * flag; because it changes views, it belongs on the UI thread.
 */
package com.ixvelio.mybookmanager;

import android.view.View;
import android.widget.LinearLayout;

class PremiumLayoutUpdater implements Runnable {

    final PremiumActivity premiumActivity;

    PremiumLayoutUpdater(PremiumActivity host){
        premiumActivity = host;
    }

    @Override
    public void run(){
        // 今の広告停止状態を反映
        LinearLayout adFreeLayout = (LinearLayout)premiumActivity.findViewById(R.id.lay_01);
        LinearLayout offerLayout = (LinearLayout)premiumActivity.findViewById(R.id.lay_02);
        if(premiumActivity.noAdvertisement == true) { //広告停止
            offerLayout.setVisibility(View.GONE);
            adFreeLayout.setVisibility(View.VISIBLE);
        } else {
            adFreeLayout.setVisibility(View.GONE);
            offerLayout.setVisibility(View.VISIBLE);

            // The free-point section stays visible only while the stored value is 0, which is also
            // the default when nothing has been saved.
            int usedFreePoint = PremiumActivity.prefs.getInt("ini_value_premium_used_free_point", 0);
            View freePointLayout = premiumActivity.findViewById(R.id.lay_premium_free_point);
            freePointLayout.setVisibility((usedFreePoint == 0) ? View.VISIBLE: View.GONE); //無料ポイント使用済みなら隠す
        }
    }
};
