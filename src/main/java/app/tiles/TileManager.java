package app.tiles;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Supplies the tiles of one layer: from memory, else from the disk cache, else downloaded from
 * the layer's tile service in the background.
 */
public class TileManager {

    /** Background geology tiles, cached encrypted. */
    public static final TileSource GEOLOGY_TILES = new EncryptedBitmapTileCodec();
    /** Historical map tiles, cached as PNG. */
    public static final TileSource HISTORICAL_MAP_TILES = new PngTileTreeCodec();
    /** Borehole map export tiles. */
    public static final TileSource BOREHOLE_TILES = new PngTileCodec();
    /** Linear features WMS tiles. */
    public static final TileSource LINEAR_FEATURE_TILES = new BboxTileCodec();

    private final TileListener listener;
    private final String url;
    private final boolean cached;
    private final TileSource codec;
    private final MemoryTileCache memoryCache;
    private final TileDiskCache diskCache;
    /** Tiles the service gave none for. */
    private final HashSet<TileKey> unknownKeys = new HashSet<TileKey>();
    private final ArrayList<TileTask> tasks = new ArrayList<TileTask>();

    public TileManager(TileListener listener, String url, String cacheName, boolean cached,
                       int diskEntries, int memoryEntries, TileSource codec) {
        this.listener = listener;
        this.url = url;
        this.cached = cached;
        this.codec = codec;
        this.memoryCache = new MemoryTileCache(memoryEntries, codec);
        this.diskCache = cached ? new TileDiskCache(cacheName, diskEntries, codec) : null;
    }

    /**
     * Runs on the UI thread. Gives loadingTile while the tile is on its way and unknownTile where
     * the service gave none.
     */
    public Object getTile(int x, int y, int zoom, Object loadingTile, Object unknownTile) {
        TileKey key = new TileKey(x, y, zoom);
        Object tile = memoryCache.get(key);
        if (tile != null) {
            return tile;
        }
        if (unknownKeys.contains(key)) {
            return unknownTile;
        }
        if (memoryCache.trackedKeys.contains(key)) {
            return loadingTile;
        }
        if (cached && diskCache.contains(key)) {
            tile = diskCache.get(key);
            if (tile != null) {
                memoryCache.put(key, tile);
                return tile;
            }
        }
        memoryCache.trackedKeys.add(key);
        TileTask task = new TileTask(key);
        tasks.add(task);
        task.execute();
        return loadingTile;
    }

    /** Cancels the downloads still on their way; the next getTile asks for them again. */
    public void cancelAll() {
        for (TileTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
        memoryCache.trackedKeys.clear();
    }

    /** Recycles the tiles held in memory. */
    public void clearMemory() {
        memoryCache.recycleAll();
        unknownKeys.clear();
    }

    /** Downloads one tile, writes it to the disk cache and keeps it in memory. */
    private class TileTask extends AsyncTask<Void, Void, Object> {
        private final TileKey key;
        private boolean networkError = false;

        TileTask(TileKey key) {
            this.key = key;
        }

        @Override
        protected Object doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(codec.buildUrl(key, url)).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                Object tile = codec.decode(in);
                in.close();
                if (tile == null) {
                    return null;
                }
                if (cached) {
                    diskCache.put(key, tile);
                }
                return codec.encode(tile);
            } catch (IOException e) {
                networkError = true;
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Object tile) {
            tasks.remove(this);
            memoryCache.trackedKeys.remove(key);
            if (tile != null) {
                memoryCache.put(key, tile);
                listener.onTileLoaded(key);
            } else if (networkError) {
                listener.onNetworkError(key);
            } else {
                unknownKeys.add(key);
                listener.onTileUpdated(key);
            }
        }
    }
}
