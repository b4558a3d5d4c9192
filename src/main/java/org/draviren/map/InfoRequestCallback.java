/*
 * Handles the borehole reply: success stores the JSON, lowers the activity's request count and
 * lets showInfoDisplay check whether both replies are in; with no connection it hides the spinner,
 * shows a toast and lowers the count.
 */
package org.draviren.map;

import app.tiles.JsonCallback;

import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

class InfoRequestCallback implements JsonCallback {
	private final BgsMapActivity activity;
	InfoRequestCallback(BgsMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onJsonLoaded(JSONObject boreholeInfo) {
		activity.pendingRequests--;
		activity.boreholeInfo = boreholeInfo;
		activity.showInfoDisplay();
	}

	@Override
	public void onNoConnection() {
		activity.progressBar.setVisibility(View.INVISIBLE);
		Toast.makeText(this.activity,
				"No Internet connection available. Please try again.",
				Toast.LENGTH_SHORT).show();
		activity.pendingRequests--;
	}

}
