/*
 * Each case drags from the 3D button and checks the result. A short drag only toasts a hint. A
 * long drop opens a dialog whose negative button starts nothing. Its positive button opens the
 * store page while the companion app is absent, and launches the app with the drop point's
 * coordinates once a launcher activity is registered. When nothing resolves the intent, it toasts
 * an install hint. drag sends the touch events and returns the dialog, if one is showing; click
 * presses a dialog button and idles the looper so its handler runs.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.draviren.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThreeDViewTest {

	/**
	 * Used both in the expected market URI and as the package faked as installed further down.
	 */
	private static final String APP = "uk.ac.bgs.iGeology3D";

	/** Drags from the 3D button by (dx, dy) and lets go; gives the dialog opened, if any. */
	private static AlertDialog drag(BgsMapActivity activity, float dx, float dy) {
		// All three events share this down time. The move and up events come 100 and 200 ms later,
		// and their coordinates are in the button's own frame.
		long now = SystemClock.uptimeMillis();
		activity.button3d.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// While the finger is down, the marker must be visible and the button must show its
		// highlighted drawable. After release it must be back to the plain one.
		assertEquals(View.VISIBLE, activity.manMarker.getVisibility());
		assertEquals(R.drawable.man_highlight, shadowOf(activity.button3d.getDrawable()).getCreatedFromResId());
		activity.button3d.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, dx / 2, dy / 2, 0));
		activity.button3d.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, dx, dy, 0));
		assertEquals(R.drawable.man, shadowOf(activity.button3d.getDrawable()).getCreatedFromResId());
		ShadowLooper.idleMainLooper();
		// getLatestAlertDialog keeps returning the last dialog after it is dismissed, so only one
		// still showing counts as opened by this drag.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dragOntoTheMapOpensTheCompanionAppOrItsStorePage() {
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Clears dialogs recorded during setup, so the first drag's null check sees only dialogs
		// raised by drags.
		ShadowAlertDialog.reset();

		// Releasing at (5, 5) after pressing at (10, 10) ends close to the start. That gives no
		// dialog, the hint toast and a hidden marker.
		assertNull(drag(activity, 5, 5));
		assertEquals("Drag to location for 3D view", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.manMarker.getVisibility());

		// The release point (-150, 250) lies left of and below the button. That is far enough to
		// count as a drop on the map.
		click(drag(activity, -150, 250), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.GONE, activity.manMarker.getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(drag(activity, -150, 250), DialogInterface.BUTTON_POSITIVE);
		// No package for APP is known yet, so the positive choice must fall back to the store URI.
		assertEquals("market://details?id=" + APP, shadowOf(activity).getNextStartedActivity().getDataString());

		// Registering a main activity with a MAIN/LAUNCHER filter makes the package manager report
		// the companion app as installed and launchable.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName main = new ComponentName(APP, APP + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		click(drag(activity, -150, 250), DialogInterface.BUTTON_POSITIVE);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(main, open.getComponent());
		assertEquals(activity.manMarker.latitude, open.getDoubleExtra("uk.ac.bgs.igeology3d.latitude", 0), 0);
		assertEquals(activity.manMarker.longitude, open.getDoubleExtra("uk.ac.bgs.igeology3d.longitude", 0), 0);
		// The release offset is turned into map view coordinates by adding the button's left and
		// top. The first element of the result must equal the marker's latitude.
		double[] dropped = activity.mapView.toGeoPoint(activity.button3d.getLeft() - 150, 250 + activity.button3d.getTop());
		assertEquals(dropped[0], activity.manMarker.latitude, 0);
		assertEquals(View.GONE, activity.manMarker.getVisibility());

		// With the package gone, checkActivities(true) makes Robolectric's startActivity throw
		// ActivityNotFoundException for an intent that resolves to nothing. The app must answer
		// that with the install toast.
		packages.removePackage(APP);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(drag(activity, -150, 250), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Please install iGeology3D from Google Play", ShadowToast.getTextOfLatestToast());
	}
}
