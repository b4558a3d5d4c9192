package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This version of tile I/O stores bitmap tiles as PNG data which is
 * gzip compressed and AES encrypted in the file.
 */
public class EncryptedBitmapTileCodec implements TileSource {
	
	private static void log(String message) {
	}
	
	private final BitmapFactory.Options options;

	@Override
	public Object load(String path) {
		return readFile(path);
	}

	@Override
	public String buildUrl(TileKey tileKey, String urlTemplate) {
		// The remote name ends in ".png", while stored files use ".dat" from getFileExtension. For
		// example, zoom 12, tileY 255, tileX 16 gives "L12/R000000ff/C00000010.png".
		String tileName = "L"+String.format("%02d", tileKey.zoom)+"/R"+String.format("%08x", tileKey.tileY)+"/C"+String.format("%08x", tileKey.tileX)+".png";
		return urlTemplate+tileName;
	}

	@Override
	public Object decode(InputStream in) {
		// Downloaded tiles are plain image data and are decoded without decryption.
		return decodeStream(in);
	}

	@Override
	public Object encode(Object data) {
		Bitmap bitmap = (Bitmap)data;
		return identity(bitmap);
	}

	@Override
	public void writeTo(Object data, FileOutputStream fos) throws IOException {
		Bitmap bitmap = (Bitmap)data;
		// Cached files are always encrypted through encodeTile; readFile reverses this.
		writeTo(bitmap, fos);
	}

	@Override
	public void recycle(Object data) {
		Bitmap bitmap = (Bitmap)data;
		dispose(bitmap);
	}
	
	/**
	 * Constructor pre-sets read parameters into the options
	 */
	public EncryptedBitmapTileCodec() {
		options = new BitmapFactory.Options();
	    options.inDither = false;                     //Disable Dithering mode
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;   //Set a specific image format (each pixel is stored by 4 bytes)
	    options.inSampleSize = 1;
	    options.inScaled = false;
	}

	@Override
	public String getFileExtension() {
		return ".dat";
	}

	public Bitmap decodeStream(InputStream in) {
		return BitmapFactory.decodeStream(in, null, options);
	}

