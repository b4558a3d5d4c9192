/*
 * Stand-in for the action bar library's fragment activity, which no package registry serves under these names.
 * It hands the platform's options menu callbacks on to a(f) and a(j).
 */
package com.actionbarsherlock.a;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.actionbarsherlock.b.e;
import com.actionbarsherlock.b.f;
import com.actionbarsherlock.b.j;

public class g extends FragmentActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return a(new f(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return a(new j(item)) || super.onOptionsItemSelected(item);
	}

	/** Creates the options menu; true shows it. */
	public boolean a(f menu) {
		return true;
	}

	/** Handles a menu item; false where unhandled. */
	public boolean a(j item) {
		return false;
	}

	public e e() {
		return new e(getMenuInflater());
	}
}
