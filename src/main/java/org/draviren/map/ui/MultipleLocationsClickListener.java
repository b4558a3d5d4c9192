package org.draviren.map.ui;

import android.content.DialogInterface;

import org.draviren.map.search.SearchResult;

/**
 * User has selected a location - alert the activity
 */
class MultipleLocationsClickListener implements DialogInterface.OnClickListener {
    
    /** The fragment. */
    final SearchNameMultipleLocationsDialog fragment;

    /**
     * Instantiates a new multiple locations click listener.
     *
     * @param fragment the fragment
     */
    MultipleLocationsClickListener(SearchNameMultipleLocationsDialog fragment) {
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index in the same adapter that filled the list, so the item must be a
        // SearchResult.
        SearchResult result = (SearchResult) fragment.adapter.getItem(which);
        // A single-choice list does not close when tapped, so the dialog is dismissed before the
        // activity is notified.
        dialog.dismiss();
        fragment.listener.onLocationSelected(result);
    }
}
