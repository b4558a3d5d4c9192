package org.draviren.map.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.draviren.R;
import org.draviren.preferences.ClearCacheTask;

/**
 * clearCacheTask holds the cache-clearing task started by ResetOkListener.
 */
public class ResetDialogFragment extends DialogFragment {
    ClearCacheTask clearCacheTask;
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_reset_title);
		
		// Reset clears map preferences and the cache; cancel only closes the dialog.
		builder.setMessage(R.string.dialog_reset_message)
			// Add the buttons
			.setPositiveButton(R.string.reset, new ResetOkListener(this))
			.setNegativeButton(R.string.cancel, new ResetCancelListener(this));
		
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
    

}
