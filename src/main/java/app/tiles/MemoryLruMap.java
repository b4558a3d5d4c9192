package app.tiles;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered tile map whose remove recycles the tile through the codec.
 */
class MemoryLruMap extends LinkedHashMap {
    final MemoryTileCache cache;

    MemoryLruMap(MemoryTileCache cache, int initialCapacity,
                 float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.cache = cache;
    }

    @Override
    public Object put(Object key, Object value) {
        // Replacing a key's tile through put does not recycle the old tile.
        return putEntry((TileKey) key, value);
    }

    @Override
    public Object remove(Object key) {
        // recycle the removed tile
        Object bitmap = super.remove(key);
        if (bitmap != null) {
            cache.codec.recycle(bitmap);
        }
        return bitmap;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {

        // Checked after each insert against the heap-derived cap in the owning cache; the eldest
        // goes through remove so that its tile is recycled.
        if (size() > cache.maxEntries)
            remove(eldest.getKey());
        return false;
    }

    public Object putEntry(TileKey key, Object value) {

        return super.put(key, value);
    }
}
