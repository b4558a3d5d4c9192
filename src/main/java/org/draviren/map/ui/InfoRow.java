/*
 * Plain data holder for one info-list row: title, description and moreInfo text, plus the display
 * activity it belongs to.
 */
package org.draviren.map.ui;

class InfoRow {

	public String title;
	public String description;
	public String moreInfo;
	final InfoDisplayActivity activity;
	
	public InfoRow(InfoDisplayActivity activity, String title, String description, String moreInfo) {
		this.activity = activity;
		this.title = title;
		this.description = description;
		this.moreInfo = moreInfo;
	}
}
