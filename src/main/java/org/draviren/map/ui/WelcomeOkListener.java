/*
 * Close-button handler for the welcome dialog; it does nothing, so the click only closes the
 * dialog.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;

class WelcomeOkListener implements DialogInterface.OnClickListener {
	
	final WelcomeDialogFragment dialog;
	
	WelcomeOkListener(WelcomeDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}

}
