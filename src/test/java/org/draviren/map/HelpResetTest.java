/*
 * Checks the help screen and its reset. Before reset, the test zooms the map, changes two layer
 * choices and plants tile files in the disk cache. It then opens help from the map menu and checks
 * that a help page row starts the content screen. Confirming reset must show two toasts, delete
 * the map's layer folders but not others, restore the default layer choices and drop the saved
 * zoom, so the map comes back at zoom 5 on resume.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import app.tiles.TileDiskCache;

import org.draviren.R;
import org.draviren.host.Services;
import org.draviren.help.HelpActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpResetTest {

	private static File tile(String layer, String name) throws Exception {
		// Creates an empty file under the cache root, a layer folder and zoom folder 5, making the
		// folders first so reset has real files to delete.
		File file = new File(TileDiskCache.getCacheRoot() + layer + "/5/" + name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	@Test
	public void helpPagesOpenAndResetRestoresDefaultsAndClearsTheTileCache() throws Exception {
		ActivityController<BgsMapActivity> controller = Robolectric.buildActivity(BgsMapActivity.class).setup();
		BgsMapActivity map = controller.get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(map);
		map.mapView.getProjection().zoomToLatLon(52, -1.5, 9);
		prefs.edit().putBoolean("maplayerBedrock", false).putBoolean("maplayerHistoric", true).commit();
		File cached = tile("OSBedrockSuperficial", "15_9.dat");
		File historic = tile("histGeology", "15_9.png");
		// A folder the map does not use; reset must leave it in place.
		File other = tile("otherApp", "1_1.png");
		shadowOf(map).clickMenuItem(R.id.menu_help);
		// The map is paused as it would be behind the help screen, so its view is saved before
		// reset runs; the resume at the end must then read what reset left behind.
		controller.pause();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();

		help.getWindow().getDecorView().findViewWithTag("map.html").performClick();
		assertEquals("map.html", shadowOf(help).getNextStartedActivity().getStringExtra("url"));

		help.findViewById(R.id.help_reset).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Clearing finishes after the click returns, so the wait polls until both the starting and
		// the finished toast have appeared.
		Services.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast("Clearing the map cache..."));
		assertEquals("Map reset and cache cleared.", ShadowToast.getTextOfLatestToast());

		// Both layer files must be gone, and so must the layer folder itself, which is the file's
		// grandparent.
		assertFalse(cached.exists() || historic.exists() || cached.getParentFile().getParentFile().exists());
		assertTrue(other.exists());
		assertTrue(prefs.getBoolean("maplayerBedrock", false));
		assertFalse(prefs.getBoolean("maplayerHistoric", true));
		assertFalse(prefs.contains("BUNDLE_LOCATION_ZOOM"));
		controller.resume();
		assertEquals(5, map.mapView.getZoomLevel());
	}
}
