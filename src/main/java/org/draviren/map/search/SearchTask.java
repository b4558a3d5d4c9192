/*
 * Runs a place-name search off the UI thread. fetchResults sends the URL-encoded query to a web
 * service, scans the reply byte by byte, and turns each name, easting and northing triple into a
 * SearchResult. onPreExecute calls onSearchStarted. onPostExecute passes the array to
 * deliverResults, which calls onError, onEmpty, onResult or onResults depending on the failed flag
 * and the result count.
 */
package org.draviren.map.search;

import app.tiles.GeoProjection;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;

public class SearchTask extends AsyncTask< /* Input */String, /* Progress */Void, /* Result */SearchResult[]> {

	private SearchCallback callback;
	private boolean failed = false;

	public SearchTask(SearchCallback callback) {
		this.callback = callback;
	}

	protected SearchResult[] fetchResults(String... strings) {
		InputStream is = null;
		Vector<SearchResult> results = new Vector<SearchResult>(10);
		try {
			URL url = new URL("http://maps.mapservice.example/iphone/Service.asmx/SearchPCandGazetteer?SearchString=" + URLEncoder.encode(strings[0], "UTF-8"));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.connect();
			if (con.getResponseCode() == 200)
				is = con.getInputStream();
			else
				failed = true;

			// Read it in one byte at a time.
			InputStream responseStream = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(responseStream);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current;
			String name = "";
			String nameEast = "";
			int group = 0;
			int gtCount = 0;
			int ltCount = 0;
			// After the second '>' the data is a list of name*easting*northing* triples;
			// the third '<' ends it
			while ((current = bis.read()) != -1 && !failed) {
				if ((char) current == '>')
					gtCount++;
				else if ((char) current == '<') {
					if (ltCount < 2)
						ltCount++;
					else {
						SearchResult sr = parseResult(name, nameEast, new String(baf.toByteArray()));
						if (sr != null)
							results.add(sr);
						break;
					}
				} else if (gtCount > 1 && (char) current == '*') {
					if (group == 0)
						name = new String(baf.toByteArray());
					else if (group == 1)
						nameEast = new String(baf.toByteArray());
					else if (group == 2) {
						SearchResult sr = parseResult(name, nameEast, new String(baf.toByteArray()));
						if (sr != null)
							results.add(sr);
					}
					baf.clear();
					group++;
					group %= 3;
				} else if (gtCount > 1)
					baf.append((byte) current);
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
		try {
			is.close();
		} catch (Exception e1) {
		}
		// Null on any failure, so deliverResults reports onError.
		return failed ? null : results.toArray(new SearchResult[results.size()]);
	}

	@Override
	protected SearchResult[] doInBackground(String... strings) {
		return fetchResults(strings);
	}

	@Override
	protected void onPreExecute() {
		callback.onSearchStarted();
	}

	@Override
	protected void onPostExecute(SearchResult[] result) {
		deliverResults(result);
	}

	@Override
	protected void onCancelled() {
		callback.onCancelled();
	}

	protected void deliverResults(SearchResult[] results) {
		if (failed || results == null)
			callback.onError();
		else {
			if (results.length < 1)
				callback.onEmpty();
			else if (results.length == 1)
				callback.onResult(results[0]);
			else
				callback.onResults(results);
		}
	}

	private SearchResult parseResult(String name, String easting, String northing) {
		SearchResult res = null;
		try {
			double[] ll = GeoProjection.metersToLonLat(Double.parseDouble(easting), Double.parseDouble(northing));
			// metersToLonLat gives longitude first, hence the swap. A number that fails to parse
			// leaves res null, and that triple is skipped.
			res = ll == null ? null : new SearchResult(this, name, ll[1], ll[0]);
		} catch (Exception e) {
		}
		return res;
	}
}
