package com.ixvelio.mybookmanager;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Switches the premium screen between its ad-free layout and its purchase layout.
 */
class PremiumLayoutUpdater implements Runnable {

    final PremiumActivity premiumActivity;

    PremiumLayoutUpdater(PremiumActivity host){
        premiumActivity = host;
    }

    @Override
    public void run(){
        // 今の広告停止状態を反映
        LinearLayout v2 = (LinearLayout)premiumActivity.findViewById(R.id.lay_01);
        // The names are crossed: v1 is lay_02 and v2 is lay_01.
        LinearLayout v1 = (LinearLayout)premiumActivity.findViewById(R.id.lay_02);
        if(premiumActivity.noAdvertisement == true) { //広告停止
            v1.setVisibility(View.GONE);
            v2.setVisibility(View.VISIBLE);
        } else {
            v2.setVisibility(View.GONE);
            v1.setVisibility(View.VISIBLE);

            // The free-point option is shown only while this preference is still 0.
            int i = PremiumActivity.prefs.getInt("ini_value_premium_used_free_point", 0);
            View cv = (LinearLayout)premiumActivity.findViewById(R.id.lay_premium_free_point);
            cv.setVisibility((i == 0) ? View.VISIBLE: View.GONE); //無料ポイント使用済みなら隠す
        }
    }
};
