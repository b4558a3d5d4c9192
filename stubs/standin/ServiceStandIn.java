/*
 * Stand-in for the outside services the app calls, which can't be reached here: the geology, historical,
 * borehole and linear-feature tile services, the geology and borehole identify services, the gazetteer and the
 * news feed. It is an HTTP proxy on loopback: the JVM's http.proxyHost/Port and https.proxyHost/Port point the
 * app's own URLs at it. It answers each request by host and path from GeoData, and takes CONNECT for the one
 * https service (map.example) through TLS with the key store map.example.p12 beside it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ServiceStandIn {

	private static final char[] PASSWORD = "standin".toCharArray();

	private final ServerSocket server;
	private final GeoData data;
	private final SSLSocketFactory tls;

	/** Starts answering on a free loopback port; dir holds the data files and the key store. */
	public ServiceStandIn(File dir) throws Exception {
		data = new GeoData(new File(dir, "data"));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(new File(dir, "map.example.p12"));
		keys.load(in, PASSWORD);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(keyManagers.getKeyManagers(), null, null);
		tls = context.getSocketFactory();
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "service stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread worker = new Thread(() -> serve(socket), "service stand-in request");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String[] request = readHead(in);
			if (request[0].equals("CONNECT")) {
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				// Unlike an HTTP proxy, which relays a CONNECT tunnel to the named host untouched,
				// this one ends the TLS here with its own key, so the client sees this server's
				// certificate rather than the host's.
				socket = tls.createSocket(socket, null, true);
				String host = request[1].split(":")[0];
				request = readHead(socket.getInputStream());
				// Only one request is read from the tunnel and its body is never read; the reply
				// ends the connection, where a proxy would relay the whole session.
				answer(socket, URI.create("https://" + host + request[1]));
			} else {
				answer(socket, URI.create(request[1]));
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Reads a request line and its headers; gives the method and the target. */
	private static String[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int last4 = 0;
		int c;
		while (last4 != 0x0d0a0d0a && (c = in.read()) != -1) {
			head.write(c);
			last4 = (last4 << 8) | c;
		}
		String firstLine = head.toString("US-ASCII").split("\r\n")[0];
		return firstLine.split(" ");
	}

	private void answer(Socket socket, URI uri) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String host = uri.getHost();
		String path = uri.getPath();
		byte[] body = null;
		String type = "image/png";
		if (host.equals("tiles.example")) {
			body = tile(path);
		} else if (host.equals("mapapps.example") && path.endsWith("/MapServer/export")) {
			String[] size = query.get("size").split(",");
			body = data.boreholeMap(bbox(query), Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		} else if (host.equals("map.example") && path.endsWith("/WMSServer") && "GetMap".equals(query.get("request"))) {
			body = data.faultMap(bbox(query), Integer.parseInt(query.get("width")), Integer.parseInt(query.get("height")));
		} else if (host.equals("maps.geosurvey.example") && path.endsWith("/IdentifyGeology")) {
			type = "application/json";
			body = bytes(data.identifyGeology(Double.parseDouble(query.get("x")), Double.parseDouble(query.get("y"))));
		} else if (host.equals("maps.geosurvey.example") && path.endsWith("/MapServer/identify")) {
			type = "application/json";
			String[] point = query.get("geometry").split(",");
			body = bytes(data.identifyBoreholes(Double.parseDouble(point[0]), Double.parseDouble(point[1]),
					Double.parseDouble(query.get("tolerance"))));
		} else if (host.equals("maps.mapservice.example") && path.endsWith("/SearchPCandGazetteer")) {
			type = "text/xml";
			body = bytes(data.gazetteer(query.get("searchstring")));
		} else if (host.equals("www.geosurvey.example") && path.equals("/news/rss.xml")) {
			type = "application/rss+xml";
			body = bytes(data.rss());
		}
		OutputStream out = socket.getOutputStream();
		// A proxy would forward requests for any host or path not matched above; here they get 404
		// with an empty body.
		String status = body == null ? "404 Not Found" : "200 OK";
		if (body == null) {
			body = new byte[0];
		}
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	/** Tiles named L{zoom}/R{row hex}/C{column hex}.png under each layer's folder. */
	private byte[] tile(String path) throws IOException {
		String kind;
		if (path.startsWith("/OS_Geology/")) {
			kind = "combined";
		} else if (path.startsWith("/OS_Geology_Bedrock/")) {
			kind = "bedrock";
		} else if (path.startsWith("/OS_Geology_Superficial/")) {
			kind = "superficial";
		} else if (path.startsWith("/WilliamSmithMap/Layers/_alllayers/")) {
			kind = "historical";
		} else {
			return null;
		}
		String[] parts = path.split("/");
		int n = parts.length;
		if (n < 3 || !parts[n - 3].startsWith("L") || !parts[n - 2].startsWith("R") || !parts[n - 1].startsWith("C")
				|| !parts[n - 1].endsWith(".png")) {
			return null;
		}
		return data.tile(kind, Integer.parseInt(parts[n - 3].substring(1)), Integer.parseInt(parts[n - 2].substring(1), 16),
				Integer.parseInt(parts[n - 1].substring(1, parts[n - 1].length() - 4), 16));
	}

	private static double[] bbox(Map<String, String> query) {
		String[] parts = query.get("bbox").split(",");
		double[] box = new double[4];
		for (int i = 0; i < 4; i++) {
			box[i] = Double.parseDouble(parts[i]);
		}
		return box;
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
