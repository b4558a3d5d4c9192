/*
 * Tests the search menu's three kinds: place name, OS grid reference and latitude/longitude. Name
 * searches go through the proxies to the local service and are awaited until a toast or a new
 * dialog appears. One match jumps there, several are listed in a dialog, and no match or a failed
 * connection gives a toast. Grid reference and lat/lon searches need only the main looper idled:
 * valid input moves the map, and invalid input gives its own toast.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.draviren.R;
import org.draviren.host.Services;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Search, then the search kind at index kind of the list. */
	static AlertDialog openSearch(BgsMapActivity activity, int kind) {
		// The menu opens a list of search kinds. Clicking index kind (0 name, 1 grid reference, 2
		// lat/lon) shows that kind's input dialog, which is returned.
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void searchName(BgsMapActivity activity, String name) throws Exception {
		AlertDialog dialog = openSearch(activity, 0);
		((EditText) dialog.findViewById(R.id.search_name_edittext)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast count is read after the click, so the wait ends on a new toast or on a
		// different dialog now showing, such as the list of several matches.
		int toasts = ShadowToast.shownToastCount();
		Services.idleUntil(() -> ShadowToast.shownToastCount() > toasts
				|| ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The map centred on the point at zoom 14, with the search flag shown. */
	private static void assertJumpedTo(BgsMapActivity activity, double lat, double lon) {
		double[] view = activity.mapView.getProjection().getLatLon();
		assertEquals(lat, view[0], 0.01);
		assertEquals(lon, view[1], 0.01);
		assertEquals(14, (int) view[2]);
		assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(activity, "searchMarker")).getVisibility());
	}

	@Test
	public void oneMatchJumpsSeveralAreListedNoneSaysSo() throws Exception {
		// Name lookups reach the local service; Services.offline near the end sends them to a
		// closed port instead.
		Services.start();
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();

		searchName(activity, "london");
		assertEquals("Jumping to location: London", ShadowToast.getTextOfLatestToast());
		assertJumpedTo(activity, 51.5074, -0.1278);

		// Newport has two matches, shown as a list; picking row 1 jumps to the second.
		searchName(activity, "Newport");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, list.getListView().getCount());
		shadowOf(list).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Jumping to location: Newport, Isle of Wight", ShadowToast.getTextOfLatestToast());
		assertEquals(50.7011, activity.mapView.getProjection().getLatLon()[0], 0.01);

		searchName(activity, "Atlantis");
		assertEquals("No results found. Please try again.", ShadowToast.getTextOfLatestToast());

		Services.offline();
		searchName(activity, "London");
		assertEquals("Could not complete search. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	private static void searchGridref(BgsMapActivity activity, String gridref) {
		AlertDialog dialog = openSearch(activity, 1);
		((EditText) dialog.findViewById(R.id.search_tab_gridref)).setText(gridref);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void gridReferenceOfSixOrEightDigitsJumpsThereOthersAreInvalid() {
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		searchGridref(activity, "su 123 456");
		// Lowercase letters and spaces are accepted and shown in the toast in compact upper-case
		// form.
		assertEquals("Jumping to OS Grid Reference SU123456", ShadowToast.getTextOfLatestToast());
		assertJumpedTo(activity, 51.20, -1.82);

		// An eight-digit reference, four digits each way, is accepted too.
		searchGridref(activity, "NT 2575 7345");
		assertEquals("Jumping to OS Grid Reference NT25757345", ShadowToast.getTextOfLatestToast());
		assertEquals(55.95, activity.mapView.getProjection().getLatLon()[0], 0.01);

		// Rejected: five digits, the letter pair SI, and a letter among the digits.
		for (String invalid : new String[] {"SU 123 45", "SI 123 456", "SU 12a 456"}) {
			searchGridref(activity, invalid);
			assertEquals("This is not a valid OS Grid Reference. Please Try again.", ShadowToast.getTextOfLatestToast());
		}
	}

	private static AlertDialog searchLatLon(BgsMapActivity activity, String lat, String lon) {
		AlertDialog dialog = openSearch(activity, 2);
		((EditText) dialog.findViewById(R.id.search_tab_ll_lat)).setText(lat);
		((EditText) dialog.findViewById(R.id.search_tab_ll_lon)).setText(lon);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void latLonInsideTheMapJumpsOutsideAsksAgainNotNumbersSaysSo() {
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		searchLatLon(activity, "52.5", "-1.9");
		double[] view = activity.mapView.getProjection().getLatLon();
		assertEquals(52.5, view[0], 0.01);
		assertEquals(-1.9, view[1], 0.01);

		// A point outside the map's coverage leaves the view at 52.5 and opens a new lat/lon
		// dialog for another try.
		AlertDialog asked = searchLatLon(activity, "48.85", "2.35");
		assertEquals("The entered position is not available in this application. Please try again.",
				ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != asked && again.isShowing());
		assertEquals(52.5, activity.mapView.getProjection().getLatLon()[0], 0.01);

		// Text that does not parse as a number gives the invalid-position toast.
		searchLatLon(activity, "north", "-1.9");
		assertEquals("Invalid Position entered. Please ensure both values are valid numbers.",
				ShadowToast.getTextOfLatestToast());
	}
}
