/*
 * On the positive button, reads the name field at click time and passes its text, possibly empty,
 * to the host activity's onNameChosen.
 */
package org.draviren.map.ui;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchNameOkListener implements DialogInterface.OnClickListener {
	
	final SearchNameDialogFragment dialog;
	private final EditText nameInput;

	SearchNameOkListener(SearchNameDialogFragment dialog, EditText nameInput) {
		this.dialog = dialog;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// send the name entered back to the owner activity
        dialog.listener.onNameChosen(nameInput.getText().toString());
	}
	
}
