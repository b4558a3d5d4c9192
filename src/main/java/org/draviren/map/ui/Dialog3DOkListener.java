/*
 * Forwards the dialog's positive-button click to the host activity's onOkClicked, passing along
 * the owning Dialog3DFragment.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;

class Dialog3DOkListener implements DialogInterface.OnClickListener {
	
	final Dialog3DFragment dialog;
	
	Dialog3DOkListener(Dialog3DFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		dialog.listener.onOkClicked(dialog);
	}

}
