/*
 * Implements TileSource by casting each Object tile to Bitmap and forwarding to typed helpers that
 * share one decode options object. buildUrl and writePngToStream carry the format rules: hex row
 * and column folders, and a write that throws when compression fails.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tile source for PNG tiles served from a zoom, row and column folder tree; tiles are kept as
 * Bitmaps and cached as PNG files.
 */
public class PngTileTreeCodec implements TileSource {

    private final BitmapFactory.Options options = new BitmapFactory.Options();

    @Override
    public void recycle(Object tile) {
        recycleBitmap((Bitmap) tile);
    }

    @Override
    public void writeTo(Object tile, FileOutputStream out) throws IOException {
        writePngToStream((Bitmap) tile, out);
    }

    @Override
    public Object decode(InputStream in) {
        return decodeStream(in);
    }

    @Override
    public Object encode(Object tile) {
        return identity((Bitmap) tile);
    }

    @Override
    public Object load(String filePath) {
        return decodeFile(filePath);
    }

    /**
     * Decodes at full size in 32-bit ARGB with no density scaling, subsampling or dithering.
     */
    public PngTileTreeCodec() {
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        options.inScaled = false;
    }


    @Override
    public String buildUrl(TileKey key, String base) {
        // Zoom is two decimal digits, row and column eight lowercase hex digits; example: zoom 5,
        // row 10, column 255 gives L05/R0000000a/C000000ff.png after base.
        StringBuilder path = new StringBuilder().append(base).append("L")
                .append(String.format("%02d", key.zoom)).append("/").append("R")
                .append(String.format("%08x", key.tileY)).append("/").append("C")
                .append(String.format("%08x", key.tileX)).append(".png");
            return path.toString();
    }

    @Override
    public String getFileExtension() {

    return ".png";
}

    /**
     * BitmapFactory returns null for a stream it cannot decode, and decode passes that null on.
     */
    public Bitmap decodeStream(InputStream in) {
        return BitmapFactory.decodeStream(in, null, options);
    }

    public Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath, options);
    }

    public void writePngToStream(Bitmap bitmap, FileOutputStream out) throws IOException {
        // A false return becomes an IOException, which TileDiskCache.put catches to drop the entry
        // and its file.
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
            throw new IOException("PNG tile could not be written");
    }

    public void recycleBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }


    public Bitmap identity(Bitmap x) {
        return x;
    }

}
