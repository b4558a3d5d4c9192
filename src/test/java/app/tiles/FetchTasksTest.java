package app.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
		JSONObject wrapped = task.fetchJson(new String[] {"http://maps.geosurvey.example/identify"});
		assertEquals(2, wrapped.getJSONArray("results").length());

		Services.reply(200, "Service unavailable");
		task.deliverJson(task.fetchJson(new String[] {"http://maps.geosurvey.example/identify"}));
		Services.offline();
		task.deliverJson(task.fetchJson(new String[] {"http://maps.geosurvey.example/identify"}));
		assertEquals("[loaded null, no connection]", told.toString());
	}

	@Test
	public void placeInfoKeepsTheFieldsReadBeforeAMissingOne() {
		PlaceInfo partial = new PlaceInfo(1, 2, "{\"BedrockLexCode\":\"LC\",\"BedrockText\":\"London Clay\"}");
		assertEquals("LC", partial.bedrockLexCode);
		assertEquals("London Clay", partial.bedrockText);
		assertNull(partial.superficialLexCode);
		PlaceInfo broken = new PlaceInfo(1, 2, "<html>");
		assertNull(broken.bedrockLexCode);
		assertEquals(0, broken.xCoord, 0);
	}
}
