/*
 * Shows a dialog where the user types a grid reference and passes that text to the host activity.
 * onAttach stores the activity as the listener. onCreateDialog inflates the input layout and hands
 * its EditText to the OK listener, which reads the text and calls the listener on click.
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

public class SearchGridrefDialogFragment extends DialogFragment {

    SearchGridrefDialogListener listener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host activity lacks the interface, so a missing
        // implementation shows up before any button is pressed.
        try {
            listener = (SearchGridrefDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement SearchGridrefDialogListener");
        }
    }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null root because the dialog attaches the view through setView
            // rather than a parent here.
            View view = inflater.inflate(R.layout.search_gridref, null);
            EditText gridrefInput = (EditText) view.findViewById(R.id.search_tab_gridref);
            
            builder.setView(view)
            		.setMessage(R.string.dialog_search_gridref_message)
            		.setTitle(R.string.dialog_search_gridref_title)
                    .setPositiveButton(R.string.search, 
                    		new SearchGridrefOkListener(this, gridrefInput))
                    .setNegativeButton(R.string.cancel, 
                    		new SearchGridrefCancelListener(this));
            return builder.create();
        }

}
