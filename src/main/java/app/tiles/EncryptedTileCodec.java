package app.tiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads, decrypts and decompresses encrypted ".dat" DEM tiles.
 * Each tile consists of an AES initialisation vector followed by the AES encrypted,
 * gzip compressed and serialised byte data of the tile.
 */
public class EncryptedTileCodec implements TileSource {
	
	private static void log(String message) {
	}
	
	@Override
	public Object load(String path) {
		return readFile(path);
	}

	@Override
	public String buildUrl(TileKey tileKey, String urlTemplate) {
		// Zoom is two decimal digits; row and column are eight lowercase hex digits, row first.
		// For example, zoom 5, tileY 26, tileX 3 gives "L05/R0000001a/C00000003.dat".
		String tileName = "L"+String.format("%02d", tileKey.zoom)+"/R"+String.format("%08x", tileKey.tileY)+"/C"+String.format("%08x", tileKey.tileX)+".dat";
		return urlTemplate+tileName;
	}

	@Override
	public Object decode(InputStream in) {
		return readTile(in);
	}

	@Override
	public Object encode(Object data) {
		TileData tileData = (TileData)data;
		// Turns the stored bytes into decrypted, inflated bytes in place, on the same TileData
		// object.
		return decrypt(tileData);
	}

	@Override
	public void writeTo(Object data, FileOutputStream fos) throws IOException {
		TileData tileData = (TileData)data;
		// Writes the bytes as held, with no encryption applied.
		writeTo(tileData, fos);
	}

	@Override
	public void recycle(Object data) {
		TileData tileData = (TileData)data;
		dispose(tileData);
	}

	/**
	 * Read all bytes of a stream into a tile.
	 * 
	 * @param inputStream raw tile data stream
	 * @return tile holding the raw bytes, or null on a read error
	 */
	public TileData readTile(InputStream inputStream) {
		boolean error = false;
		TileData tile = new TileData();
		try {
			DataInputStream dis = new DataInputStream(inputStream);
			byte[] chunk = new byte[10240];
			ByteArrayOutputStream  buffer = new ByteArrayOutputStream ();
			int nread = 0;
			// Appends 10 KB chunks until end of stream, so the total size need not be known in
			// advance.
			while ((nread = dis.read(chunk)) > 0) {
			    buffer.write(chunk, 0, nread);
			}
			// Closing the wrapper also closes the caller's stream.
			dis.close(); // Close the stream
			tile.data = buffer.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}
		if (error)
			tile = null;
		return tile;
	}
	
	/**
	 * Read a tile from file and decrypt it
	 * 
	 * @param filePath path to tile
	 * @return decrypted tile, or null on error
	 */
	public TileData readFile(String filePath) {
		boolean error = false;
		TileData tile = null;
		if (filePath != null) {
			FileInputStream inputStream = null;
			try {
				try {
					// Recover the stored, compressed data
					inputStream = new FileInputStream(filePath);
					tile = readTile(inputStream);
					// A null tile from a failed read, or data too short to hold an IV, ends in the
					// generic Exception handler, so the result is null.
					tile = decrypt(tile);
				} finally {
					if (inputStream != null)
						inputStream.close();
				}
			} catch (IOException e) {
				// Open or close failures land here without setting error. A tile already decrypted
				// before a failed close is still returned.
				e.printStackTrace();
			} catch (Exception e) {
				log(e.getMessage());
				e.printStackTrace();
				error = true;
			}
		}
		if (error)
			tile = null;
		return tile;
	}
	
