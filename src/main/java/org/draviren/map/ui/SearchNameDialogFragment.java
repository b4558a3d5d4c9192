/*
 * Shows a dialog with one text field for a place name and delivers the entered text to the host
 * activity through NameChosenListener. onAttach stores the activity as that listener.
 * onCreateDialog inflates the search_name layout and hands its EditText to SearchNameOkListener,
 * which reads it on click. The negative button is wired to NoOpClickListener.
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

public class SearchNameDialogFragment extends DialogFragment {
	
    NameChosenListener listener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NameChosenListener, or attaching throws
        // ClassCastException.
        try {
            listener = (NameChosenListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement SearchNameDialogListener");
        }
    }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_search_name_title);
            
            builder.setMessage(R.string.dialog_search_name_message);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.search_name, null);
            
            builder.setView(view);
            
            // Looked up in the same view passed to setView, so the OK listener reads the text
            // shown in the dialog.
            EditText nameInput = (EditText) view.findViewById(R.id.search_name_edittext);
            
            // Add the buttons
            builder.setPositiveButton(R.string.search, 
            		new SearchNameOkListener(this, nameInput))
                .setNegativeButton(R.string.cancel, 
                		new NoOpClickListener(this));
            
            // Create the AlertDialog object and return it
            return builder.create();
        }
}
