/*
 * Fixes an activity to its current screen orientation and later releases it. lockOrientation
 * combines the configuration's orientation with the display rotation to pick one fixed orientation
 * constant, because rotation alone does not say which way the screen faces. resetOrientation hands
 * the choice back to the system.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationLocker{

    // アクティビティ
    private Activity activity;
        
    // コンストラクタ
    public OrientationLocker(Activity activity) {
        this.activity = activity;
    }
 
    /*
     * 縦横回転禁止(画面方向を現在の方向に固定する)
     */
    public void lockOrientation() {
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Configuration config = activity.getResources().getConfiguration();
        int rotation = wm.getDefaultDisplay().getRotation();
        
        // True on a device whose natural orientation is landscape: there rotation 0 or 180 comes
        // with a landscape configuration, or 90 or 270 with portrait, so each rotation maps to an
        // orientation a quarter turn away from the portrait-natural case.
        if (
                (
                    config.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && (
                            rotation == Surface.ROTATION_0
                         || rotation == Surface.ROTATION_180
                    )
                ) 
                || (
                    config.orientation == Configuration.ORIENTATION_PORTRAIT
                    && (
                            rotation == Surface.ROTATION_90
                         || rotation == Surface.ROTATION_270
                    )
                )
        ) {
            // Landscape-natural mapping: e.g. rotation 90 on such a device means it is held
            // upside-down portrait, so reverse portrait is requested.
            switch (rotation) {
            case Surface.ROTATION_0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
            }
        } else {
            // Portrait-natural mapping: 0 is portrait, 90 landscape, 180 reverse portrait and 270
            // reverse landscape.
            switch (rotation) {
            case Surface.ROTATION_0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
            }
        }
    }
     
    /*
     * 縦横回転禁止解除
     */
    public void resetOrientation() {
        // Lets the system choose the orientation again, undoing lockOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