	/**
	 * Write the raw tile bytes to the stream
	 *
	 * @param tile
	 * @param outputStream
	 */
	public void writeTo(TileData tile, FileOutputStream outputStream) throws IOException {
		try {
			outputStream.write(tile.data);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * The tile data is stored simply as a byte[], so there is no disposal action required.
	 * 
	 * @param tile
	 */
	public void dispose(TileData tile) {
	}
	
	/**
	 * Decrypt and inflate the tile data.
	 * See decryptAndInflate
	 * @param tile
	 */
	public TileData decrypt(TileData tile) {
		return decryptAndInflate(tile);
	}
	
	private TileData decryptAndInflate(TileData tile) {
		 // The slices give 5+9+3+15 = 32 hex digits, so hexToBytes yields a 16-byte AES-128 key.
		 // EncryptedBitmapTileCodec builds the key the same way, and the two must change together.
		 String ivKeySeed = "255AE223CE90431C31AB64337F0E99C3CBEE7E57E3E9F56D2D3F65AFC67F33F8".substring(40,45)+
		                    "FDE33A8D5DE9695C61AB64337F8F7616510C987248368FF50C781EB2CBC45BD2".substring(8,17)+
		                    "0D8AA16366F6D1C56035ECF6C658EB38D4E828BEA996933F1E01AA744682BA42".substring(43,46)+
		                    "255AE223CE90431C31AB64337F0E99C3CBEE7E57E3E9F56D2D3F65AFC67F33F8".substring(11,26);
		 byte[] keyBytes = hexToBytes(ivKeySeed);
		// Recover the initialisation vector from the start of the tile data
		byte[] iv = new byte[16];
		// Under 16 bytes there is no room for the IV. The checked exception escapes undeclared,
		// and readFile turns it into null.
		if (tile.data.length < iv.length) throw sneakyThrow(new Exception("DEM tile data is too short to be a valid encrypted DEM tile."));
		// Layout is a 16-byte IV followed by the CBC ciphertext.
		System.arraycopy(tile.data, 0, iv, 0, iv.length);
		// Separate the encrypted data from the IV header
		byte[] decrypted = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
			// Holds the decrypted, still gzip-compressed serialised ByteArrayHolder.
			decrypted = cipher.doFinal(tile.data, iv.length, tile.data.length-iv.length);
		} catch (Exception e) {
			log("Decryption error: " + e.toString());
			e.printStackTrace();
			// Like data too short for an IV, this escapes undeclared and readFile turns it into null.
			throw sneakyThrow(e);
		}
		try {
			// Overwrites the tile's bytes, so the same object is returned holding the plain data.
			tile.data = inflate(decrypted);
		} catch (IOException e) {
			log("Uncompress error: "+e.toString());
			e.printStackTrace();
		}
		return tile;
	}
	
	/**
	 * Inflate compressed byte data 
	 * @param compressedBytes byte data to uncompress
	 * @return expanded bytes originally compressed
	 * @throws IOException
	 */
	private static byte[] inflate(byte[] compressedBytes) throws IOException {
		// Decompress the bytes
		ByteArrayInputStream bis = null;
		GZIPInputStream gis = null;
		ObjectInputStream input = null;
		ByteArrayHolder holder = null;
		try {

			//capture tile data as a buffer of deflated bytes
			bis = new ByteArrayInputStream(compressedBytes);
			gis = new GZIPInputStream(bis);
			//unpack the stream to recover the original data bytes array
			input = new ObjectInputStream(gis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Any class other than ByteArrayHolder or byte[] fails with
					// InvalidClassException before it is instantiated.
					if (!name.equals(ByteArrayHolder.class.getName()) && !name.equals(byte[].class.getName()))
						throw new InvalidClassException(name, "Unexpected class in tile data");
					return super.resolveClass(desc);
				}
			};
			try {
				holder = (ByteArrayHolder)input.readObject();
			} catch (ClassNotFoundException e) {
				log("Error de-serialising data from uncompression");
				e.printStackTrace();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (input != null) input.close();
				// Closing the object stream also closes the gzip stream beneath it.
				if (bis != null) bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return holder.bytes;
	}

	/**
	 * Convert a hexadecimal string to a byte array
	 * 
	 * @param src hexadecimal value string to convert to bytes
	 * @return converted bytes
	 */
	public static byte[] hexToBytes(String src) {
		int m = 0, n = 0;
		// An odd-length string drops its last digit.
		int byteLen = src.length() / 2; // 2 hex = 1 byte
		byte[] ret = new byte[byteLen];
		for (int i = 0; i < byteLen; i++) {
			m = i * 2 + 1;
			n = m + 1;
			int intVal = Integer.valueOf(src.substring(i * 2, m) + src.substring(m, n), 16);
			// Values above 127 wrap to negative bytes, so "FF" gives -1.
			ret[i] = Integer.valueOf(intVal).byteValue();
		}
		return ret;
	}
	
	@Override
	public String getFileExtension() {
		// Suffix used for locally stored tiles.
		return ".dat";
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the erased T lets a checked exception escape undeclared. The return type
		// lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

}
