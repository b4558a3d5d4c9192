/*
 * Stores tiles as files under rootPath/zoom/x_y plus the codec's extension, and indexes them in a
 * DiskLruMap from TileKey to absolute path, ordered by access and capped at maxEntries; eviction
 * deletes the file. The constructor sets rootPath before building the map and scanning, since
 * scanExisting and buildPath both read it, then registers files left from earlier runs. put writes
 * through the codec and then registers, get loads through the codec, and all map access locks on
 * the map.
 */
package app.tiles;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

public class TileDiskCache {

    // Creating an LinkedHashMap of a desired capacity
    private LinkedHashMap entries = null;

    public int maxEntries;
    private String baseName;
    private String rootPath;
    private TileSource codec;

    public TileDiskCache(String baseName, int maxEntries, TileSource codec) {
        this.baseName = baseName;
        this.maxEntries = maxEntries;
        this.codec = codec;
        this.rootPath = getRootPath();
        entries = new DiskLruMap(this, this.maxEntries, 1.0f, true);
        scanExisting();
    }


    public String getRootPath() {
        String path = getCacheRoot();
        if (baseName != null) {
            // Example: baseName osm gives the cache root plus osm/; a null baseName uses the root
            // itself.
            path += baseName;
        }
        if (!path.endsWith("/")) {
            path += "/";
        }

        return path;
    }

    private static final String[] zoomFolders = {
            "13/",
            "14/",
    };


    // Registers tiles already stored under rootPath/[zoom]/
    private void scanExisting() {
        File dir = new File(rootPath);
        if (dir != null) {
            File[] zooms = dir.listFiles();
            if (zooms != null) {

                for (File zoom : zooms) {

                    File[] files = zoom.listFiles();
                    // A plain file beside the zoom folders has nothing to list.
                    if (files == null) continue;
                    String zoomLevel = zoom.getName();
                    for (File file : files) {
                        // [x]_[y].png
                        String filename = file.getName();

                        int underIndex = filename.indexOf('_');
                        int dotIndex = filename.indexOf('.');
                        try {
                            int xVal = Integer.parseInt(filename.substring(0, underIndex));
                            int yVal = Integer.parseInt(filename.substring(underIndex + 1, dotIndex));
                            int zVal = Integer.parseInt(zoomLevel);
                            TileKey entry = new TileKey(xVal, yVal, zVal);
                            // Registration follows listing order, not use order; past maxEntries
                            // the map evicts and deletes the earliest registered files.
                            entries.put(entry, file.getAbsolutePath());
                        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                            // Not a tile: a name without the underscore or dot, or with other text.
                            continue;
                        }
                    }
                }
            }
        }
    }

    public boolean contains(TileKey key) {
        synchronized (entries) {
            return entries.containsKey(key);
        }
    }

    public Object get(TileKey key) {
        String absPath;
        synchronized (entries) {
            // With no entry the path is null and load receives null, so callers check contains
            // first; the file is read outside the lock.
            absPath = (String) entries.get(key);
        }
        return codec.load(absPath);
    }

    public void put(TileKey key, Object value) {

        // The file is written before the entry is registered. An existing key keeps its entry and
        // its file at the same path is overwritten. A failed write drops the key's entry and file.
        File file = new File(buildPath(key));
        // The parent is the zoom folder, created on first use.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            //write to file in cache
            codec.writeTo(value, out);

            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            remove(key);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            remove(key);
            return;
        }

        synchronized (entries) {

            if (!entries.containsKey(key)) {
                // The map keeps a copy, so later changes to the caller's public key fields cannot
                // move an entry.
                TileKey newKey = new TileKey(key);
                entries.put(newKey, file.getAbsolutePath());
            }
        }
    }

    public void remove(TileKey key) {
        File file = new File(buildPath(key));
        synchronized (entries) {

            // Removing through the map already deletes a registered file; the delete below also
            // clears a file that was written but never registered.
            if (entries.containsKey(key)) {
                entries.remove(key);
            }
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private String buildPath(TileKey key) {
        // Same layout that scanExisting parses; example: zoom 14, x 8190, y 5447 gives rootPath
        // plus 14/8190_5447.png.
        return new StringBuilder().append(rootPath).append(key.zoom)
                .append("/").append(key.tileX).append("_")
                .append(key.tileY).append(codec.getFileExtension()).toString();
    }

    public static String getCacheRoot() {
        // A fixed folder under the external storage root.
        StringBuilder path = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/Android/data/example.geomap/.tilecache/");
        return path.toString();
    }

    @Override
    public String toString() {


        return "GEOMAP_LOCALLRUCACHE";
    }
}
