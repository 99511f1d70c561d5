/*
 * Launches the app's launcher activity inside Robolectric and prints its visible view tree to
 * standard output. start resolves the activity from the manifest, builds it, idles the main
 * looper, then passes the window's decor view to print, which recurses through it.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) from the manifest's launcher entry and prints what the
 * main screen shows. Run with: mvn -q test -Dtest=StartApp (not part of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first matching launcher activity; get(0) throws if the manifest declares none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setClassName makes the launch intent explicit for the resolved component.
		Activity activity = Robolectric.buildActivity(cls, launch.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("=== " + activity.getTitle() + " (" + cls.getSimpleName() + ") ===");
		print(activity.getWindow().getDecorView(), "");
	}

	private void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only ids whose top byte is 0x7f, the app's own resource package, are turned into entry
		// names, e.g. 0x7f0a0012 >>> 24 is 0x7f. Other ids print no name.
		String name = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
		} else if (!name.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are indented only under a named view, so unnamed wrapper layouts add no
			// depth.
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), name.isEmpty() ? indent : indent + "  ");
		}
	}
}
