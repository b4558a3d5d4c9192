package org.draviren.map.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.draviren.R;

public class Dialog3DFragment extends DialogFragment {

	Dialog3DFragmentListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
            listener = (Dialog3DFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement Dialog3DFragmentListener");
        }
	}
	
	/**
	 * Both buttons call the host through listener, which is set only in onAttach.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_3D_title);
		
		builder.setMessage(R.string.dialog_3D_message)
			// Add the buttons
			.setPositiveButton(R.string.ok, new Dialog3DOkListener(this))
			.setNegativeButton(R.string.cancel, new Dialog3DCancelListener(this));
		
		
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	
}
