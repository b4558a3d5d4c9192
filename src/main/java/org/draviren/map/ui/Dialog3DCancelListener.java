/*
 * Forwards the dialog's negative-button click to the host activity's onCancelClicked, passing
 * along the owning Dialog3DFragment.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;

class Dialog3DCancelListener implements DialogInterface.OnClickListener {
	
	final Dialog3DFragment dialog;
	
	Dialog3DCancelListener(Dialog3DFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		dialog.listener.onCancelClicked(dialog);
	}

}
