package org.draviren.map.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.draviren.R;

public class EnableLocationDialogFragment extends DialogFragment {
	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialog_enable_location_source_title);
			
			// OK opens the system location settings; cancel only closes the dialog.
			builder.setMessage(R.string.dialog_enable_location_source_message)
				// Add the buttons
				.setPositiveButton(R.string.open_settings, new EnableLocationOkListener(this))
				.setNegativeButton(R.string.cancel, new EnableLocationCancelListener(this));
			
			// Create the AlertDialog object and return it
			return builder.create();
		}

}
