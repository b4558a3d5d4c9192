/*
 * Takes location fixes and pushes them into the activity by moving its location marker and storing
 * the coordinates in gpsLat and gpsLon. The first fix that falls inside the map projection's
 * bounds zooms the map to level 14. On the first fix from the GPS provider, it re-registers
 * activity.locationListener for GPS updates only and zooms again if the fix is in bounds.
 */
package org.draviren.map;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {

	final BgsMapActivity activity;

	LocationUpdateListener(BgsMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();

		activity.locationMarker.setLocation(lat, lon);
		activity.gpsLat = lat;
		activity.gpsLon = lon;

		// firstFix is set only once a fix lands in bounds, so out-of-bounds fixes keep the zoom
		// pending.
		if (!activity.firstFix && activity.mapView.getProjection().isInBounds(lat, lon)) {
			activity.mapView.getProjection().zoomToLatLon(lat, lon, 14);
			activity.firstFix = true;
		}

		// On the first GPS fix, switch to GPS-only updates
		if (!activity.firstFixGps && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			activity.locationManager.removeUpdates(activity.locationListener);
			// Updates come at most every 7000 ms and only after a move of at least 1 m.
			activity.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 7 * 1000, 1, activity.locationListener);
			if (activity.mapView.getProjection().isInBounds(lat, lon))
				activity.mapView.getProjection().zoomToLatLon(lat, lon, 14);
			activity.firstFixGps = true;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
