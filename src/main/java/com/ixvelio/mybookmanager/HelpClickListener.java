/*
 * Routes clicks on the help screen: the close button ends the activity with RESULT_OK, while each
 * of the three help images is looked up by the clicked id and passed to the activity to show
 * enlarged. Any other id matches no case and does nothing.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

class HelpClickListener implements View.OnClickListener{
    final HelpActivity activity;
    HelpClickListener(HelpActivity activity){
        super();
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_help_close:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            case R.id.help_memo:
            case R.id.help_shop:
            case R.id.help_createfolder:
                ImageView img = (ImageView) activity.findViewById(id);
                activity.showEnlargedImage(img);
                break;
        }
    }
}
