package app.tiles;

/**
 * Told on the UI thread when a TileManager's tile arrives, changes, or cannot be fetched.
 */
public interface TileListener {

    void onTileLoaded(TileKey key);

    void onTileUpdated(TileKey key);

    void onNetworkError(TileKey key);
}
