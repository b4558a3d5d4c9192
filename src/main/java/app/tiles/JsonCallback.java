/*
 * JsonFetchTask calls at most one of these on the main thread per run.
 */
package app.tiles;

import org.json.JSONObject;

public interface JsonCallback {
    void onJsonLoaded(JSONObject data);

    void onNoConnection();
}
