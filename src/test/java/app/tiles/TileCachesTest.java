/*
 * Exercises the tile caches and TileManager under Robolectric with native graphics. TileDiskCache
 * keeps files under the cache root as name, zoom, then x_y with the codec's extension; it is
 * checked for reload, eviction, removal and failed writes. Bounding-box URLs are built under a
 * comma-decimal locale, MemoryTileCache's least-recently-used eviction recycles what it drops, and
 * TileManager makes one request per tile, reports unknown and failed tiles, and cancels. Services
 * answers or refuses tile requests, and the main looper is run to deliver AsyncTask results.
 */
package app.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.draviren.host.Services;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileCachesTest {

	private static Bitmap tile(int colour) {
		Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		tile.eraseColor(colour);
		return tile;
	}

	@Test
	public void diskCacheStoresByZoomAndTileFindsStoredTilesAgainAndDeletesWhatItDrops() throws Exception {
		// Capacity 2 lets a third tile push out the least recently used one.
		TileDiskCache cache = new TileDiskCache("test", 2, new PngTileTreeCodec());
		TileKey key = new TileKey(8000, 5000, 14);
		cache.put(key, tile(0xffff0000));
		File file = new File(TileDiskCache.getCacheRoot() + "test/14/8000_5000.png");
		assertTrue(file.exists());
		// These names are no tile keys, and the next cache made over this folder has to cope with
		// them.
		assertTrue(new File(TileDiskCache.getCacheRoot() + "test/14/x_y.png").createNewFile());
		assertTrue(new File(TileDiskCache.getCacheRoot() + "test/14/.nomedia").createNewFile());
		assertTrue(new File(TileDiskCache.getCacheRoot() + "test/.nomedia").createNewFile());

		// A new cache over the same folder finds the first cache's tile from the files on disk.
		TileDiskCache again = new TileDiskCache("test", 2, new PngTileTreeCodec());
		assertTrue(again.contains(key));
		assertEquals(0xffff0000, ((Bitmap) again.get(key)).getPixel(5, 5));
		assertNull(again.get(new TileKey(1, 1, 14)));

		again.put(new TileKey(1, 1, 14), tile(0xff00ff00));
		// This third entry exceeds capacity 2, so key, now the oldest, is dropped and its file
		// deleted.
		again.put(new TileKey(2, 2, 14), tile(0xff0000ff));
		assertFalse(again.contains(key));
		assertFalse(file.exists());
		// remove deletes the tile's file as well as its entry.
		again.remove(new TileKey(2, 2, 14));
		assertFalse(new File(TileDiskCache.getCacheRoot() + "test/14/2_2.png").exists());
		assertTrue(again.contains(new TileKey(1, 1, 14)));

		// a tile file that can't be opened, or can't be written on a full disk, is not kept
		assertTrue(new File(TileDiskCache.getCacheRoot() + "test/14/3_3.png").mkdir());
		// A directory in the file's place makes opening it fail, and the entry is not kept.
		again.put(new TileKey(3, 3, 14), tile(0xff00ff00));
		assertFalse(again.contains(new TileKey(3, 3, 14)));
		// /dev/full accepts the open but fails every write, standing for a full disk.
		Files.createSymbolicLink(Paths.get(TileDiskCache.getCacheRoot() + "test/14/4_4.png"), Paths.get("/dev/full"));
		again.put(new TileKey(4, 4, 14), tile(0xff00ff00));
		assertFalse(again.contains(new TileKey(4, 4, 14)));
	}

	@Test
	public void boundingBoxesKeepTheirDecimalPointsInACommaLocale() {
		Locale before = Locale.getDefault();
		// Default number formatting would now use a comma decimal separator; the expected strings
		// need points.
		Locale.setDefault(Locale.GERMANY);
		try {
			String world = "-20037508.343,-20037508.343,20037508.343,20037508.343";
			assertEquals("&bbox=" + world, new BboxTileCodec().buildUrl(new TileKey(0, 0, 0), ""));
			// PngTileCodec puts bboxSR=102100 before the bbox; BboxTileCodec gives the bbox alone.
			assertEquals("&bboxSR=102100&bbox=" + world, new PngTileCodec().buildUrl(new TileKey(0, 0, 0), ""));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void memoryCacheKeepsItsLatestTilesAndRecyclesWhatItDrops() {
		MemoryTileCache memory = new MemoryTileCache(2, new PngTileTreeCodec());
		Bitmap first = tile(1);
		Bitmap second = tile(2);
		Bitmap third = tile(3);
		memory.put(new TileKey(1, 1, 5), first);
		memory.put(new TileKey(2, 1, 5), second);
		memory.get(new TileKey(1, 1, 5));
		// Reading first made second the least recently used, so this put evicts and recycles
		// second.
		memory.put(new TileKey(3, 1, 5), third);
		assertNull(memory.get(new TileKey(2, 1, 5)));
		assertTrue(second.isRecycled());
		assertEquals(first, memory.get(new TileKey(1, 1, 5)));

		// recycleAll recycles every held tile and empties the cache.
		memory.recycleAll();
		assertTrue(first.isRecycled() && third.isRecycled());
		assertNull(memory.get(new TileKey(3, 1, 5)));
	}

	@Test
	public void managerAsksOnceATileGivesUnknownWhereNoneAndCancels() throws Exception {
		Services.start();
		List<String> told = new ArrayList<String>();
		TileListener listener = new TileListener() {
			public void onTileLoaded(TileKey key) {
				told.add("loaded " + key);
			}

			public void onTileUpdated(TileKey key) {
				told.add("updated " + key);
			}

			public void onNetworkError(TileKey key) {
				told.add("error " + key);
			}
		};
		// cached is false, so there is no disk cache and every miss goes to the network.
		TileManager manager = new TileManager(listener, "http://tiles.example/OS_Geology_Bedrock/", "OSBedrock", false,
				10, 10, TileManager.GEOLOGY_TILES);
		Bitmap loading = tile(0);
		Bitmap unknown = tile(1);
		assertEquals(loading, manager.getTile(15, 10, 5, loading, unknown));
		// While the first request is in flight, trackedKeys answers loading and no second download
		// starts.
		assertEquals(loading, manager.getTile(15, 10, 5, loading, unknown));
		assertEquals(loading, manager.getTile(0, 0, 5, loading, unknown));
		Services.idleUntil(() -> told.size() == 2);
		assertEquals("[loaded [x=15, y=10, zoom=5], updated [x=0, y=0, zoom=5]]", told.toString());
		assertEquals(256, ((Bitmap) manager.getTile(15, 10, 5, loading, unknown)).getWidth());
		// The unknown set now answers this key without another request.
		assertEquals(unknown, manager.getTile(0, 0, 5, loading, unknown));

		manager.getTile(16, 10, 5, loading, unknown);
		// cancelAll cancels the download and clears trackedKeys; a cancelled AsyncTask skips
		// onPostExecute, so nothing is told.
		manager.cancelAll();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(2, told.size());
		Services.offline();
		// With trackedKeys cleared the key is requested again; offline, the IOException sets
		// networkError and onNetworkError follows.
		assertEquals(loading, manager.getTile(16, 10, 5, loading, unknown));
		Services.idleUntil(() -> told.size() == 3);
		assertEquals("error [x=16, y=10, zoom=5]", told.get(2));
	}
}
