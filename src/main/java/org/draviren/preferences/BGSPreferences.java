/*
 * Preference screen built from the preferences XML resource and the settings layout, with an
 * action bar whose home button returns to the map activity. A help handler opens the help content
 * activity with the clicked view's tag passed as the "url" extra.
 */
package org.draviren.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import org.draviren.R;
import org.draviren.help.HelpContentActivity;
import org.draviren.map.BgsMapActivity;

public class BGSPreferences extends SherlockPreferenceActivity {

	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

    	addPreferencesFromResource(R.xml.preferences);
    	setContentView(R.layout.settings);
    	
		// Create an ActionBar using the SherlockActionBar library
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);		
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
		
	}  
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
	    boolean result = true;
	    switch (item.getItemId()) {
	  	case android.R.id.home:
	  		Intent intent = new Intent(this, BgsMapActivity.class);
	  		// If the map activity is already in the task, the activities above it, including this
	  		// one, are finished rather than another map being stacked on top.
	  		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		startActivity(intent);				
			break;
		default:
			// Items other than home go to the superclass, and its return value is what gets
			// reported.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Public with a single View parameter, the signature Android needs for an android:onClick
	 * handler; the view's tag must be a String or the cast throws.
	 */
	public void onClickHelp(View v) {
		String tag = (String)v.getTag();
		Intent i = new Intent(this, HelpContentActivity.class);
		i.putExtra("url", tag);
		startActivity(i);		
	}
 
}
