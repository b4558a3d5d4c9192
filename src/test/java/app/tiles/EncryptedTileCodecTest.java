/*
 * Checks that a tile written by EncryptedBitmapTileCodec is read back by
 * EncryptedTileCodec.readFile as image bytes that decode to the original width and colour, and
 * that short arbitrary files give null. Native graphics mode makes Bitmap creation, compression
 * and decoding run real pixel code.
 */
package app.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncryptedTileCodecTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(byte[] bytes) throws Exception {
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	@Test
	public void readsBackAnEncryptedTileAndGivesNullForBadData() throws Exception {
		Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		tile.eraseColor(0xff336699);
		File stored = folder.newFile("tile.dat");
		FileOutputStream out = new FileOutputStream(stored);
		new EncryptedBitmapTileCodec().writeTo(tile, out);
		out.close();

		TileData plain = new EncryptedTileCodec().readFile(stored.getPath());
		// readFile only gives back the stored image's bytes, so they are decoded here with
		// BitmapFactory.
		Bitmap back = BitmapFactory.decodeByteArray(plain.data, 0, plain.data.length);
		assertEquals(256, back.getWidth());
		assertEquals(0xff336699, back.getPixel(100, 100));

		// Ten and sixty-four byte files come back as null rather than throwing.
		assertNull(new EncryptedTileCodec().readFile(write(new byte[10]).getPath()));
		assertNull(new EncryptedTileCodec().readFile(write(new byte[64]).getPath()));
	}
}
