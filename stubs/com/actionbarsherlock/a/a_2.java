/*
 * Stand-in for the action bar library's action bar, which no package registry serves under these names.
 * It hands on to the platform's action bar.
 */
package com.actionbarsherlock.a;

import android.app.ActionBar;

public class a_2 {

	private final ActionBar bar;

	a_2(ActionBar bar) {
		this.bar = bar;
	}

	/** Shows home as up. */
	public void a(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Enables the home button. */
	public void b(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	/** Shows the action bar. */
	public void a() {
		bar.show();
	}
}
