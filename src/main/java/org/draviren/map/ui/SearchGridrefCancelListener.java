/*
 * Negative-button handler for the grid-reference dialog; it does nothing, so the click only closes
 * the dialog.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;

class SearchGridrefCancelListener implements DialogInterface.OnClickListener {
	
	final SearchGridrefDialogFragment dialog;
	
	SearchGridrefCancelListener(SearchGridrefDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}

}
