/*
 * Checks GeoProjection's conversions between latitude and longitude, tile pixels at a zoom, and
 * Web Mercator meters, in both directions, along with clamping at the world's edge and null
 * results outside it.
 */
package app.tiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GeoProjectionTest {

	@Test
	public void pixelsDegreesAndMetersConvertBothWays() {
		int[] pixel = GeoProjection.latLonToTilePixel(51.5, -0.13, 14);
		double[] latLon = GeoProjection.pixelToLatLon(pixel[0], pixel[1], 14);
		assertEquals(51.5, latLon[0], 0.0001);
		assertEquals(-0.13, latLon[1], 0.0001);
		// pixels past the world's edge are clamped to it
		assertEquals(-180, GeoProjection.pixelToLatLon(-5, 0, 5)[1], 0);

		double[] meters = GeoProjection.latLonToMeters(51.5, -0.13);
		// metersToLonLat takes easting then northing, the reverse of latLonToMeters' order, and
		// gives longitude first.
		double[] lonLat = GeoProjection.metersToLonLat(meters[1], meters[0]);
		assertEquals(-0.13, lonLat[0], 1e-9);
		assertEquals(51.5, lonLat[1], 1e-9);
		// An easting 190/180 of the half-width lies ten degrees past the east edge and wraps to
		// -170.
		assertEquals(-170, GeoProjection.metersToLonLat(20037508.34 * 190 / 180, 0)[0], 1e-6);
		// Values a fraction of a meter past the half-width give null.
		assertNull(GeoProjection.metersToLonLat(-20037509, 0));
		assertNull(GeoProjection.metersToLonLat(0, 20037509));
	}

	@Test
	public void tileBoundsRunWestSouthEastNorthInMeters() {
		assertArrayEquals(new double[] {-20037508.343, -20037508.343, 20037508.343, 20037508.343},
				GeoProjection.tileBoundsMeters(0, 0, 0), 0.001);
		double[] tile = GeoProjection.tileBoundsMeters(1, 0, 1);
		// At zoom 1, tile x 1, y 0 is the north-east quarter, so y counts down from the north.
		assertArrayEquals(new double[] {0, 0, 20037508.343, 20037508.343}, tile, 0.001);
		// The grid's top edge is at about 85.0511 degrees, the Mercator limit, not 90.
		assertEquals(85.0511, GeoProjection.tileYToLat(0, 3), 0.0001);
		// At zoom 2 four tiles span 360 degrees, so tile 1 starts at -90.
		assertEquals(-90, GeoProjection.tileXToLon(1, 2), 0);
	}
}
