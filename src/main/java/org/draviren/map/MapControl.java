package org.draviren.map;

/**
 * Actions a map screen offers: recentre, search, reload and stop.
 */
public interface MapControl {

	public void setCenter(double lat, double lon);

	public void search(String query);

	public void reload();

	public void stop();

}
