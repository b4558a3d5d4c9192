package org.draviren.map.ui;

import android.graphics.Rect;

import app.tiles.GeoProjection;

/**
 * Center and bounds are pixel coordinates on the whole tile bitmap at the current zoom, so they
 * all change scale whenever the zoom changes.
 */
public class MapProjection {
	
	final MapView mapView;
	
	/**
	 * Until setZoom first succeeds, zoom is 0 and clampBounds is all zero, so pan and recenter
	 * clamp both axes to 0.
	 */
	private Rect clampBounds;
	private Rect tileBounds;
	private Rect boundingBox;
	private int centerX;
	private int centerY;
	private int zoom;
	
	public MapProjection(MapView mapView) {
		this.mapView = mapView;
		clampBounds = new Rect();
		tileBounds = new Rect();
		boundingBox = new Rect();
	}

	public int getCenterX() {
		return centerX;
	}
	
	public int getCenterY() {
		return centerY;
	}
	
	public int getZoom() {
		return zoom;
	}
	
	public Rect getBoundingBox() {
		return boundingBox;
	}
	
	public double[] getLatLon() {
        double[] latLon = GeoProjection.pixelToLatLon(centerX, centerY, zoom);
        return new double[] {latLon[0],latLon[1],zoom};
	}


	public void updateBoundingBox(){
		mapView.log("projection update view bounding box: "+centerX+" - "+mapView.centerX+" - h2:"+mapView.centerY);
		// mapView.centerX and centerY act as half the view size, so the box covers the visible
		// area around the center.
		boundingBox.left=centerX-mapView.centerX;
		boundingBox.right=centerX+mapView.centerX;
		boundingBox.top=centerY-mapView.centerY;
		boundingBox.bottom=centerY+mapView.centerY;
	}
	
	public int[] toViewCoords(int x, int y){
		// Example: centerX 1000, mapView.centerX 240 and x 1100 give view x 340.
		return new int[] {x-centerX+mapView.centerX,y-centerY+mapView.centerY};
	}
	
	public boolean isInTileRange(int x, int y){
		// Inclusive on all four edges, in tile units rather than pixels.
		return tileBounds.left<=x && tileBounds.right >= x && tileBounds.top<=y && tileBounds.bottom>=y;
	}
	

	/**
	 * These limits are the same corner values used in setZoom; change both together.
	 */
	public boolean isInBounds(double lat,double lon){
		//-10.173339843750000,49.104102364320663,4.307707968750000,62.083314862947936
		return (-10.17333984375 <=lon && 4.30770796875>=lon && 62.08331486294794>=lat  && 49.10410236432073 <= lat);
	}


	public void pan(int dx, int dy) {
		int newX = centerX + dx;
		int newY = centerY + dy;

		centerX = clampX(newX);
		centerY = clampY(newY);
		// Only the box is refreshed here; unlike recenter, no redraw is requested.
		updateBoundingBox();
	}
	
	final void zoomInOffset(int dx, int dy) {
		zoomToPixel(centerX+dx, centerY+dy, zoom+1);
	}

	public void zoomOut() {
		// just zoom out on current center
		zoomToPixel(centerX, centerY, zoom-1);
		mapView.log("projection.zoomOut, current zoom = "+zoom);
	}

	public void zoomIn() {
		// just zoom in on current center
		zoomToPixel(centerX, centerY, zoom+1);
		mapView.log("projection.zoomIn to center, current zoom = "+zoom);
	}
	
	private int clampX(int x) {
		// If left exceeds right, max wins and left is returned.
		return Math.max(Math.min(x, clampBounds.right), clampBounds.left);
	}

	private int clampY(int y) {
		return Math.max(Math.min(y, clampBounds.bottom), clampBounds.top);
	}
	
	// NB the x and y pixel coords are NOT view coords but pixels on the whole tile bitmap
	// at the current zoom. They represent where we want to zoom in on.
	// They are converted to lat/lon, the new zoom is set and the map is recentered on that position.
    public void zoomToPixel(int x, int y, int newZoom) {
		if (!isZoomAllowed(newZoom)) {
			// min or max level reached, don't zoom or recenter
			mapView.log("projection.zoomToPixel, zoom not performed because at min or max already");
			mapView.invalidate();
			return;
		}

		// Converted with the old zoom before setZoom, because x and y are pixels at the current
		// zoom.
		double[] latlon = GeoProjection.pixelToLatLon(x,y,zoom);

	    setZoom(newZoom);
	    recenter(latlon[0],latlon[1]);
	    mapView.log("projection.zoomToPixel, zoomed and recentered newX newY newZoom"+x+","+y+","+newZoom);
	}
	
	
	public void zoomToLatLon(double lat, double lon, int newZoom) {
		// An out-of-range zoom leaves center and zoom unchanged and requests no redraw.
		if (setZoom(newZoom)) {
			recenter(lat, lon);
		}
	}
	
	// Centers on the pixel position of the given lat/lon at the current zoom, clamped to the map area.
	public void recenter(double lat, double lon) {
		int []coords = GeoProjection.latLonToTilePixel(lat, lon, zoom);
		centerX = clampX(coords[0]);
		centerY = clampY(coords[1]);
		// The box is updated before invalidate so the redraw sees the new center.
		updateBoundingBox();
		mapView.invalidate();
	}

	public double[] getLatLonAt(int dx, int dy) {
        // The offset is subtracted, so positive dx and dy give a point left of and above the
        // center.
        return GeoProjection.pixelToLatLon(
        		centerX - dx, 
                centerY - dy, 
                zoom);
	}
	
	
	private boolean setZoom(int newZoom) {
		if (isZoomAllowed(newZoom)) {
			zoom = newZoom;

			// pixel coordinates of the map area's corners at this zoom
			int []topLeftCoords = GeoProjection.latLonToTilePixel(62.08331486294794, -10.17333984375, zoom);
			int []bottomRightCoords = GeoProjection.latLonToTilePixel(49.10410236432073, 4.30770796875, zoom);
			
			// Must be recomputed on every zoom change because pixel coordinates scale with zoom.
			clampBounds.bottom = bottomRightCoords[1];
			clampBounds.top = topLeftCoords[1];
			clampBounds.left = topLeftCoords[0];
			clampBounds.right = bottomRightCoords[0];
			
			// same bounds in tile units (256 pixels per tile)
			tileBounds.bottom = (int) Math.floor(bottomRightCoords[1]/256.0F);
			tileBounds.top = (int) Math.floor(topLeftCoords[1]/256.0F);
			tileBounds.left=(int) Math.floor(topLeftCoords[0]/256.0F);
			tileBounds.right = (int) Math.floor(bottomRightCoords[0]/256.0F);
						
			updateZoomButtons();
			return (true);
		}
		return (false);
	}

	private boolean isZoomAllowed(int zoom) {
		// Range is 5 to 14 inclusive; updateZoomButtons uses the same limits.
		if (zoom <= 14 && zoom >= 5) {
			return true;
		} else {
			return false;
		}
	}

	// Set zoom buttons to active or inactive if zoom min or max is reached.
	private void updateZoomButtons() {
		// Local copy, so the ++ below does not change the field.
		int zoom = this.zoom;
		mapView.zoomButtons.setZoomOutEnabled(zoom - 1 >= 5);
		mapView.zoomButtons.setZoomInEnabled(++zoom <= 14);
	}
}
