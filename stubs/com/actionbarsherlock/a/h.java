/*
 * Stand-in for the action bar library's list activity, which no package registry serves under these names.
 * It hands the platform's action bar and menu item callback on.
 */
package com.actionbarsherlock.a;

import android.app.ListActivity;
import android.view.MenuItem;

import com.actionbarsherlock.b.j;

public class h extends ListActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return a(new j(item)) || super.onOptionsItemSelected(item);
	}

	public a_2 b() {
		return new a_2(getActionBar());
	}

	/** Handles a menu item; false where unhandled. */
	public boolean a(j item) {
		return false;
	}
}
