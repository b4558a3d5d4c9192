/*
 * Fetches an RSS feed in the background when the screen is created and lists each item's title;
 * tapping a row opens that item's link with a view intent. FeedTask parses the feed off the UI
 * thread, then on the UI thread appends each title to the adapter and its link to a parallel list,
 * so a row's position indexes both. A failed fetch shows a toast and leaves the list empty.
 */
package org.draviren.feed;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The News screen: the items of the news feed; an item opens its link.
 */
public class FeedActivity extends ListActivity {

	static final String FEED_URL = "http://www.geosurvey.example/news/rss.xml";

	private final ArrayList<String> links = new ArrayList<String>();
	private ArrayAdapter<String> titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titles = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(titles);
		new FeedTask().execute(FEED_URL);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position matches links because onPostExecute adds each title and its link in the
		// same step.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
	}

	/** Reads the title and link of each item of an RSS feed; null when the feed can't be had. */
	private class FeedTask extends AsyncTask<String, Void, ArrayList<String[]>> {

		@Override
		protected ArrayList<String[]> doInBackground(String... urls) {
			ArrayList<String[]> items = new ArrayList<String[]>();
			try {
				InputStream in = new URL(urls[0]).openStream();
				try {
					XmlPullParser parser = Xml.newPullParser();
					// A null encoding lets the parser detect the document's encoding itself.
					parser.setInput(in, null);
					String title = null;
					String link = null;
					// title and link carry over between tags, and a pair is recorded only when an
					// item element closes, so tags outside any item set values without adding a
					// row.
					for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						if (event == XmlPullParser.START_TAG && parser.getName().equals("title")) {
							title = parser.nextText();
						} else if (event == XmlPullParser.START_TAG && parser.getName().equals("link")) {
							link = parser.nextText();
						} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
							items.add(new String[] {title, link});
						}
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Any failure, from opening the stream to parsing, discards the items read so far
				// and gives null, which onPostExecute reports as no connection.
				return null;
			}
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<String[]> items) {
			if (items == null) {
				Toast.makeText(FeedActivity.this, "No Internet connection available. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			for (String[] item : items) {
				titles.add(item[0]);
				links.add(item[1]);
			}
		}
	}
}
