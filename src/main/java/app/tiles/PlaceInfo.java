/*
 * Holds the four text fields read from a point-info JSON response, together with the x and y the
 * request used. The constructor throws JSONException when the text is not a JSON object or lacks
 * any of the keys BedrockLexCode, BedrockText, SuperficialLexCode or SuperficialText.
 */
package app.tiles;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceInfo {

    public float xCoord;
    public float yCoord;
    public String bedrockLexCode;
    public String bedrockText;
    public String superficialLexCode;
    public String superficialText;

    public PlaceInfo(float x, float y, String jsonString) throws JSONException {
        JSONObject json;
        // Parse or missing-key errors are printed and thrown on, so no half-filled info is made.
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
            throw e;
        }
    }

    @Override
    public String toString() {
        // The lex codes are left out of this text.
        return "x " + xCoord + ", y " + yCoord +
                ", bedrockDesc " + bedrockText + ", superficialDesc " + superficialText;
    }
}
