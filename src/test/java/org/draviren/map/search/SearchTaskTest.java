/*
 * A canned service reply is fed to SearchTask, and the name*x*y* triples in its string element are
 * parsed into results.
 */
package org.draviren.map.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.draviren.host.Services;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

	@Test
	public void triplesAreReadUpToTheClosingTagAndBadOnesDropped() throws Exception {
		// Beta has a non-numeric easting, and Far's easting is beyond the web mercator range of
		// about ±20,037,508 m. Only Alpha and Gamma survive, and Gamma's fractional easting must
		// still parse.
		Services.reply(200, "<?xml version=\"1.0\"?>\n<string xmlns=\"x\">Alpha*-14000*6700000*Beta*east*6700000*"
				+ "Far*-30000000*0*Gamma*-15000.5*6710000</string>");
		SearchResult[] results = new SearchTask(null).fetchResults("a");
		assertEquals(2, results.length);
		assertEquals("Alpha", results[0].name);
		assertEquals(51.443, results[0].latitude, 0.001);
		assertEquals(-0.126, results[0].longitude, 0.001);
		assertEquals("Gamma", results[1].name);

		// A 500 status gives null even though the body holds a valid triple.
		Services.reply(500, "<string>Alpha*-14000*6700000*</string>");
		assertNull(new SearchTask(null).fetchResults("a"));
	}
}
