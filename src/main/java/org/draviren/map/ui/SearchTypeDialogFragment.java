package org.draviren.map.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.draviren.R;

public class SearchTypeDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_search_title);
		
		// The order of feed_titles must match indexes 0, 1 and 2 in SearchTypeListener.
		builder.setItems(R.array.feed_titles, new SearchTypeListener(this))
			.setNegativeButton(R.string.close, new SearchTypeCancelListener(this));
		
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	
}
