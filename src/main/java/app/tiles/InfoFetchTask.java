/*
 * Fetches place details for one map point off the main thread and reports the outcome through an
 * InfoCallback. execute takes the x and y as floats; doInBackground runs fetchInfo, which calls
 * download to read the whole response and parse it into a PlaceInfo, and records a result code in
 * a field. onPostExecute runs on the main thread after the background step and reads that code to
 * pick the callback: 0 loaded, 1 failed, 2 no connection.
 */
package app.tiles;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class InfoFetchTask extends AsyncTask<Float, Void, PlaceInfo> {

    private InfoCallback  callback;
    private String url;
    private int resultCode;


    public InfoFetchTask(InfoCallback callback, String baseUrl) {
        this.callback = callback;
        this.url = baseUrl;
        this.resultCode = 0;
    }

    @Override
    protected PlaceInfo doInBackground(Float... inputs) {

        return fetchInfo(inputs);
    }

    protected PlaceInfo fetchInfo(Float[] inputs){
        float x,y;
        PlaceInfo info = null;
        // Read before the try, so fewer than two inputs, or a null one, throws out of
        // doInBackground instead of setting a code.
        x = inputs[0];
        y = inputs[1];

        try {
            info = download(url, x, y);
            log("retrieveInfo " + x + "," + y + " result:" + info);
            if (info == null){ resultCode = 1;} else {resultCode = 0;}
        } catch (IOException e) {
            log("No internet connection");
            resultCode = 2;
        } catch (Exception e) {
            resultCode = 1;
            e.printStackTrace();
            log("Exception: " + e.getMessage());
        }

        return info;
    }
    @Override
    protected void onPostExecute(PlaceInfo result) {

        deliverResult(result);
    }


    protected void deliverResult(PlaceInfo result) {
        switch (resultCode) {
            case 0:
                callback.onInfoLoaded(result);
                break;
            case 1:
                callback.onInfoFailed(result);
                break;
            case 2:
                callback.onNoConnection(result);
                break;
            default:
                break;
        }
    }


    //////////////////////////////////
    /// download handling
    //////////////////////////////////

    // Given a URL, establishes an HttpUrlConnection and retrieves
    // the data as a PlaceInfo
    private PlaceInfo download(String baseUrl, float x, float y) throws IOException, JSONException {
        InputStream is = null;
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        PlaceInfo info = null;
        // Coordinates are truncated toward zero, so 12.7 and -3.9 give &x=12&y=-3.
        String urlString = baseUrl + "&x=" + (int)x + "&y=" + (int)y;
        log("Downloading: " + urlString);

        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.connect();

            is = urlConnection.getInputStream();
            // Lines are joined without their line breaks, which JSON parsing does not need.
            reader = new BufferedReader(new InputStreamReader(is), 4096);
            StringBuilder resultString = new StringBuilder();
            String nextLine;
            while (true) {
                nextLine = reader.readLine();
                if (nextLine == null) {
                    break;
                }
                resultString.append(nextLine);
            }
            // Malformed JSON, or a missing key, throws here and is reported as failed.
            info = new PlaceInfo(x, y, resultString.toString());

        } catch (Exception e) {
            log("retrieveInfo exception: " + e.getMessage());
            throw e;
        } finally {

            // Close resources
            if (reader != null) {
                reader.close();
            }
            if (is != null) {
                is.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return info;
    }
    ////////////////////////////////////
    // debug logging, does nothing
    //////////////////////////////////
    private void log(String message) {
    }

}
