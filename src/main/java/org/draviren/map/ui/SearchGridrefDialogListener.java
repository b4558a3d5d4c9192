/*
 * Host-activity callback that receives the grid reference text entered in the search dialog.
 */
package org.draviren.map.ui;

public interface SearchGridrefDialogListener {
	
	public void onGridrefSearch(String gridref);
	
}
