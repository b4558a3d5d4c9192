/*
 * Tests the my-location button. With GPS on, a press starts tracking and highlights the icon; the
 * first fix shows the marker and centres the map at zoom 14. Later fixes move only the marker, and
 * a second press stops tracking, after which fixes are ignored. With GPS off, the button offers
 * the system location settings instead.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import org.draviren.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

	/**
	 * The time is set to now and the accuracy to 5 m, so the fix is current and precise.
	 */
	static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void locationButtonTracksTheGpsFixAndStopsAgain() {
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		ShadowLocationManager gps = shadowOf(activity.locationManager);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ImageButton button = (ImageButton) activity.findViewById(R.id.map_button_mylocation);

		button.performClick();
		assertEquals("GPS enabled. Please wait for GPS Location...", ShadowToast.getTextOfLatestToast());
		// The icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.mylocation_highlight, shadowOf(button.getDrawable()).getCreatedFromResId());
		gps.simulateLocation(fix(52.8777, -1.0786));
		// The fix is delivered through the main looper, which is idled before the marker is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.locationMarker.getVisibility());
		assertEquals(52.8777, activity.locationMarker.latitude, 1e-9);
		double[] view = activity.mapView.getProjection().getLatLon();
		assertEquals(52.8777, view[0], 0.001);
		assertEquals(-1.0786, view[1], 0.001);
		assertEquals(14, (int) view[2]);

		// later fixes move the marker but not the map
		activity.mapView.getProjection().zoomToLatLon(52, -1, 9);
		// The map was moved to zoom 9 just above; this fix must move the marker while the zoom
		// stays at 9.
		gps.simulateLocation(fix(52.9, -1.1));
		ShadowLooper.idleMainLooper();
		assertEquals(52.9, activity.locationMarker.latitude, 1e-9);
		assertEquals(9, activity.mapView.getProjection().getZoom());

		button.performClick();
		assertEquals("GPS switching off...", ShadowToast.getTextOfLatestToast());
		// Switching off clears gpsStatus, restores the plain icon and hides the marker; a fix
		// after that leaves the marker's latitude unchanged.
		assertFalse(activity.gpsStatus);
		assertEquals(R.drawable.mylocation, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, activity.locationMarker.getVisibility());
		gps.simulateLocation(fix(51.5, -0.1));
		ShadowLooper.idleMainLooper();
		assertEquals(52.9, activity.locationMarker.latitude, 1e-9);
	}

	@Test
	public void withGpsOffTheLocationSettingsAreOffered() {
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		// With the provider disabled, the press starts no tracking and shows a dialog whose
		// positive button opens the location source settings.
		shadowOf(activity.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		activity.findViewById(R.id.map_button_mylocation).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.gpsStatus);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(shadowOf(activity).getNextStartedActivity().getAction()));
	}
}
