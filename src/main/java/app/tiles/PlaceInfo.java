package app.tiles;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geology details for a point, parsed from a JSON object.
 */
public class PlaceInfo {

    public float xCoord;
    public float yCoord;
    public String bedrockLexCode;
    public String bedrockText;
    public String superficialLexCode;
    public String superficialText;

    public PlaceInfo(float x, float y, String jsonString) {
        JSONObject json;
        // Parse or missing-key errors are only printed, so the fields after the failure stay null.
        // x and y are set only if the JSON parses.
        try {
            json = new JSONObject(jsonString);
            xCoord = x;
            yCoord = y;
            bedrockLexCode = json.getString("BedrockLexCode");
            bedrockText = json.getString("BedrockText");
            superficialLexCode = json.getString("SuperficialLexCode");
            superficialText = json.getString("SuperficialText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "x " + xCoord + ", y " + yCoord +
                ", bedrockDesc " + bedrockText + ", bedrockDesc" + bedrockText;
    }
}
