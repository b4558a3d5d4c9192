/*
 * Wraps a byte array in a Serializable object, storing the given reference.
 */
package app.tiles;

import java.io.Serializable;

public class ByteArrayHolder implements Serializable {
    public byte[] bytes;

    public ByteArrayHolder(byte[] bytes) {
        this.bytes = bytes;
    }
}
