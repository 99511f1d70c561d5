/*
 * On click, shows the image view's current bitmap in a titleless dialog stretched to the screen
 * width with its aspect ratio kept.
 */
package com.ixvelio.mybookmanager;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

class ImagePreviewListener implements View.OnClickListener {
	final BookInputActivity activity;

	private final ImageView imageView;

	ImagePreviewListener(BookInputActivity activity, ImageView iv) {
		this.activity = activity;
		imageView = iv;
	}

	@Override
	public void onClick(View v) {
		ImageView imageViewPreview = new ImageView(activity);

		//BitmapDrawable から Bitmap を取り出す。
		BitmapDrawable bmpDrawable = (BitmapDrawable)imageView.getDrawable();

		Bitmap bitmap = bmpDrawable.getBitmap();
		imageViewPreview.setImageBitmap(bitmap);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		DisplaySize ds = new DisplaySize();
		Point screenSize = ds.getScreenSize(activity);

		// Scales to the screen width; e.g. a 1080-pixel wide screen and a 540x800 bitmap give
		// scale 2.0 and a 1080x1600 dialog.
		final float scale = (float)screenSize.x /(float)w;

		imageViewPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Dialog previewDialog = new Dialog(activity);
		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		previewDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		previewDialog.setContentView(imageViewPreview);
		previewDialog.getWindow().setLayout((int)(w * scale), (int)(h * scale));
		previewDialog.show();
	}
}
