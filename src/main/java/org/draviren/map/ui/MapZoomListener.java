package org.draviren.map.ui;

import android.view.View;
import android.widget.ZoomButtonsController;

/**
 * Handler for the zoom buttons on the map.
 * 
 */
class MapZoomListener implements ZoomButtonsController.OnZoomListener {
	
	final MapView mapView;

	/**
	 * Constructor
	 * 
	 * @param mapView parent mapview object
	 */
	MapZoomListener(MapView mapView) {
		this.mapView = mapView;
	}

	/** 
	 * Handle zoom button events.
	 * 
	 * @param zoomIn true if the zoom-in button has been pressed, false for zoom-out
	 */
	@Override
	public void onZoom(boolean zoomIn) {
		// Each button press steps the projection one zoom level.
		if (zoomIn) {
			mapView.projection.zoomIn();
		} else {
			mapView.projection.zoomOut();
		}

		mapView.updateLayers();
		// Allow toast message to be shown
		mapView.toastShown = false;
		// Force map tiles to be drawn and load all tiles in view
    	mapView.invalidate();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Hides the slider while the zoom buttons show, only when the historical layer is enabled
		// and zoom is at most its max. histLayerSlider must already be set.
		if (mapView.histLayer.isEnabled()) {
			if (mapView.projection.getZoom() <= mapView.histLayer.getMaxZoom()) {
				if (visible) {
					mapView.histLayerSlider.setVisibility(View.INVISIBLE);
				} else {
					mapView.histLayerSlider.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
