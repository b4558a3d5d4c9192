package org.draviren.map.geo;

/**
 * The class to convert OS Grid References to Latitude and Longitude coordinates.
 */
public final class GridConverter {

	/**
	 * Computed once at class load and used in the latitude series of toLatLng.
	 */
	private static final double meridianFactor;
	private static final double originMeridianArc;

	static {
		meridianFactor = (1.0 - (Math.sqrt(0.9933294602384026))) / (1.0 + (Math.sqrt(0.9933294602384026)));
		// Meridian arc from the equator to latitude 49 degrees on the Airy ellipsoid
		originMeridianArc = 6377563.396 * (0.8537833644572427 - 0.002505636963581098 * Math.sin(1.710422666954443) + 2.620236941473997e-06
				* Math.sin(3.420845333908886) - 3.381658631516503e-09 * Math.sin(5.1312680008633285));
	}

	/**
	 * Parses the two letters of an OS grid reference into the easting and northing offsets of its 100 km square.
	 * 
	 * @param gridRef
	 *            Grid reference of type String which needs to be parsed to return the easting and the northing.
	 * @return GridPoint easting and northing.
	 */
	private static GridPoint parseGridRef(String gridRef) {
		// Needs at least two upper-case characters. An unknown first letter, or a second letter
		// missing from the table such as 'I', throws IllegalArgumentException.
		int e100km;
		int n100km;
		switch (gridRef.charAt(0)) {
		case 'H':
			e100km = 0;
			n100km = 2;
			break;
		case 'J':
			e100km = 1;
			n100km = 2;
			break;
		case 'N':
			e100km = 0;
			n100km = 1;
			break;
		case 'O':
			e100km = 1;
			n100km = 1;
			break;
		case 'S':
			e100km = 0;
			n100km = 0;
			break;
		case 'T':
			e100km = 1;
			n100km = 0;
			break;
		default:
			throw new IllegalArgumentException();
		}
		int e100kmOffset = e100km * 500 * 1000;
		int n100kmOffset = n100km * 500 * 1000;
		// Letters run row by row, five per row: index % 5 gives the column, index / 5 the row.
		// Example: "TG": T gives (500000, 0), G is index 16 and adds (100000, 300000), giving
		// (600000, 300000).
		String char500kgrid = "VWXYZQRSTULMNOPFGHJKABCDE";
		int gridRefIndex = char500kgrid.indexOf(gridRef.charAt(1));
		if (gridRefIndex == -1) {
			throw new IllegalArgumentException();
		}
		int eastings = e100kmOffset + (gridRefIndex % 5) * 100 * 1000;
		int northings = n100kmOffset + (gridRefIndex / 5) * 100 * 1000;
		return new GridPoint(eastings, northings);
	}

	/**
	 * This is the helper method which converts the easting and northing, visible on the Ordnance Survey Maps, to Latitude/Longitude coordinates.
	 * 
	 * @param inputNorthing
	 *            Northing of type double which will be converted into Latitude.
	 * @param inputEasting
	 *            Easting of type double which will be converted into Longitude.
	 * @param gridReference
	 *            String identifying the Grid Reference.
	 * @return Latitude and Longitude (decimal degrees).
	 */
	public static LatLng toLatLng(double inputNorthing, double inputEasting, String gridReference) {
		// The northing comes first in the arguments. Example: for "SV", parsed as (0, 0), easting
		// becomes inputEasting - 400000 and northing inputNorthing + 100000.
		GridPoint gridPoint = parseGridRef(gridReference);
		double easting = inputEasting - 400000 + gridPoint.getEasting(); // Specifies eastings
		double northing = inputNorthing + 100000 + gridPoint.getNorthing(); // Specifies northings
		double centralMeridian = -2.0; // Degrees
		// Calculate OGB Latitude
		double M = northing / 0.9996012717;
		M += originMeridianArc;
		// M2 and M3 are in radians, and latitude stays in radians until converted below.
		double M2 = M / 6366914.609441699;
		double M3 = M2 + ((3.0 * meridianFactor) / 2.0 - (27.0 * meridianFactor * meridianFactor * meridianFactor) / 32.0) * Math.sin(2.0 * M2) + (((21.0 * meridianFactor
				* meridianFactor) / 16.0) - ((55.0 * meridianFactor * meridianFactor * meridianFactor * meridianFactor) / 32.0))
				* Math.sin(4.0 * M2) + ((151.0 * meridianFactor * meridianFactor * meridianFactor / 96.0) * Math.sin(6.0 * M2));
		double N = 6377563.396 / Math.sqrt(1.0 - 0.006670539761597337 * Math.sin(M3) * Math.sin(M3));
		double T = Math.tan(M3) * Math.tan(M3);
		double C = 0.006715334668516107 * Math.cos(M3) * Math.cos(M3);
		double R = 6335021.6057848735 / Math.pow((1.0 - 0.006670539761597337 * Math.sin(M3) * Math.sin(M3)), 1.5);
		double D = easting / (0.9996012717 * N);
		double latitude = M3 - ((N * Math.tan(M3)) / R)
				* ((D * D / 2.0) - ((5.0 + 3.0 * T + 10.0 * C - 4.0 * C * C - 0.06043801201664496) * D * D * D * D / 24.0) + ((61.0 + 90.0 * T + 298.0 * C + 45.0 * T * T
						- 1.692264336466059 - 3.0 * C * C) * D * D * D * D * D * D / 720.0));
		latitude = latitude * (180.0 / Math.PI);

		// Calculate OGB Longitude
		double longitude = ((D - ((1.0 + 2.0 * T + C) * D * D * D) / 6.0) + ((5.0 - 2.0 * C + 28.0 * T - 3.0 * C * C + 0.053722677348128856 + 24.0 * T * T)
				* D * D * D * D * D) / 120.0)
				/ Math.cos(M3);
		// Longitude is computed relative to the -2 degree central meridian and shifted back here.
		longitude = centralMeridian + longitude * (180.0 / Math.PI);

		return new LatLng(latitude, longitude);
	}
}
