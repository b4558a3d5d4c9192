/*
 * Identifies a tile by x, y and zoom and carries an optional payload that equals and hashCode
 * ignore, so keys differing only in payload find the same map entry. The fields are public and
 * mutable, so a key must not change while it sits in a map.
 */
package app.tiles;

public class TileKey {

    public int tileX, tileY, zoom;
    public Object payload;

    public TileKey(int tileX, int tileY, int zoom) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
        payload = null;
    }

    /**
     * Leaves all coordinates 0 and payload null.
     */
    public TileKey() {}

    public TileKey(TileKey other) {
        tileX = other.tileX;
        tileY = other.tileY;
        zoom = other.zoom;
        // The payload reference is shared, not copied.
        payload = other.payload;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[x=").append(tileX);
        builder.append(", y=").append(tileY);
        builder.append(", zoom=").append(zoom);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: x 1, y 2, zoom 3 gives 31+1 = 32, then 994, then 30817.
        result = prime * result + tileX;
        result = prime * result + tileY;
        result = prime * result + zoom;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof TileKey))
            return false;
        TileKey other = (TileKey) obj;
        if (tileX != other.tileX)
            return false;
        if (tileY != other.tileY)
            return false;
        if (zoom != other.zoom)
            return false;
        return true;
    }


}
