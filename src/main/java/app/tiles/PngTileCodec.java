package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * This version of tile I/O handles only tiles in png format.
 * This code works directly in Bitmaps to store and recover raster data.
 */
public class PngTileCodec implements TileSource {
	
	private final BitmapFactory.Options options;

	@Override
	public Object load(String path) {
		return decodeFile(path);
	}

	@Override
	public String buildUrl(TileKey tileKey, String urlTemplate) {
		// Bounds are sent in array order with three decimals and tagged with spatial reference
		// 102100. GeoProjection must therefore return them in that reference and in that order.
		double[] bounds = GeoProjection.tileBoundsMeters(tileKey.tileX, tileKey.tileY, tileKey.zoom);
		return urlTemplate + String.format(Locale.US, "&bboxSR=102100&bbox=%.3f,%.3f,%.3f,%.3f", bounds[0], bounds[1], bounds[2],
				bounds[3]);
	}

	@Override
	public Object decode(InputStream in) {
		return decodeStream(in);
	}

	@Override
	public Object encode(Object data) {
		Bitmap bitmap = (Bitmap)data;
		// No conversion is done; the decoded Bitmap is stored as is.
		return identity(bitmap);
	}

	@Override
	public void writeTo(Object data, FileOutputStream fos) {
		Bitmap bitmap = (Bitmap)data;
		writePng(bitmap, fos);
	}

	@Override
	public void recycle(Object data) {
		Bitmap bitmap = (Bitmap)data;
		recycle(bitmap);
	}
	
	/**
	 * Constructor pre-sets read parameters into the options
	 */
	public PngTileCodec() {
		// ARGB_8888 with no sampling or density scaling keeps decoded size and pixel values equal
		// to the file.
		options = new BitmapFactory.Options();
	    options.inDither = false;                     //Disable Dithering mode
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;   //Set a specific image format (each pixel is stored by 4 bytes)
	    options.inSampleSize = 1;
	    options.inScaled = false;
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

	public void writePng(Bitmap bitmap, FileOutputStream outputStream) {
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
	}

	public void recycle(Bitmap bitmap) {
		// The bitmap must not be used after this call.
		bitmap.recycle();
	}

	public Bitmap identity(Bitmap bitmap) {
		return bitmap;
	}


}
