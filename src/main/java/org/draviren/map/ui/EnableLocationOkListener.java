/*
 * Positive-button handler that opens the system location-source settings screen through
 * Settings.ACTION_LOCATION_SOURCE_SETTINGS, started via the dialog fragment so its host activity
 * launches it.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class EnableLocationOkListener implements DialogInterface.OnClickListener {

	final EnableLocationDialogFragment dialog;
	
	EnableLocationOkListener(EnableLocationDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		dialog.startActivity(i);
	}
	
}
