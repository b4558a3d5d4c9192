package org.draviren.map;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final BgsMapActivity activity;
	
	PreferenceChangeListener(BgsMapActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * If the change leaves both base layers off, the one not just changed is switched back on.
	 * That commit fires this listener again, now with one layer on, so applyLayerPrefs runs twice
	 * but the cycle stops.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		/* user has made a new layer preference choice
		 * ensure at least one map layer is active. at least one
		 * of bedrock / superficial must be active
		 */
		if (!prefs.getBoolean("maplayerBedrock", false) 
				&& !prefs.getBoolean("maplayerSuperficial", false)) {
			// user just disabled the last visible layer; enable the
			// other map layer.
			SharedPreferences.Editor editor = prefs.edit();
			if (key.equalsIgnoreCase("maplayerBedrock")) {
				editor.putBoolean("maplayerSuperficial", true);
			} else {
				editor.putBoolean("maplayerBedrock", true);
			}
			editor.commit();
		}
		// apply the new layer prefs to the map
		activity.applyLayerPrefs(prefs);
	}
}
