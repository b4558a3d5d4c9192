/*
 * Host-activity callbacks for the 3D dialog's OK and Cancel buttons.
 */
package org.draviren.map.ui;

import android.support.v4.app.DialogFragment;

public interface Dialog3DFragmentListener {
	
	public void onOkClicked(DialogFragment dialog);
	public void onCancelClicked(DialogFragment dialog);

}
