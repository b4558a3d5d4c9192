/*
 * Tests identifying a map point. A tap on the map's centre makes the activity request geology and
 * borehole data; once the replies are in, it starts the info screen, whose rows are checked.
 * Helpers seed the saved view in preferences so the map opens at a chosen point, send a tap, and
 * render a row as title / description / link read by reflection. Other tests call the reply
 * callback directly, or build the info screen from a hand-made intent, to cover empty, hidden and
 * malformed data.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;


import app.tiles.PlaceInfo;

import org.draviren.host.Services;
import org.draviren.map.ui.InfoDisplayActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IdentifyTest {

	/** Starts the map centred on a point at zoom 14, with the borehole layer on. */
	static BgsMapActivity mapAt(double lat, double lon) {
		// Coordinates are stored as integer microdegrees, e.g. 51.5080 becomes 51508000. They are
		// committed before the activity is built so it starts at this view.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("BUNDLE_LOCATION_X", (int) (lat * 1e6)).putInt("BUNDLE_LOCATION_Y", (int) (lon * 1e6))
				.putInt("BUNDLE_LOCATION_ZOOM", 14).putBoolean("maplayerBorehole", true).commit();
		return Robolectric.buildActivity(BgsMapActivity.class).setup().get();
	}

	/** A finger's tap on the map's centre. */
	static void tapCentre(BgsMapActivity activity) {
		long now = SystemClock.uptimeMillis();
		float x = activity.mapView.getWidth() / 2f;
		float y = activity.mapView.getHeight() / 2f;
		// A down and an up 50 ms apart at one spot make a tap; idling the looper 500 ms lets
		// delayed tap handling run.
		activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static String row(ListAdapter rows, int i) {
		Object row = rows.getItem(i);
		// A field with no value prints as null, as in the borehole header row.
		return ReflectionHelpers.getField(row, "title") + " / " + ReflectionHelpers.getField(row, "description") + " / "
				+ ReflectionHelpers.getField(row, "moreInfo");
	}

	@Test
	public void tapOpensRocksAndBoreholesOfThePointAndRowsOpenTheirLinks() throws Exception {
		Services.start();
		BgsMapActivity activity = mapAt(51.5080, -0.1281);
		tapCentre(activity);
		// The replies arrive in the background; peeking leaves the intent queued so the next line
		// can take it.
		Services.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoDisplayActivity.class.getName(), info.getComponent().getClassName());

		InfoDisplayActivity screen = Robolectric.buildActivity(InfoDisplayActivity.class, info).setup().get();
		ListAdapter rows = screen.getListAdapter();
		// The five rows are superficial, bedrock, a borehole header, then one row for each
		// borehole.
		assertEquals(5, rows.getCount());
		assertEquals("Superficial Deposit / Alluvium - Clay, silt, sand and gravel / "
				+ "http://www.bgs.ac.uk/lexicon/lexicon.cfm?mediaType=smartphone&pub=ALV", row(rows, 0));
		assertEquals("Bedrock / London Clay Formation - Clay, silt and sand / "
				+ "http://www.bgs.ac.uk/lexicon/lexicon.cfm?mediaType=smartphone&pub=LC", row(rows, 1));
		assertEquals("Boreholes within 250m / null / null", row(rows, 2));
		assertEquals("TRAFALGAR SQUARE 1 / Reference: TQ37NW100, depth: 45.5m, year: 1987 / "
				+ "http://scans.bgs.ac.uk/sobi_scans/boreholes/18530001", row(rows, 3));
		assertEquals("CHARING CROSS / Reference: TQ37NW101, confidential / null", row(rows, 4));

		shadowOf(screen.getListView()).performItemClick(3);
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://scans.bgs.ac.uk/sobi_scans/boreholes/18530001", link.getDataString());
		// The confidential borehole has no link, so its click gives a toast instead of starting an
		// intent.
		shadowOf(screen.getListView()).performItemClick(4);
		assertEquals("No further information available", ShadowToast.getTextOfLatestToast());

		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertEquals(true, screen.isFinishing());
	}

	@Test
	public void pointWithNoGeologySaysNoData() throws Exception {
		Services.start();
		BgsMapActivity activity = mapAt(50.0, -9.0);
		tapCentre(activity);
		Services.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("No data available for this location. Please try again.", ShadowToast.getTextOfLatestToast());
		// the borehole reply is counted too, and opens no screen
		Services.idleUntil(() -> activity.pendingRequests == 0);
		assertEquals(0, activity.pendingRequests);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// With no requests outstanding, the progress bar must be hidden again.
		assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
	}

	@Test
	public void noConnectionSaysSo() throws Exception {
		Services.offline();
		BgsMapActivity activity = mapAt(51.5080, -0.1281);
		tapCentre(activity);
		Services.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("No Internet connection available. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boreholeReplyThatIsNotJsonLeavesOutTheBoreholeRows() throws Exception {
		BgsMapActivity activity = mapAt(51.5080, -0.1281);
		// Sets the geology reply by hand with one request pending, so the borehole callback below
		// is the last reply and opens the screen itself.
		activity.currentLocationInfo = new PlaceInfo(0, 0, "{\"BedrockLexCode\":\"LC\",\"BedrockText\":\"London Clay\","
				+ "\"SuperficialLexCode\":\"\",\"SuperficialText\":\"\"}");
		activity.pendingRequests = 1;
		// JsonFetchTask gives null for a reply that is not JSON
		new InfoRequestCallback(activity).onJsonLoaded(null);
		Intent info = shadowOf(activity).getNextStartedActivity();
		ListAdapter rows = Robolectric.buildActivity(InfoDisplayActivity.class, info).setup().get().getListAdapter();
		// Two rows remain, superficial and bedrock; a null borehole reply adds no borehole rows.
		assertEquals(2, rows.getCount());
		assertEquals("Bedrock / London Clay / http://www.bgs.ac.uk/lexicon/lexicon.cfm?mediaType=smartphone&pub=LC", row(rows, 1));
	}

	/**
	 * Builds the info screen straight from extras: superficial hidden, bedrock shown with the
	 * given code and Chalk as its text, boreholes shown per the flag, and boreholeInfo passed as
	 * raw text.
	 */
	private static ListAdapter rows(boolean boreholes, String bedrockCode, String boreholeJson) {
		Intent info = new Intent(RuntimeEnvironment.getApplication(), InfoDisplayActivity.class)
				.putExtra("superficialIsVisible", false).putExtra("bedrockIsVisible", true)
				.putExtra("boreholesIsVisible", boreholes).putExtra("superficialCode", "").putExtra("superficialDesc", "")
				.putExtra("bedrockCode", bedrockCode).putExtra("bedrockDesc", "Chalk").putExtra("boreholeInfo", boreholeJson);
		return Robolectric.buildActivity(InfoDisplayActivity.class, info).setup().get().getListAdapter();
	}

	@Test
	public void rowsFollowTheLayersShownAndTheDataThereIs() {
		// An empty bedrock code gives None recorded with no link, and an empty JSON object gives a
		// single no-boreholes row that cannot be clicked.
		ListAdapter noCode = rows(true, "", "{}");
		assertEquals(2, noCode.getCount());
		assertEquals("Bedrock / None recorded / null", row(noCode, 0));
		assertEquals("No boreholes within 250m / null / null", row(noCode, 1));
		assertEquals(false, noCode.isEnabled(1));

		// Borehole text that is not JSON drops the borehole rows entirely, leaving only bedrock.
		ListAdapter badJson = rows(true, "CHLK", "<html>");
		assertEquals(1, badJson.getCount());
		assertEquals("Bedrock / Chalk / http://www.bgs.ac.uk/lexicon/lexicon.cfm?mediaType=smartphone&pub=CHLK", row(badJson, 0));

		// With boreholes hidden, the JSON is ignored. With them shown, result A lacks ID and
		// REFERENCE and is left out, so the rows are bedrock, the header and B, whose 12.04 depth
		// shows as 12m.
		ListAdapter hidden = rows(false, "CHLK", "{\"results\":[{\"attributes\":{\"NAME\":\"A\"}}]}");
		assertEquals(1, hidden.getCount());
		ListAdapter broken = rows(true, "CHLK", "{\"results\":[{\"attributes\":{\"NAME\":\"A\"}},"
				+ "{\"attributes\":{\"NAME\":\"B\",\"ID\":\"7\",\"REFERENCE\":\"R\",\"LENGTH\":12.04,\"YEAR_KNOWN\":\"1990\"}}]}");
		assertEquals(3, broken.getCount());
		assertEquals("B / Reference: R, depth: 12m, year: 1990 / http://scans.bgs.ac.uk/sobi_scans/boreholes/7", row(broken, 2));
	}
}
