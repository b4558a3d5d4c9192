/*
 * Exercises the news screen. The first test opens it from the map's menu with proxies pointed at
 * the local service from Services.start, waits for three rows, then checks titles and a row's
 * link. The second test points the proxies at a closed port and expects the no-connection toast
 * with an empty list.
 */
package org.draviren.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.draviren.R;
import org.draviren.host.Services;
import org.draviren.map.BgsMapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

	@Test
	public void newsListsTheFeedItemsAndAnItemOpensItsLink() throws Exception {
		Services.start();
		BgsMapActivity map = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		shadowOf(map).clickMenuItem(R.id.menu_news);
		Intent news = shadowOf(map).getNextStartedActivity();
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, news).setup().get();
		// The feed loads after setup returns, so the adapter count is polled on the main looper
		// for up to 20 seconds; asserting at once would see an empty list.
		Services.idleUntil(() -> feed.getListAdapter().getCount() == 3);

		assertEquals("New geology map of the Thames valley", feed.getListAdapter().getItem(0));
		assertEquals("Earthquake recorded near Keyworth", feed.getListAdapter().getItem(2));
		// Row 1 lies between the two checked titles; its click must start an ACTION_VIEW intent
		// carrying that item's link as data.
		shadowOf(feed.getListView()).performItemClick(1);
		Intent link = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.geosurvey.example/news/borehole-scans-scotland", link.getDataString());
	}

	@Test
	public void noConnectionSaysSo() throws Exception {
		Services.offline();
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
		Services.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("No Internet connection available. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, feed.getListAdapter().getCount());
	}
}
