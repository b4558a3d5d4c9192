/*
 * Downloads one URL off the main thread, parses the body as a JSON object and hands it to a
 * JsonCallback. doInBackground runs fetchJson, which calls download for the text and then parses
 * it. onPostExecute passes the result to deliverJson, which picks the callback from the resultCode
 * field set in the background step. Only an IOException leads to onNoConnection; other failures
 * leave the code at 0, so onJsonLoaded can receive null.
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
import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask<String, Void, JSONObject> {

    private JsonCallback callback;
    private int resultCode;

    public JsonFetchTask(JsonCallback callback) {
        this.callback = callback;
        this.resultCode = 0;
    }

    @Override
    protected JSONObject doInBackground(String... inputs) {
        return fetchJson(inputs);
    }

    protected JSONObject fetchJson(String[] inputs) {

        resultCode = 0;
        String jsonString = null;
        JSONObject result = null;


        // inputs[0] is the url
        try {
            // An empty inputs array throws here inside the try, is caught below and yields a null
            // result with code 0.
            String urlString = inputs[0];
            jsonString = download(urlString);
            log("retrievedata " + urlString + " result:" + jsonString);

        } catch (IOException e) {
            log("No internet connection");
            resultCode = 2;
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        if (jsonString != null) {
            try {
                // A top-level array fails here; example: [1,2] is retried as {"results": [1,2]}.
                result = new JSONObject(jsonString);
            } catch (JSONException e) {
                // retry with the response wrapped as a results list
                jsonString = "{\"results\": " + jsonString + "}";
                try {
                    // If the wrapped text still fails to parse, result stays null and onJsonLoaded
                    // receives null.
                    result = new JSONObject(jsonString);
                } catch (JSONException jsonEx) {
                    log("JSONException not valid JSON: " + e.getMessage());
                    e.printStackTrace();
                }

            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        deliverJson(result);
    }

    protected void deliverJson(JSONObject result) {
        // Only 0 and 2 are ever set here, so the default case is never taken.
        switch (resultCode) {
            case 0:
                callback.onJsonLoaded(result);
                break;
            case 2:
                callback.onNoConnection();
                break;
            default:
                break;
        }
    }


    //////////////////////////////////
    /// download handling
    //////////////////////////////////

    // Given a URL, establishes an HttpUrlConnection and retrieves
    // the data in a String
    private String download(String url) throws IOException {
        InputStream is = null;
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        String resultString = null;
        String urlString = url;
        log("Downloading: " + urlString);

        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.connect();

            is = urlConnection.getInputStream();
            // Line breaks are dropped as lines are joined; an empty body gives an empty string,
            // which fails both parses.
            reader = new BufferedReader(new InputStreamReader(is), 4096);
            StringBuilder result = new StringBuilder();
            String nextLine;
            while (true) {
                nextLine = reader.readLine();
                if (nextLine == null) {
                    break;
                }
                result.append(nextLine);
            }
            resultString = result.toString();
        } catch (Exception e) {
            log("retrieveInfo exception: " + e.getMessage());
            // Rethrown after the finally block closes the reader, stream and connection; fetchJson
            // decides the result code.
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

        return resultString;
    }

    ////////////////////////////////////
    // debug logging, does nothing
    //////////////////////////////////
    private void log(String message) {
    }

}
