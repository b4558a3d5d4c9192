/*
 * Maps the item chosen in the search-type list to the matching search dialog and shows it with the
 * list dialog's own fragment manager.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;

class SearchTypeListener implements DialogInterface.OnClickListener {
	
	final SearchTypeDialogFragment dialog;
	
	SearchTypeListener(SearchTypeDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface arg0, int which) {
		// Indexes follow the order of the feed_titles array: 0 is name, 1 is grid reference and 2
		// is lat/lon. Any other index opens nothing.
		switch (which) {
		case 0:
			// name
			SearchNameDialogFragment searchNameFragment = new SearchNameDialogFragment();
			searchNameFragment.show(dialog.getFragmentManager(), "searchName");
			break;
		case 1:
			// grid ref
			SearchGridrefDialogFragment searchGridrefFragment = new SearchGridrefDialogFragment();
			searchGridrefFragment.show(dialog.getFragmentManager(), "searchGridref");
			break;
		case 2:
			// lat/lon
			SearchLatLonDialogFragment searchLLFragment = new SearchLatLonDialogFragment();
			searchLLFragment.show(dialog.getFragmentManager(), "searchLatLon");
			break;
		}
	}
	
	

}
