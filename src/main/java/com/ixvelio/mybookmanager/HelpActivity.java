/*
 * Shows the help screen, routing the close button and three help views to a HelpClickListener
 * each, and offers showEnlargedImage to display a view's bitmap in a title-less dialog sized to
 * the screen width.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

public class HelpActivity extends Activity {
    private BookDatabaseHelper dbHelper = null;

    //// handle views ////////////////////////////////////////////////////////////////////////////////
    final void showEnlargedImage(ImageView srcImage) {
        // The source must hold a BitmapDrawable. ratio scales the bitmap so the dialog is as wide
        // as the screen and keeps its aspect: a screen width of 1080 and a 540x300 bitmap give
        // ratio 2 and a 1080x600 window.
        ImageView imageView = new ImageView(this);
        Bitmap bitmap = ((BitmapDrawable) srcImage.getDrawable()).getBitmap();
        imageView.setImageBitmap(bitmap);
        float ratio = (float) new DisplaySize().getScreenSize(this).x / (float) bitmap.getWidth();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Dialog dialog = new Dialog(this);
        // requestFeature has to come before setContentView, as the window requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(imageView);
        dialog.getWindow().setLayout((int) (ratio * bitmap.getWidth()), (int) (ratio * bitmap.getHeight()));
        dialog.show();
    }

    //// handle onCreate() ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        dbHelper = new BookDatabaseHelper(this);
        int[] viewIds = {R.id.btn_help_close, R.id.help_createfolder, R.id.help_shop, R.id.help_memo };
        for (int viewId : viewIds) findViewById(viewId).setOnClickListener(new HelpClickListener(this));
    }

    //// overrides ////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) return true;
        return super.onOptionsItemSelected(item);
    }
}
