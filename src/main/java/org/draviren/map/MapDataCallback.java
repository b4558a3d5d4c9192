package org.draviren.map;

import app.tiles.InfoCallback;
import app.tiles.PlaceInfo;

import android.view.View;
import android.widget.Toast;

/**
 * Carries the outcome of a place-info lookup back into the activity's fields and UI.
 */
class MapDataCallback implements InfoCallback {

	final BgsMapActivity activity;

	MapDataCallback(BgsMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInfoLoaded(PlaceInfo info) {
		// Info counts only when it has both text and a lex code. Otherwise the spinner hides, a toast
		// shows, the reply is counted and the display stays as it is.
		if (info == null || info.bedrockText == null || info.bedrockLexCode == null) {
			activity.progressBar.setVisibility(View.INVISIBLE);
			Toast.makeText(activity, "No data available for this location. Please try again.", Toast.LENGTH_LONG).show();
			activity.pendingRequests--;
		} else {
			activity.pendingRequests--;
			activity.currentLocationInfo = info;
			activity.showInfoDisplay();
		}
	}

	@Override
	public void onInfoFailed(PlaceInfo location) {
		activity.progressBar.setVisibility(View.INVISIBLE);
		Toast.makeText(activity, "No data available for this location. Please try again.", Toast.LENGTH_LONG).show();
		activity.pendingRequests--;
	}

	@Override
	public void onNoConnection(PlaceInfo location) {
		activity.progressBar.setVisibility(View.INVISIBLE);
		Toast.makeText(activity, "No Internet connection available. Please try again.", Toast.LENGTH_SHORT).show();
		activity.pendingRequests--;
	}
}
