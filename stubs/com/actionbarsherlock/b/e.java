/*
 * Stand-in for the action bar library's menu inflater, which no package registry serves under these names.
 * It hands on to the platform's menu inflater.
 */
package com.actionbarsherlock.b;

import android.view.MenuInflater;

public class e {

	private final MenuInflater inflater;

	public e(MenuInflater inflater) {
		this.inflater = inflater;
	}

	/** Inflates a menu resource into the menu. */
	public void a(int menuRes, f menu) {
		inflater.inflate(menuRes, menu.menu);
	}
}
