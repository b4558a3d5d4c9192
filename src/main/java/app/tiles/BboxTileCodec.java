/*
 * Serves tiles as Android Bitmaps fetched from a server that takes a bounding box, and caches them
 * as PNG files. buildUrl turns a tile's x, y and zoom into Web Mercator meter bounds through
 * GeoProjection and appends them to the base URL. The TileSource methods cast each Object tile to
 * Bitmap and forward to typed helpers, which decode with one shared options object and write PNG.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class BboxTileCodec implements TileSource {


    private final BitmapFactory.Options options = new BitmapFactory.Options();

    @Override
    public Object load(String filePath) {
        return decodeFile(filePath);
    }

    @Override
    public void recycle(Object tile) {
        recycleBitmap((Bitmap) tile);
    }

    @Override
    public void writeTo(Object tile, FileOutputStream out) {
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


    /**
     * Decodes at full size in 32-bit ARGB with no density scaling, subsampling or dithering, so
     * tiles keep the pixels the server sent.
     */
    public BboxTileCodec() {
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        options.inScaled = false;
    }

    @Override
    public String buildUrl(TileKey key, String base) {
        StringBuilder path = new StringBuilder().append(base);
        // Order is minX, minY, maxX, maxY in meters, matching the bbox text below.
        double[] mm = GeoProjection.tileBoundsMeters(key.tileX, key.tileY, key.zoom);
        // Uses three decimals with a decimal point in any locale, so zoom 0 tile 0,0 gives
        // &bbox=-20037508.343,-20037508.343,20037508.343,20037508.343.
        path.append(String.format(Locale.US, "&bbox=%.3f,%.3f,%.3f,%.3f", mm[0], mm[1], mm[2], mm[3]));

            return path.toString();
    }

    @Override
    public String getFileExtension() {

        return ".png";
    }



    public Bitmap decodeStream(InputStream in) {
        return BitmapFactory.decodeStream(in, null, options);
    }

    public Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath, options);
    }

    public void writePngToStream(Bitmap bitmap, FileOutputStream out) {
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    public void recycleBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }


    public Bitmap identity(Bitmap x) {
        return x;
    }

}
