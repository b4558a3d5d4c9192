/*
 * Drives JsonFetchTask and InfoFetchTask step by step, calling their fetch and deliver methods
 * directly instead of executing them, while Services.reply or Services.offline sets what the next
 * request receives; each callback is recorded in told.
 */
package app.tiles;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.draviren.host.Services;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetchTasksTest {

	private final List<String> told = new ArrayList<String>();

	private final JsonCallback callback = new JsonCallback() {
		@Override
		public void onJsonLoaded(JSONObject data) {
			told.add("loaded " + data);
		}

		@Override
		public void onNoConnection() {
			told.add("no connection");
		}
	};

	@Test
	public void jsonArrayIsWrappedAsResultsOtherTextIsNullAndIoErrorIsNoConnection() throws Exception {
		JsonFetchTask task = new JsonFetchTask(callback);
		Services.reply(200, "[{\"a\":1},{\"a\":2}]");
		// A bare JSON array reply is wrapped in an object under results, here with its two
		// elements.
		JSONObject wrapped = task.fetchJson(new String[] {"http://maps.geosurvey.example/identify"});
		assertEquals(2, wrapped.getJSONArray("results").length());

		Services.reply(200, "Service unavailable");
		// Non-JSON text with status 200 reaches onJsonLoaded as null, not onNoConnection.
		task.deliverJson(task.fetchJson(new String[] {"http://maps.geosurvey.example/identify"}));
		Services.offline();
		// Offline, the fetch fails with an I/O error and delivery calls onNoConnection.
		task.deliverJson(task.fetchJson(new String[] {"http://maps.geosurvey.example/identify"}));
		assertEquals("[loaded null, no connection]", told.toString());
	}

	@Test
	public void geologyReplyMissingAKeyIsAFailedLookup() throws Exception {
		InfoFetchTask task = new InfoFetchTask(new InfoCallback() {
			public void onInfoLoaded(PlaceInfo data) {
				told.add("loaded");
			}

			public void onInfoFailed(PlaceInfo data) {
				told.add("failed");
			}

			public void onNoConnection(PlaceInfo data) {
				told.add("no connection");
			}
		}, "http://maps.geosurvey.example/IdentifyGeology?f=pjson");
		// The reply has the bedrock code and text but lacks a key the lookup needs, so delivery
		// calls onInfoFailed.
		Services.reply(200, "{\"BedrockLexCode\":\"LC\",\"BedrockText\":\"London Clay\"}");
		task.deliverResult(task.fetchInfo(new Float[] {1f, 2f}));
		assertEquals("[failed]", told.toString());
	}
}
