/*
 * Shows a dialog with latitude and longitude fields and hands the entered position to the host
 * activity. onAttach stores the activity as the SearchLatLonDialogListener. onCreateDialog
 * inflates the two-field layout and gives both EditTexts to SearchLatLonOkListener, which parses
 * them when the positive button is pressed.
 */
package org.draviren.map.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.draviren.R;

public class SearchLatLonDialogFragment extends DialogFragment {
	
    SearchLatLonDialogListener listener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws on attach if the host activity does not implement the interface, before the
        // dialog can be used.
        try {
            listener = (SearchLatLonDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement SearchLatLonDialogListener");
        }
    }
	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialog_search_latlon_title);
			
			builder.setMessage(R.string.dialog_search_latlon_message);

			LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.search_latlong, null);
            
            builder.setView(view);
            
            // Both fields are looked up in the same view passed to setView, so the listener reads
            // exactly what the user types in the dialog.
            EditText latInput = (EditText) view.findViewById(R.id.search_tab_ll_lat);
            EditText lonInput = (EditText) view.findViewById(R.id.search_tab_ll_lon);
			
			// Add the buttons
			builder.setPositiveButton(R.string.jump_to, 
					new SearchLatLonOkListener(this, latInput, lonInput))
				.setNegativeButton(R.string.cancel, 
						new SearchLatLonCancelListener(this));
			
			// Create the AlertDialog object and return it
			return builder.create();
		}
}
