package org.draviren.map.geo;

/**
 * The class to create an OS Grid point.
 */
final class GridPoint {

	private int easting;
	private int northing;

	/**
	 * Holds values in the same units as the offsets parseGridRef builds.
	 */
	public GridPoint(int easting, int northing) {
		this.easting = easting;
		this.northing = northing;
	}

	public int getEasting() {
		return easting;
	}

	public int getNorthing() {
		return northing;
	}
}
