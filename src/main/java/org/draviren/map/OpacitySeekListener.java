package org.draviren.map;

import android.widget.SeekBar;

/**
 * The opacity slider sets the historical layer's alpha, 0..255, and redraws the map.
 */
class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
	private final BgsMapActivity activity;

	OpacitySeekListener(BgsMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.mapView.setHistLayerAlpha(progress);
		activity.mapView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
