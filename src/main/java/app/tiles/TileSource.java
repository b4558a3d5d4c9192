package app.tiles;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * How one kind of tile is named on its service, read from a download or a cached file, stored
 * and released.
 */
public interface TileSource {

    /** Reads a cached tile file; null when it cannot be read. */
    Object load(String path);

    /** The tile's address on a service whose base address is urlTemplate. */
    String buildUrl(TileKey key, String urlTemplate);

    /** Reads a downloaded tile; null when the data is no tile. */
    Object decode(InputStream in);

    /** Turns a downloaded tile, once written to the cache, into the tile kept in memory. */
    Object encode(Object tile);

    /** Writes a downloaded tile to its cache file; throws when the file cannot be written. */
    void writeTo(Object tile, FileOutputStream out) throws IOException;

    /** Releases a tile that is no longer kept. */
    void recycle(Object tile);

    /** The ending of cached tile file names. */
    String getFileExtension();
}
