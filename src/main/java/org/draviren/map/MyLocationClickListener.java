/*
 * Each tap on the my-location button calls toggleGps with the opposite of the activity's
 * gpsStatus, turning tracking on or off.
 */
package org.draviren.map;

import android.view.View;

class MyLocationClickListener implements View.OnClickListener {
	private final BgsMapActivity activity;
	
	MyLocationClickListener(BgsMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if (!activity.gpsStatus) {
			activity.toggleGps(true);
		} else {
			activity.toggleGps(false);
		}
	}
}
