/*
 * InfoFetchTask calls at most one of these on the main thread per run.
 */
package app.tiles;

public interface InfoCallback {
 void onInfoLoaded(PlaceInfo data);
 void onInfoFailed(PlaceInfo data);
 void onNoConnection(PlaceInfo data);
}
