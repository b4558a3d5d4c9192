/*
 * Stand-in for the action bar library's menu, which no package registry serves under these names.
 * It holds the platform's menu.
 */
package com.actionbarsherlock.b;

import android.view.Menu;

public class f {

	final Menu menu;

	public f(Menu menu) {
		this.menu = menu;
	}
}