	/**
	 * Read all bytes of a stream into a tile.
	 *
	 * @param inputStream
	 *            raw tile data stream of tile
	 * @return tile holding the raw bytes, or null on a read error
	 */
	private TileData readData(InputStream inputStream) {
		boolean error = false;
		TileData tile = new TileData();
		try {
			DataInputStream dis = new DataInputStream(inputStream);
			byte[] chunk = new byte[10240];
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nread = 0;
			// Appends 10 KB chunks until end of stream.
			while ((nread = dis.read(chunk)) > 0) {
				buffer.write(chunk, 0, nread);
			}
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
	 * Read the recorded image file
	 *
	 * @param filePath path to the encrypted tile file
	 * @return decrypted Bitmap image, or null on error
	 */
	public Bitmap readFile(String filePath) {
		log("fileToTile: " + filePath);
		boolean error = false;
		Bitmap tile = null;
		if (filePath != null) {
			FileInputStream inputStream = null;
			TileData data = null;
			try {
				try {
					// Recover the stored, compressed data
					inputStream = new FileInputStream(filePath);
					data = readData(inputStream);
				} finally {
					if (inputStream != null)
						inputStream.close();
				}
			} catch (FileNotFoundException e) {
				// A missing file returns null without attempting decryption.
				e.printStackTrace();
				log("FileNotFoundException: " + e.getMessage());
				error = true;
			} catch (IOException e) {
				// Other I/O errors leave error unset, so decoding still runs on whatever was read.
				e.printStackTrace();
				log("IOException: " + e.getMessage());
			}
			if (!error && data != null)
				tile = decodeTile(data); //decrypt and decode the stored data into the Bitmap
		}
		return tile;
	}

	public void writeTo(Bitmap bitmap, FileOutputStream outputStream) throws IOException {
		try {
			// Stored layout is a 16-byte IV, then the AES-CBC ciphertext of a gzip-compressed,
			// serialised ByteArrayHolder wrapping the PNG bytes.
			TileData data = encodeTile(bitmap); //compress and encrypt the tile before writing it
			outputStream.write(data.data);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void dispose(Bitmap bitmap) {
		bitmap.recycle();
	}

	public Bitmap identity(Bitmap bitmap) {
		return bitmap;
	}

	private TileData encodeTile(Bitmap bitmap) throws IOException {
		// Must produce the same 16-byte key as decodeTile and EncryptedTileCodec, or stored tiles
		// become unreadable.
		String ivKeySeed = "255AE223CE90431C31AB64337F0E99C3CBEE7E57E3E9F56D2D3F65AFC67F33F8".substring(40,45)+
                "FDE33A8D5DE9695C61AB64337F8F7616510C987248368FF50C781EB2CBC45BD2".substring(8,17)+
                "0D8AA16366F6D1C56035ECF6C658EB38D4E828BEA996933F1E01AA744682BA42".substring(43,46)+
                "255AE223CE90431C31AB64337F0E99C3CBEE7E57E3E9F56D2D3F65AFC67F33F8".substring(11,26);
		 
		byte[] keyBytes = hexToBytes(ivKeySeed);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] clearTextBytes = baos.toByteArray();
		byte[] plainBytes = new byte[32];
		log("Clear bytes length = "+clearTextBytes.length);
		// These 32-byte samples of the start and end require at least 32 bytes; shorter data makes
		// arraycopy throw.
		System.arraycopy(clearTextBytes, 0, plainBytes, 0, plainBytes.length);
		log("Clear bytes start : "+bytesToHex(plainBytes));
		System.arraycopy(clearTextBytes, clearTextBytes.length-plainBytes.length, plainBytes, 0, plainBytes.length);
		log("Clear bytes end : "+bytesToHex(plainBytes));
		// Compress the clear data
		try {
			// Compression must come before encryption, since ciphertext does not compress.
			clearTextBytes = deflate(clearTextBytes);
		} catch (IOException e) {
			log("Error compressing data: " + e.getMessage());
			throw e;
		}
		log("Compressed bytes length = "+clearTextBytes.length);
		System.arraycopy(clearTextBytes, 0, plainBytes, 0, plainBytes.length);
		log("Compressed bytes start : "+bytesToHex(plainBytes));
		System.arraycopy(clearTextBytes, clearTextBytes.length-plainBytes.length, plainBytes, 0, plainBytes.length);
		log("Compressed bytes end : "+bytesToHex(plainBytes));
		// Encrypt the compressed data
		byte[] cypherText = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			// No IV is given, so the cipher generates one. It is read back with getIV and stored
			// in front of the data so decoding can recover it.
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			cypherText = cipher.doFinal(clearTextBytes);
			byte[] iv = cipher.getIV();
			log("initializationVector = "+bytesToHex(iv));
			// PKCS5 pads to the next multiple of 16. For example, 1000 compressed bytes give 1008
			// of ciphertext, plus the 16-byte IV, for 1024 in total.
			byte[] encryptedDataBytes = new byte[iv.length+cypherText.length];
			System.arraycopy(iv, 0, encryptedDataBytes, 0, iv.length);
			System.arraycopy(cypherText, 0, encryptedDataBytes, iv.length, cypherText.length);
			cypherText = encryptedDataBytes;
		} catch (Exception e) {
			log("Error encrypting data: " + e.getMessage());
			e.printStackTrace();
		}
		log("Encrypted bytes length = "+cypherText.length);
		System.arraycopy(cypherText, 0, plainBytes, 0, plainBytes.length);
		log("Encrypted bytes start : "+bytesToHex(plainBytes));
		System.arraycopy(cypherText, cypherText.length-plainBytes.length, plainBytes, 0, plainBytes.length);
		log("Encrypted bytes end : "+bytesToHex(plainBytes));
		TileData data = new TileData();
		data.data = cypherText;
		return data;
	}

	private Bitmap decodeTile(TileData data) {
		log("decrypt: " + data);
		byte[] decryptedData = null;
		 String ivKeySeed = "255AE223CE90431C31AB64337F0E99C3CBEE7E57E3E9F56D2D3F65AFC67F33F8".substring(40,45)+
		                    "FDE33A8D5DE9695C61AB64337F8F7616510C987248368FF50C781EB2CBC45BD2".substring(8,17)+
		                    "0D8AA16366F6D1C56035ECF6C658EB38D4E828BEA996933F1E01AA744682BA42".substring(43,46)+
		                    "255AE223CE90431C31AB64337F0E99C3CBEE7E57E3E9F56D2D3F65AFC67F33F8".substring(11,26);
		 byte[] keyBytes = hexToBytes(ivKeySeed);
		// Recover the initialisation vector from the start of the tile data
		byte[] iv = new byte[16];
		// Data shorter than the IV returns null without decrypting.
		if (data.data.length < iv.length) {
			log("DEM tile data is too short to be a valid encrypted DEM tile.");
		} else {
			System.arraycopy(data.data, 0, iv, 0, iv.length);
			// Separate the encrypted data from the IV header
			try {
				SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
				// The result is the gzip-compressed serialised holder, not yet the PNG bytes.
				decryptedData = cipher.doFinal(data.data, iv.length, data.data.length - iv.length);
			} catch (Exception e) {
				log("Decryption error: " + e.toString());
				e.printStackTrace();
			}
			try {
				// Replaces the caller's bytes, so data holds the PNG afterwards.
				data.data = inflate(decryptedData);
			} catch (Exception e) {
				log("Uncompress error: " + e.toString());
				e.printStackTrace();
			}
			// Returns null when the bytes are not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data.data, 0, data.data.length,options);
			if (bitmap == null) {
				log("Conversion to Bitmap failed: " + data);
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * Deflate a stream of byte data
	 *
	 * @param uncompressedBytes
	 *            byte data to compress
	 * @return deflated data bytes derived from uncompressed
	 * @throws IOException
	 */
	private static byte[] deflate(byte[] uncompressedBytes) throws IOException {
		// Compress the bytes
		ByteArrayOutputStream bos = null;
		GZIPOutputStream gzip = null;
		ObjectOutputStream output = null;
		try {
			// capture tile data as a buffer of deflated bytes
			bos = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(bos);
			// capture the stream of bytes to the buffer as a serialised array
			output = new ObjectOutputStream(gzip);
			output.writeObject(new ByteArrayHolder(uncompressedBytes));
			output.flush();
		} catch (IOException e) {
			// Only the message of the original exception is kept.
			throw new IOException(e.getMessage());
		} finally {
			try {
				if (output != null)
					output.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Read only after the finally block closes the chain, which writes the gzip trailer. Bytes
		// taken earlier would be an incomplete gzip stream.
		return bos.toByteArray();
	}

	/**
	 * Inflate compressed byte data
	 *
	 * @param compressedBytes
	 *            byte data to uncompress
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
	 * @param src
	 *            hexadecimal value string to convert to bytes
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
			int intVal = Integer
					.valueOf(src.substring(i * 2, m) + src.substring(m, n), 16);
			// Values above 127 wrap to negative bytes, so "FF" gives -1.
			ret[i] = Integer.valueOf(intVal).byteValue();
		}
		return ret;
	}
	
	private static final String hexDigits = "0123456789ABCDEF";

	/**
	 * Convert a byte[] array to a readable string (hex)
	 * 
	 * @param a byte[] to convert
	 * 
	 * @return String (hex), empty for null
	 */
	public static String bytesToHex(final byte[] a) {
		if (a == null)
			return "";
		// Two characters per byte.
		StringBuffer sb = new StringBuffer(a.length * 2);
		for (int i = 0; i < a.length; i++) {
			appendHexByte(sb, a[i]);
		}
		return sb.toString();
	}

	private static void appendHexByte(StringBuffer sb, final byte b) {
		// Writes the high nibble first. Masking with 0x0f removes sign extension, so -1 gives
		// "FF".
		sb.append(hexDigits.charAt((b >> 4) & 0x0f)).append(
				hexDigits.charAt(b & 0x0f));
	}

}
