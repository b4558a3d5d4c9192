package org.draviren.map.ui;

import android.content.DialogInterface;

/**
 * User wants to search for another name
 */
class RetrySearchClickListener implements DialogInterface.OnClickListener {
    
    /** The fragment. */
    final SearchNameMultipleLocationsDialog fragment;

    /**
     * Instantiates a new retry search click listener.
     *
     * @param fragment the fragment
     */
    RetrySearchClickListener(SearchNameMultipleLocationsDialog fragment) {
        // Cancelling the list opens a new name search dialog tagged "searchName", so the user can
        // type another name.
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // User wants to enter a new name
        new SearchNameDialogFragment().show(fragment.getFragmentManager(), "searchName");

    }
}
