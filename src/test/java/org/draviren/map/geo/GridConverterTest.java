package org.draviren.map.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GridConverterTest {

	private static void assertAt(double lat, double lon, LatLng point) {
		assertEquals(lat, point.getLatitude(), 0.01);
		assertEquals(lon, point.getLongitude(), 0.01);
	}

	@Test
	public void eachFirstLetterPicksIts500kmSquareAndTheSecondIts100kmSquare() {
		// The two numbers are metre offsets inside the square named by the letters. The same
		// offsets under other letters land far apart, so each line tests the letter lookup.
		assertAt(51.50, -0.13, GridConverter.toLatLng(80000, 30000, "TQ")); // London
		assertAt(55.95, -3.19, GridConverter.toLatLng(73450, 25750, "NT")); // Edinburgh
		assertAt(57.15, -2.10, GridConverter.toLatLng(6000, 94000, "NJ")); // Aberdeen
		assertAt(58.98, -2.96, GridConverter.toLatLng(10000, 45000, "HY")); // Kirkwall
		assertAt(60.15, -1.15, GridConverter.toLatLng(41000, 47000, "HU")); // Lerwick
		assertAt(52.63, 1.30, GridConverter.toLatLng(8000, 23000, "TG")); // Norwich
		assertAt(54.44, -0.20, GridConverter.toLatLng(6000, 17000, "OV")); // off the Yorkshire coast
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownFirstLetterIsRejected() {
		GridConverter.toLatLng(45600, 12300, "AU");
	}

	@Test(expected = IllegalArgumentException.class)
	public void secondLetterIIsRejected() {
		GridConverter.toLatLng(45600, 12300, "SI");
	}
}
