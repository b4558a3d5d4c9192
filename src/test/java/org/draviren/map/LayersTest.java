/*
 * Drives the layers preference screen opened from the map's menu and checks that each choice
 * changes the map's layers at once. Bedrock and superficial act as a pair that is never both off:
 * turning one off brings the other back on. The last checks cover the up button returning to the
 * map and a help link loading its page from assets.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.draviren.R;
import org.draviren.help.HelpContentActivity;
import org.draviren.map.ui.MapView;
import org.draviren.preferences.BGSPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {

	private static boolean enabled(MapView map, String layer) {
		// Reads a MapLayer field of the map view by name through reflection, since the test needs
		// each layer's enabled state.
		return ((MapLayer) ReflectionHelpers.getField(map, layer)).isEnabled();
	}

	@Test
	public void layerChoicesDriveTheMapKeepOneBackgroundLayerAndLinkHelp() {
		BgsMapActivity map = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		shadowOf(map).clickMenuItem(R.id.menu_layers);
		Intent layers = shadowOf(map).getNextStartedActivity();
		BGSPreferences screen = Robolectric.buildActivity(BGSPreferences.class, layers).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = screen.getListView();
		// Five rows: bedrock, superficial, then items 2 to 4, which are toggled below.
		assertEquals(5, list.getCount());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);

		shadowOf(list).performItemClick(0); // bedrock off
		assertFalse(prefs.getBoolean("maplayerBedrock", true));
		assertTrue(enabled(map.mapView, "superficialLayer"));
		// With bedrock off, the combined bedrock-superficial layer goes off and only superficial
		// stays on.
		assertFalse(enabled(map.mapView, "bedrockSuperficialLayer"));
		shadowOf(list).performItemClick(1); // superficial off: bedrock comes back on
		assertTrue(prefs.getBoolean("maplayerBedrock", false));
		assertTrue(enabled(map.mapView, "bedrockLayer"));
		assertFalse(enabled(map.mapView, "superficialLayer"));

		// Written straight to preferences rather than through the list, yet the map still updates,
		// so the map follows the stored preference itself.
		prefs.edit().putBoolean("maplayerBedrock", false).commit(); // the last one off: superficial back on
		assertTrue(prefs.getBoolean("maplayerSuperficial", false));
		assertTrue(enabled(map.mapView, "superficialLayer"));

		// Items 2 to 4 switch on the linear features, borehole and historic layers; a second click
		// on item 3 turns boreholes off again.
		for (int item = 2; item < 5; item++) {
			shadowOf(list).performItemClick(item);
		}
		assertTrue(enabled(map.mapView, "linearFeaturesLayer"));
		assertTrue(enabled(map.mapView, "boreholesLayer"));
		assertTrue(enabled(map.mapView, "histLayer"));
		shadowOf(list).performItemClick(3);
		assertFalse(enabled(map.mapView, "boreholesLayer"));

		shadowOf(screen).clickMenuItem(android.R.id.home);
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(BgsMapActivity.class.getName(), home.getComponent().getClassName());
		// The up button must target the map with CLEAR_TOP set, so the existing map activity is
		// brought back rather than a new one stacked.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The help link is found by its tag and must load the matching page from the app's assets.
		screen.getWindow().getDecorView().findViewWithTag("historical.html").performClick();
		Intent help = shadowOf(screen).getNextStartedActivity();
		HelpContentActivity page = Robolectric.buildActivity(HelpContentActivity.class, help).setup().get();
		WebView shown = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/historical.html", shadowOf(shown).getLastLoadedUrl());
	}
}
