/*
 * Parses both fields as doubles on the positive button and passes them to the host activity,
 * showing a long toast when parsing fails.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class SearchLatLonOkListener implements DialogInterface.OnClickListener {
	
	final SearchLatLonDialogFragment dialog;
	private final EditText latInput;
	private final EditText lonInput;

	SearchLatLonOkListener(SearchLatLonDialogFragment dialog, EditText latInput, EditText lonInput) {
		this.dialog = dialog;
		this.latInput = latInput;
		this.lonInput = lonInput;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		// The dialog is dismissed first, so it closes whether parsing succeeds or fails.
		dialogInterface.dismiss();
		try{
		    // Example: "52.5" and "abc" fail at the second parse, so onLatLonSearch is never
		    // called.
		    double lat = Double.valueOf(latInput.getText().toString());
		    double lon = Double.valueOf(lonInput.getText().toString());
		    dialog.listener.onLatLonSearch(lat, lon);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(dialog.getActivity().getApplicationContext(), 
					"Invalid Position entered. Please ensure both values are valid numbers.", 
					Toast.LENGTH_LONG)
				.show();
		}
	
	}
	
}
