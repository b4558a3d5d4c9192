/*
 * Negative-button handler for the lat/lon dialog; it does nothing, so the click only closes the
 * dialog.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;

class SearchLatLonCancelListener implements DialogInterface.OnClickListener {
	
	final SearchLatLonDialogFragment dialog;
	
	SearchLatLonCancelListener(SearchLatLonDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}

}
