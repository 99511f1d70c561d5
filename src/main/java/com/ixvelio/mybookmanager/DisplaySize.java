/*
 * Returns the default display's size in pixels as a Point, reading width and height directly below
 * API level HONEYCOMB_MR2 and filling the Point with Display.getSize on newer levels.
 */
package com.ixvelio.mybookmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class DisplaySize {

	@SuppressLint("NewApi")
	public Point getScreenSize(Context context) {
		Display disp;
		
		Point size = new Point();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			disp = wm.getDefaultDisplay();
			size.x = disp.getWidth();
			size.y = disp.getHeight();
		} else {
			disp = wm.getDefaultDisplay();
			disp.getSize(size);
		}
		
		return size;
	}
}
