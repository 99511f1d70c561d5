/*
 * Runnable that shows the host activity's current premiumPoints value in its point_amount text
 * view; because it changes a view, it belongs on the UI thread.
 */
package com.ixvelio.mybookmanager;

import android.widget.TextView;

class PointAmountUpdater implements Runnable {

    final PremiumActivity premiumActivity;

    PointAmountUpdater(PremiumActivity host){
        premiumActivity = host;
    }

    @Override
    public void run(){
        TextView t = (TextView)premiumActivity.findViewById(R.id.point_amount);
        t.setText("" + premiumActivity.premiumPoints);
    }
};
