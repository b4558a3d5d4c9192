/*
 * Checks what the map keeps across pause, resume and recreation: the historic layer's opacity
 * slider, the default combined layer, the viewed position and zoom, the search flag and GPS
 * tracking. Each test drives the activity through its ActivityController, then reads the map view,
 * its fields or the saved preferences.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import org.draviren.R;
import org.draviren.map.ui.LocationMarkerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeepViewTest {

	@Test
	public void historicalSliderSetsTheLayerAlphaKeptOverPauseAndResume() {
		// The historic layer is switched on before build so its slider panel shows, starting at
		// 127.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("maplayerHistoric", true).commit();
		ActivityController<BgsMapActivity> controller = Robolectric.buildActivity(BgsMapActivity.class).setup();
		BgsMapActivity activity = controller.get();
		SeekBar slider = (SeekBar) activity.findViewById(R.id.slider_seek_bar);
		assertEquals(View.VISIBLE, ((View) slider.getParent()).getVisibility());
		assertEquals(127, slider.getProgress());

		// Moving the slider sets the layer alpha at once; pause and resume must restore both the
		// alpha and the slider position.
		slider.setProgress(40);
		assertEquals(40, activity.mapView.getHistLayerAlpha());
		controller.pause().resume();
		assertEquals(40, activity.mapView.getHistLayerAlpha());
		assertEquals(40, slider.getProgress());

		// With layer 4 disabled, another pause and resume must hide the slider's panel.
		activity.mapView.setLayerEnabled(4, false);
		controller.pause().resume();
		assertEquals(View.INVISIBLE, ((View) slider.getParent()).getVisibility());
	}

	@Test
	public void combinedLayerStaysAfterPauseFromAFreshStart() {
		// With no saved choices, layer 1 must still be active after pause and resume, and the
		// superficial choice must be stored as true.
		ActivityController<BgsMapActivity> controller = Robolectric.buildActivity(BgsMapActivity.class).setup();
		controller.pause().resume();
		assertTrue(controller.get().mapView.isLayerActive(1));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("maplayerSuperficial", false));
	}

	@Test
	public void viewSurvivesPauseAndSearchMarkerAndGpsSurviveRecreation() {
		ActivityController<BgsMapActivity> controller = Robolectric.buildActivity(BgsMapActivity.class).setup();
		BgsMapActivity activity = controller.get();
		activity.mapView.getProjection().zoomToLatLon(52.0, -1.5, 9);
		controller.pause().resume();
		double[] view = activity.mapView.getProjection().getLatLon();
		assertEquals(52.0, view[0], 0.01);
		assertEquals(-1.5, view[1], 0.01);
		assertEquals(9, (int) view[2]);

		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS tracking is turned on and a grid reference searched, so both the flag and the
		// tracking exist before recreate.
		activity.findViewById(R.id.map_button_mylocation).performClick();
		activity.onGridrefSearch("SU 123 456");
		LocationMarkerView flag = ReflectionHelpers.getField(activity, "searchMarker");

		// recreate builds a new activity instance. The flag's position and visibility and the GPS
		// state must carry over, with one GPS location request registered in total.
		controller.recreate();
		BgsMapActivity recreated = controller.get();
		LocationMarkerView flagAgain = ReflectionHelpers.getField(recreated, "searchMarker");
		assertTrue(recreated != activity);
		assertEquals(View.VISIBLE, flagAgain.getVisibility());
		assertEquals(flag.latitude, flagAgain.latitude, 0);
		assertEquals(flag.longitude, flagAgain.longitude, 0);
		assertTrue(recreated.gpsStatus);
		assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}
}
