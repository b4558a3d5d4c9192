package app.tiles;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps TileKey to file path, and its remove deletes that file too.
 */
class DiskLruMap extends LinkedHashMap {

    final TileDiskCache cache;

    DiskLruMap(TileDiskCache cache, int initialCapacity,
               float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.cache = cache;
    }

    @Override
    public Object remove(Object key) {
        return removeAndDelete(key);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {

        // Checked after each insert and reads maxEntries each time, so going above the limit drops
        // the least recently used entry, through remove so that its file is deleted too.
        if (size() > cache.maxEntries)
            remove(eldest.getKey());
        return false;
    }

    public String removeAndDelete(Object key) {
        String path = (String) super.remove(key);
        if (path != null) {
            File file = new File(path);
            file.delete();
        }
        return path;
    }

}
