/*
 * Builds the welcome AlertDialog with a title, a message and a single close button whose listener
 * does nothing, so pressing it just closes the dialog.
 */
package org.draviren.map.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.draviren.R;

public class WelcomeDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(R.string.dialog_welcome_message)
			.setTitle(R.string.dialog_welcome_title)
			// Add the button
			.setPositiveButton(R.string.close, new WelcomeOkListener(this));
		
		return builder.create();
	}
}
