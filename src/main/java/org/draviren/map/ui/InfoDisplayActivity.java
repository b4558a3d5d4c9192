/*
 * Builds a scrollable list describing one map point from the intent extras and opens a row's link
 * when it is tapped. onCreate reads the visibility flags, the superficial and bedrock codes and
 * descriptions, and a JSON borehole search result. It turns each enabled section into InfoRow
 * entries: a labelled row for each geology layer, then a heading row and one row per borehole. The
 * rows go to an InfoRowAdapter. onListItemClick reads the tapped row's moreInfo link and either
 * opens it with an ACTION_VIEW intent or shows a toast, while the home button closes the screen.
 */
package org.draviren.map.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import org.draviren.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the superficial deposit, bedrock and nearby boreholes for a map point
 * 
 */
public class InfoDisplayActivity extends SherlockListActivity {
	/**
	 * Copied from the extras; each flag decides whether its section appears in the list at all.
	 */
	private boolean showSuperficial = false;
	private boolean showBedrock = false;
	private boolean showBoreholes = false;
	private String superficialCode = "";
	private String superficialDesc = "";
	private String bedrockCode = "";
	private String bedrockDesc = "";
	private JSONObject boreholeInfo = null;
	private ActionBar actionBar;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showSuperficial = extras.getBoolean("superficialIsVisible");
			showBedrock = extras.getBoolean("bedrockIsVisible");
			showBoreholes = extras.getBoolean("boreholesIsVisible");
			superficialCode = extras.getString("superficialCode");
			superficialDesc = extras.getString("superficialDesc");
			bedrockCode = extras.getString("bedrockCode");
			bedrockDesc = extras.getString("bedrockDesc");
			try {
				boreholeInfo = new JSONObject(extras.getString("boreholeInfo"));
			} catch (JSONException e) {
				// Borehole data that is not valid JSON hides the whole borehole section instead of
				// showing an empty heading.
				showBoreholes = false;
				e.printStackTrace();
			}
		}
		ArrayList<InfoRow> rows = new ArrayList<InfoRow>();
		if (showSuperficial) {
			String desc;
			String url;
			// An empty code means no unit is recorded, so the row gets no link and tapping it
			// shows the toast.
			if (superficialCode.length() == 0) {
				desc = "None recorded";
				url = null;
			} else {
				desc = superficialDesc;
				url = "http://www.bgs.ac.uk/lexicon/lexicon.cfm?mediaType=smartphone&pub=" + superficialCode;
			}
			rows.add(new InfoRow(this, "Superficial Deposit", desc, url));
		}
		if (showBedrock) {
			String desc;
			String url;
			if (bedrockCode.length() == 0) {
				desc = "None recorded";
				url = null;
			} else {
				desc = bedrockDesc;
				url = "http://www.bgs.ac.uk/lexicon/lexicon.cfm?mediaType=smartphone&pub=" + bedrockCode;
			}
			rows.add(new InfoRow(this, "Bedrock", desc, url));
		}
		if (showBoreholes) {
			// Starts empty so that a missing or malformed "results" array gives the "No boreholes"
			// heading and no loop passes.
			JSONArray array = new JSONArray();
			if (boreholeInfo != null) {
				try {
					array = boreholeInfo.getJSONArray("results");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String title = array.length() == 0 ? "No boreholes within 250m" : "Boreholes within 250m";
			// Heading row with no description and no link, so tapping it shows the toast.
			rows.add(new InfoRow(this, title, null, null));

			// "#.#" keeps at most one decimal and drops a trailing zero: 12.34 formats as "12.3"
			// and 15.0 as "15".
			DecimalFormat f = new DecimalFormat("#.#");
			for (int i = 0; i < array.length(); ++i) {
				try {
					JSONObject borehole = array.getJSONObject(i);
					JSONObject attributes = borehole.getJSONObject("attributes");
					String name = attributes.getString("NAME");
					double depth = attributes.getDouble("LENGTH");
					// A negative length marks a confidential borehole without a public scan
					String url = depth >= 0.0 ? "http://scans.bgs.ac.uk/sobi_scans/boreholes/" + attributes.getString("ID") : null;
					String desc = "Reference: " + attributes.getString("REFERENCE");
					if (depth < 0.0) {
						desc += ", confidential";
					} else {
						desc += ", depth: " + f.format(depth) + "m";
						desc += ", year: " + attributes.getString("YEAR_KNOWN");
					}
					rows.add(new InfoRow(this, name, desc, url));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}

		InfoRowAdapter infoRowAdapter = new InfoRowAdapter(this, this, R.layout.info_row, rows);
		setListAdapter(infoRowAdapter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow in the action bar finishes this activity, returning to the screen that
		// started it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		InfoRow ir =  (InfoRow) getListAdapter().getItem(position);
		// Heading rows and rows with no recorded unit have a null link, so they fall through to
		// the toast.
		if (ir.moreInfo != null && ir.moreInfo.length() > 0) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ir.moreInfo));
			startActivity(i);
		} else {
			Toast.makeText(this, "No further information available", Toast.LENGTH_SHORT).show();
		}
	}
}
