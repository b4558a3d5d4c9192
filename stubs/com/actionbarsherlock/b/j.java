/*
 * Stand-in for the action bar library's menu item, which no package registry serves under these names.
 * It holds the platform's menu item.
 */
package com.actionbarsherlock.b;

import android.view.MenuItem;

public class j {

	private final MenuItem item;

	public j(MenuItem item) {
		this.item = item;
	}

	/** The item's id. */
	public int c() {
		return item.getItemId();
	}
}
