/*
 * Part of the stand-in for the outside services (see ServiceStandIn): the small data files in stubs/data
 * (geological units, boreholes, faults, places, news) and the answers the services give from them:
 * rendered tiles and map images, identify results, gazetteer matches and the news feed.
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public class GeoData {

	private static final double RADIUS = 6378137.0;

	private final List<String[]> units;
	private final List<String[]> boreholes;
	private final List<String[]> faults;
	private final List<String[]> places;
	private final List<String[]> news;

	public GeoData(File dir) throws IOException {
		units = read(new File(dir, "geology.csv"));
		boreholes = read(new File(dir, "boreholes.csv"));
		faults = read(new File(dir, "faults.csv"));
		places = read(new File(dir, "places.csv"));
		news = read(new File(dir, "news.csv"));
	}

	private static List<String[]> read(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	/** The unit at a point, or null outside them all. */
	String[] unitAt(double lat, double lon) {
		for (String[] unit : units) {
			if (lat >= Double.parseDouble(unit[0]) && lon >= Double.parseDouble(unit[1])
					&& lat <= Double.parseDouble(unit[2]) && lon <= Double.parseDouble(unit[3])) {
				return unit;
			}
		}
		return null;
	}

	static double[] toMeters(double lat, double lon) {
		return new double[] {RADIUS * Math.toRadians(lon),
				RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
	}

	/** The point whose latitude and longitude are row[at] and row[at + 1], in web mercator metres. */
	private static double[] metersAt(String[] row, int at) {
		return toMeters(Double.parseDouble(row[at]), Double.parseDouble(row[at + 1]));
	}

	static double[] toLatLon(double x, double y) {
		return new double[] {Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2),
				Math.toDegrees(x / RADIUS)};
	}

	/**
	 * A 256 x 256 tile coloured, in blocks of 4 pixels, by the unit at each place: kind is
	 * "combined" (superficial over bedrock), "bedrock", "superficial" or "historical" (bedrock in
	 * old paper tones). Null where no unit shows.
	 */
	public byte[] tile(String kind, int zoom, int row, int col) throws IOException {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		double tiles = Math.pow(2, zoom);
		boolean any = false;
		for (int py = 0; py < 256; py += 4) {
			double n = Math.PI * (1 - 2 * (row + (py + 2) / 256.0) / tiles);
			double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
			for (int px = 0; px < 256; px += 4) {
				double lon = (col + (px + 2) / 256.0) / tiles * 360 - 180;
				int argb = colour(kind, unitAt(lat, lon));
				if (argb != 0) {
					any = true;
					for (int i = 0; i < 16; i++) {
						image.setRGB(px + i % 4, py + i / 4, argb);
					}
				}
			}
		}
		return any ? png(image) : null;
	}

	private static int colour(String kind, String[] unit) {
		if (unit == null) {
			return 0;
		}
		int bedrock = Integer.parseInt(unit[6].substring(1), 16);
		int superficial = unit[9].isEmpty() ? 0 : 0xff000000 | Integer.parseInt(unit[9].substring(1), 16);
		if (kind.equals("superficial")) {
			return superficial;
		}
		if (kind.equals("combined") && superficial != 0) {
			return superficial;
		}
		if (kind.equals("historical")) {
			// half way to the colour of old paper
			int r = (((bedrock >> 16) & 0xff) + 0xe8) / 2;
			int g = (((bedrock >> 8) & 0xff) + 0xd8) / 2;
			int b = ((bedrock & 0xff) + 0xb0) / 2;
			return 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return 0xff000000 | bedrock;
	}

	/** The identify answer for a point in web mercator metres; {} outside every unit. */
	public String identifyGeology(double x, double y) {
		double[] latLon = toLatLon(x, y);
		String[] unit = unitAt(latLon[0], latLon[1]);
		if (unit == null) {
			return "{}";
		}
		return "{\"BedrockLexCode\":" + quote(unit[4]) + ",\"BedrockText\":" + quote(unit[5])
				+ ",\"SuperficialLexCode\":" + quote(unit[7]) + ",\"SuperficialText\":" + quote(unit[8]) + "}";
	}

	/** The boreholes within tolerance metres (web mercator) of a point. */
	public String identifyBoreholes(double x, double y, double tolerance) {
		StringBuilder json = new StringBuilder("{\"results\":[");
		String separator = "";
		for (String[] hole : boreholes) {
			double[] at = metersAt(hole, 5);
			if (Math.hypot(at[0] - x, at[1] - y) <= tolerance) {
				json.append(separator).append("{\"layerName\":\"Boreholes\",\"attributes\":{\"NAME\":").append(quote(hole[0]))
						.append(",\"ID\":").append(quote(hole[1])).append(",\"REFERENCE\":").append(quote(hole[2]))
						.append(",\"LENGTH\":").append(hole[3]).append(",\"YEAR_KNOWN\":").append(quote(hole[4])).append("}}");
				separator = ",";
			}
		}
		return json.append("]}").toString();
	}

	/** A transparent image of the bbox (web mercator metres) with a dot at each borehole in it. */
	public byte[] boreholeMap(double[] bbox, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xc0, 0x00, 0x60));
		for (String[] hole : boreholes) {
			int[] p = pixel(metersAt(hole, 5), bbox, width, height);
			g.fillOval(p[0] - 4, p[1] - 4, 9, 9);
		}
		g.dispose();
		return png(image);
	}

	/** A transparent image of the bbox (web mercator metres) with the faults that cross it. */
	public byte[] faultMap(double[] bbox, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(3));
		for (String[] fault : faults) {
			int[] a = pixel(metersAt(fault, 1), bbox, width, height);
			int[] b = pixel(metersAt(fault, 3), bbox, width, height);
			g.drawLine(a[0], a[1], b[0], b[1]);
		}
		g.dispose();
		return png(image);
	}

	private static int[] pixel(double[] meters, double[] bbox, int width, int height) {
		return new int[] {(int) Math.round((meters[0] - bbox[0]) / (bbox[2] - bbox[0]) * width),
				(int) Math.round((bbox[3] - meters[1]) / (bbox[3] - bbox[1]) * height)};
	}

	/** The gazetteer answer: name*easting*northing* of each place whose name holds the text. */
	public String gazetteer(String text) {
		StringBuilder found = new StringBuilder();
		for (String[] place : places) {
			if (place[0].toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
				double[] at = metersAt(place, 1);
				found.append(place[0]).append('*').append(String.format(Locale.ROOT, "%.2f", at[0]))
						.append('*').append(String.format(Locale.ROOT, "%.2f", at[1])).append('*');
			}
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://maps.mapservice.example/\">"
				+ xml(found.toString()) + "</string>";
	}

	/** The news feed as RSS. */
	public String rss() {
		StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Geology news</title><link>http://www.geosurvey.example/news</link>");
		for (String[] item : news) {
			feed.append("<item><title>").append(xml(item[1])).append("</title><link>").append(xml(item[2]))
					.append("</link><pubDate>").append(item[0]).append("</pubDate></item>");
		}
		return feed.append("</channel></rss>").toString();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
