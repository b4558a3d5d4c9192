/*
 * Host-activity callback that receives the parsed latitude and longitude from the search dialog.
 */
package org.draviren.map.ui;

public interface SearchLatLonDialogListener {
	
	public void onLatLonSearch(double lat, double lon);
	
}
