/*
 * On the reset dialog's positive button, resets the map preferences and starts a ClearCacheTask
 * with the host activity's handler, keeping the task in the dialog's clearCacheTask field.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;
import android.os.Handler;

import org.draviren.help.HelpActivity;
import org.draviren.map.BgsMapActivity;
import org.draviren.preferences.ClearCacheTask;

class ResetOkListener implements DialogInterface.OnClickListener {
	
	final ResetDialogFragment dialog;

	ResetOkListener(ResetDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
        BgsMapActivity.resetMapPreferences(dialog.getActivity().getApplicationContext());
        // The host activity must be a HelpActivity, or this cast throws ClassCastException.
        Handler handler = ((HelpActivity) dialog.getActivity()).getHandler();
        dialog.clearCacheTask = new ClearCacheTask(handler);
        dialog.clearCacheTask.execute();
	}
}
