/*
 * Launching the map activity through the package's launcher intent should build the map at zoom 5,
 * with its my-location and 3D buttons, an options menu holding search, layers, help and news, and
 * a showing welcome dialog. A second activity started in the same process must not add the welcome
 * fragment again.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.Window;

import org.draviren.R;
import org.draviren.map.ui.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsFromLauncherWithMapButtonsMenuAndWelcomeOnce() {
		// a new process: no map activity has started yet
		ReflectionHelpers.setStaticField(BgsMapActivity.class, "firstLaunch", true);
		// getLaunchIntentForPackage gives null when the manifest declares no launcher activity for
		// the package, so this intent ties the test to the manifest's entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.draviren");
		ActivityController<BgsMapActivity> controller = Robolectric.buildActivity(BgsMapActivity.class, launch).setup();
		BgsMapActivity activity = controller.get();
		// DialogFragment.show commits its fragment transaction asynchronously, so the main looper
		// is idled before the welcome fragment can be looked up by tag.
		ShadowLooper.idleMainLooper();

		assertNotNull(activity.mapView);
		assertEquals(5, activity.mapView.getZoomLevel());
		assertNotNull(activity.findViewById(R.id.map_button_mylocation));
		assertNotNull(activity.findViewById(R.id.map_button_3d));
		Menu menu = new RoboMenu(activity);
		// The framework fills the options menu through this call, and RoboMenu lets it be inflated
		// without a real window.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertNotNull(menu.findItem(R.id.menu_search));
		assertNotNull(menu.findItem(R.id.menu_layers));
		assertNotNull(menu.findItem(R.id.menu_help));
		assertNotNull(menu.findItem(R.id.menu_news));
		DialogFragment welcome = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("welcome");
		assertTrue(welcome.getDialog().isShowing());

		// firstLaunch is not reset here, so this build tests the same-process case that must skip
		// the welcome fragment entirely.
		BgsMapActivity second = Robolectric.buildActivity(BgsMapActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper();
		assertNull(second.getSupportFragmentManager().findFragmentByTag("welcome"));
	}
}
