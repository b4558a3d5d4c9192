package org.draviren.map.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import org.draviren.R;

/**
 * Shows a list of names returned from the search service
 */
public class SearchNameMultipleLocationsDialog extends android.support.v4.app.DialogFragment {
    
    /**
     * The calling Activity, which receives the chosen location. It is set when
     * the fragment is attached.
     */
    LocationSelectedListener listener;

    /** The adapter. */
    ArrayAdapter adapter;

    /**
     * Instantiates a new search name multiple locations dialog.
     *
     * @param adapter the adapter
     */
    public SearchNameMultipleLocationsDialog(ArrayAdapter adapter) {
        // The adapter's items must be SearchResult objects, because the click listener casts each
        // chosen item to that type.
        this.adapter = adapter;
    }

    /**
     * Called when the fragment is attached; the activity must implement
     * {@link LocationSelectedListener}.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement LocationSelectedListener. Otherwise attaching fails
            // with a message naming the activity.
            listener = (LocationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SearchNameMultiplelocationsDialogListener");
        }
    }

    /**
     * Builds the dialog listing the locations.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // -1 means no row starts checked. Cancel reopens the name search dialog instead of only
        // closing.
        builder
                .setTitle(R.string.dialog_search_name_multiplelocations_title)
                .setSingleChoiceItems(adapter, -1, new MultipleLocationsClickListener(this))
                .setNegativeButton(R.string.cancel, new RetrySearchClickListener(this));

        return builder.create();
    }

}
