/*
 * Converts between tile numbers, whole-map pixels, degrees and spherical Web Mercator meters on a
 * 6378137 m sphere. Tile and pixel numbers grow east and south from the north-west corner.
 * tileBoundsMeters chains the tile-to-degree and degree-to-meter steps for bounding-box requests.
 * Arrays come back in mixed orders: {lat, lon}, {px, py}, {lon, lat}, {y, x} and {minX, minY,
 * maxX, maxY}.
 */
package app.tiles;

public class GeoProjection {



    public static double tileXToLon(int x, int zoom) {
        // Example: x 1 at zoom 1 gives 1/2*360-180 = 0 degrees.
        return x / Math.pow(2.0, zoom) * 360.0 - 180;
    }

    public static double tileYToLat(int y, int zoom) {
        // Inverse Mercator through sinh: y 0 gives n = pi and about 85.0511 degrees, the northern
        // map edge, and y 2^zoom gives the southern edge.
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, zoom);
        return Math.atan(0.5 * (Math.exp(n) - Math.exp(-n))) * (180 / Math.PI);
    }


    public static double[] pixelToLatLon(int px, int py, int zoom) {
        // Width of the whole map in pixels at this zoom; inputs are clamped into 0 to width-1,
        // then scaled to -0.5 to 0.5. Example: zoom 0 with pixel 128,128 gives x = y = 0 and so
        // {0, 0}.
        int tileSize = 256 << zoom;

        double hmin = Math.min(tileSize - 1, Math.max(px, 0));
        double hmax = hmin / tileSize;
        double x = hmax - 0.5;

        hmin = Math.min(tileSize - 1, Math.max(py, 0));
        hmax = hmin / tileSize;
        double y = 0.5 - hmax;

        return new double[]{
                90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI,
                360 * x
        };
    }

    public static int[] latLonToTilePixel(double lat, double lon, int zoom) {
        // Normalized Mercator row from 0 at the north edge to 1 at the south; lat 0, lon 0 at zoom
        // 0 gives {128, 128}. The int casts truncate toward zero.
        double ty = (0.5 - (Math.log((1+Math.sin(Math.PI * lat / 180))/ (1-Math.sin(Math.PI * lat / 180))) / (4 * Math.PI)));
        int tileSize = 256 << zoom;


        return new int[]{
                (int)((lon +180) / 360 * tileSize),
                (int)(ty * tileSize),
        };
    }


    public static double[] metersToLonLat(double mx, double my) {
        // Returns null when mx is below, or my above, the projected extent of about 20037508.34 m;
        // otherwise the result is {lon, lat}.
        if (mx < -20037508.3427892 || my > 20037508.3427892)
            return null;
        else {
            double x = mx / 6378137.0 * (180 / Math.PI);
            double y = (Math.PI / 2 - 2 * Math.atan(Math.exp(-1 * my / 6378137.0))) * (180 / Math.PI);
            double x360 = (x + 180);
            // Wraps longitude into -180 up to 180; example: 190 gives x360 370, fx360 360 and so
            // -170.
            double fx360 = Math.floor(x360 / 360) * 360;
            x = x - fx360;
            return new double[]{x, y};
        }
    }

    /**
     * Returns {y, x}.
     */
    public static double[] latLonToMeters(double lat, double lon) {
        double y = latToMeters(lat);
        double x = lonToMeters(lon);
        return new double[]{y, x};
    }

    private static double lonToMeters(double lon) {
        if (lon > 180) { lon = 180;}
        if (lon < -180) { lon = -180;}
        return 6378137.0 * Math.toRadians(lon);
    }

    private static double latToMeters(double lat) {
        // 85.05112878 is the latitude where the square Web Mercator map ends; clamping keeps the
        // log below finite.
        if (lat > 85.05112878) { lat = 85.05112878;}
        if (lat < -85.05112878) { lat = -85.05112878;}
        // e is 0 here, so con becomes 1 and ts reduces to tan(pi/4 - lat/2), the spherical
        // formula.
        double e = Math.sqrt(1 - (1 * 1));
        double sinlat = Math.sin(Math.toRadians(lat));
        double con = e * sinlat;
        con = Math.pow((1 - con)/(1 + con), e /2);
        double ts = Math.tan(0.5 * (Math.PI / 2 - Math.toRadians(lat))) / con;
        return 0 - 1 * 6378137.0 * Math.log(ts);

    }


    public static double[] tileBoundsMeters(int x, int y, int zoom) {
        double minx = tileXToLon(x, zoom);
        double maxx = tileXToLon(x + 1, zoom);
        // Tile rows grow southward, so the bottom edge comes from row y + 1 and the top edge from
        // row y.
        double miny = tileYToLat(y + 1, zoom);
        double maxy = tileYToLat(y, zoom);

        return new double[]{
                lonToMeters(minx),
                latToMeters(miny),
                lonToMeters(maxx),
                latToMeters(maxy),
        };
    }

}
