package org.draviren.map.ui;

import android.content.DialogInterface;

/**
 * Does nothing at all...
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
    
    /** The owner. */
    final SearchNameDialogFragment owner;

    /**
     * Instantiates a new no op click listener.
     *
     * @param owner the owner
     */
    NoOpClickListener(SearchNameDialogFragment owner) {
        // onClick does nothing. An AlertDialog button closes the dialog by itself, so the owner is
        // stored but never read.
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
