/*
 * Holds decoded tiles in an access-ordered MemoryLruMap, which recycles a tile through the codec
 * when it is removed or evicted past maxEntries. Every access locks on that map.
 */
package app.tiles;

import java.util.HashSet;
import java.util.LinkedHashMap;

public class MemoryTileCache {


    private LinkedHashMap lruMap = null;
    public HashSet trackedKeys = new HashSet(1);

    int maxEntries;
    TileSource codec;

    public MemoryTileCache(int maxEntries, TileSource codec) {
        this.maxEntries = maxEntries;
        this.codec = codec;
        long heapSize = Runtime.getRuntime().maxMemory() / 1000000;
        // Example: a heap maximum of 128,000,000 bytes gives 128, capping entries at min(122,
        // maxEntries).
        this.maxEntries = Math.min((int) (heapSize - 6), maxEntries);
        lruMap = new MemoryLruMap(this, this.maxEntries, 0.75f, true);
    }


    public Object get(TileKey key) {
        synchronized (lruMap) {
            return lruMap.get(key);
        }
    }

    public void put(TileKey key, Object tile) {
        synchronized (lruMap) {
            lruMap.put(key, tile);
        }
    }

    @Override
    public String toString() {

        return "GEOMAP_MEMORYCACHE";
    }

    public void recycleAll() {
        synchronized (lruMap) {
            for (Object tile : lruMap.values()) {
                codec.recycle(tile);
            }
            // clear does not call remove, so each tile is recycled once, by the loop above.
            lruMap.clear();
        }
    }


}
