package org.draviren.map;

/**
 * Actions a map screen offers: recentre, show a message, show the opacity slider and redraw the
 * markers.
 */
public interface MapControl {

	public void setCenter(double lat, double lon);

	public void showMessage(String message);

	public void showSlider();

	public void redrawMarkers();

}
