package app.tiles;

/**
	 * Holder for raw tile data.
	 */
	public class TileData {
		/**
		 * Stays null until a stream is read; decryption replaces it with the inflated bytes.
		 */
		public byte[] data = null;
		public boolean ready = false;
		
	}
