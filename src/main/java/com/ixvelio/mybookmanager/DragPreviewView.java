/*
 * Shows a semi-transparent snapshot of a view in its own window so it can follow a drag. show
 * copies the item into a bitmap, records the item's position in its window and the touch offset,
 * and adds this view to the WindowManager; move repositions it from new touch coordinates, and
 * hide removes it. The shown flag keeps adding and removing paired, and move or hide before show
 * does nothing.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class DragPreviewView extends ImageView{
	private boolean shown = false;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private int touchOffsetX;
	private int touchOffsetY;
	private int[] location = new int[2];
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private static final int overlayColor = Color.argb(128, 255, 255, 255);

	public DragPreviewView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initLayoutParams();
	}

	private void initLayoutParams() {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		// The window neither takes focus nor receives touches, so events still reach the views
		// underneath, and it may be placed anywhere on the screen, beyond the normal limits.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		                     WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
		                     WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
		                     WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
		                     WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;
	}

	/**
	 * Offsets the item's window position by how far the touch moved from where it started, then
	 * lifts it 20 pixels; e.g. location (0, 300), offset (40, 10) and move(40, 60) give x 0 and y
	 * 330.
	 */
	private void updatePosition(int x, int y) {
		layoutParams.x = location[0] + x - touchOffsetX;
		layoutParams.y = location[1] + y - touchOffsetY - 20;
	}

	private void setBitmap(View v) {
		/*
		 * Create a new bitmap the size of the view and draw it on a canvas
		 */
		Bitmap bitmap = Bitmap.createBitmap (v.getWidth(), v.getHeight(), bitmapConfig);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		v.draw(canvas);

		setImageBitmap(bitmap);
		setBackgroundColor(overlayColor);
	}

	public void hide() {
		if (shown) {
			windowManager.removeView(this);
			shown = false;
		}
	}

	public void move(int x, int y) {
		if (shown) {
			updatePosition(x, y);
			windowManager.updateViewLayout(this, layoutParams);
		}
	}

	public void show(int touchOffsetX, int touchOffsetY, View itemView) {
		// Removes the current window first, since the same view cannot be added to the
		// WindowManager twice.
		if (shown) {
			hide();
		}
		this.touchOffsetX = touchOffsetX;
		this.touchOffsetY = touchOffsetY;
		itemView.getLocationInWindow(location);
		setBitmap(itemView);
		updatePosition(touchOffsetX, touchOffsetY);
		windowManager.addView(this, layoutParams);
		shown = true;
	}
}
