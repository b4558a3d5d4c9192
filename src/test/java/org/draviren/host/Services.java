package org.draviren.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import standin.ServiceStandIn;

/**
 * Starts the service stand-in once and points the JVM's proxies and trust store at it, as the app
 * runs here; waits for the app's background work.
 */
public final class Services {

	private static ServiceStandIn standIn;
	private static com.sun.net.httpserver.HttpServer replying;

	private Services() {
	}

	public static synchronized void start() throws Exception {
		if (standIn == null) {
			standIn = new ServiceStandIn(new File("stubs"));
			System.setProperty("javax.net.ssl.trustStore", "stubs/standin-trust.p12");
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		proxyPort(standIn.getPort());
	}

	/** Every request through the proxies gets this status and body. */
	public static synchronized void reply(int status, String body) throws Exception {
		if (replying != null) {
			replying.stop(0);
		}
		com.sun.net.httpserver.HttpServer server =
				com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		replying = server;
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		proxyPort(server.getAddress().getPort());
	}

	/** No connection: the proxies point at a loopback port where nothing listens. */
	public static void offline() throws Exception {
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		proxyPort(closed.getLocalPort());
	}

	private static void proxyPort(int port) {
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", Integer.toString(port));
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Draws a view as the screen would; drawing the map asks for its tiles. */
	public static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
