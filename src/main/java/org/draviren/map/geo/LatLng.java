/*
 * Holds one latitude and longitude pair. GridConverter fills it in decimal degrees, and toString
 * joins the two as "lat, lon".
 */
package org.draviren.map.geo;

/**
 * The class to create Latitude and Longitude coordinates.
 */
public final class LatLng {

	private double latitude;
	private double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return String.valueOf(latitude) + ", " + String.valueOf(longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
