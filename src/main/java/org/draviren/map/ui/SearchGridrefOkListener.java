/*
 * On the positive button, reads the grid-reference EditText at click time and passes the raw text
 * to the host activity's onGridrefSearch, unvalidated and possibly empty.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchGridrefOkListener implements DialogInterface.OnClickListener {
	
	final SearchGridrefDialogFragment dialog;
	private final EditText gridrefInput;

	SearchGridrefOkListener(SearchGridrefDialogFragment dialog, EditText gridrefInput) {
		this.dialog = dialog;
		this.gridrefInput = gridrefInput;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
        
        String gridref = gridrefInput.getText().toString();
        dialog.listener.onGridrefSearch(gridref);
	}
	
}
