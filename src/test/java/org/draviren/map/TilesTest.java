/*
 * The map is run against responses supplied through Services, with native graphics so that drawn
 * pixels can be read. The first test waits until the centre of a drawn map shows the expected
 * superficial colour. It then checks that a tile was saved as a .dat file that
 * EncryptedBitmapTileCodec reads back as a 256-pixel-wide bitmap. Finally it goes offline, clears
 * the in-memory tiles, and expects the same colour from disk with no toast. The second test
 * expects repeated offline draws to raise exactly one no-connection toast.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;

import app.tiles.EncryptedBitmapTileCodec;
import app.tiles.TileDiskCache;

import org.draviren.host.Services;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TilesTest {

	private static final int TILL = 0xffd9c9e0; // superficial colour of the unit at the start centre

	/**
	 * Integer division picks the pixel at half width and half height, so a 480 by 800 bitmap gives
	 * (240, 400).
	 */
	private static int centre(Bitmap map) {
		return map.getPixel(map.getWidth() / 2, map.getHeight() / 2);
	}

	@Test
	public void downloadsTilesCachesThemEncryptedAndReadsThemBackFromDisk() throws Exception {
		Services.start();
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		// The path is joined with no separator, so getCacheRoot must end with one. Zoom 5 is the
		// start zoom that StartTest asserts.
		File folder = new File(TileDiskCache.getCacheRoot() + "OSBedrockSuperficial/5");
		Services.draw(activity.mapView);
		// Drawing repeatedly lets the tile fetch finish, and the loop stops once the centre pixel
		// shows the superficial colour.
		Services.idleUntil(() -> centre(Services.draw(activity.mapView)) == TILL);
		assertEquals(TILL, centre(Services.draw(activity.mapView)));

		// Any stored tile will do, so the first entry listed is decoded.
		File[] files = folder.listFiles();
		assertTrue(files[0].getName().endsWith(".dat"));
		Bitmap stored = new EncryptedBitmapTileCodec().readFile(files[0].getPath());
		assertNotNull(stored);
		assertEquals(256, stored.getWidth());

		Services.offline();
		// With the memory cache emptied and the network off, the colour can only come back from
		// the encrypted files on disk.
		activity.mapView.clearTileCache();
		Services.draw(activity.mapView);
		assertEquals(TILL, centre(Services.draw(activity.mapView)));
		// A successful disk read must not go down the no-connection path that shows a toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void withNoConnectionOneToastSaysSo() throws Exception {
		Services.offline();
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		Services.draw(activity.mapView);
		// After the first toast, one more draw and a one-second wait with the looper idled give
		// any second toast time to appear. The count must still be 1.
		Services.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		Services.draw(activity.mapView);
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("No Internet connection available. Please try again.", ShadowToast.getTextOfLatestToast());
	}
}
