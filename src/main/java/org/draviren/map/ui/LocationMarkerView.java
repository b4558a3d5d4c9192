/*
 * Draws a bitmap marker for a latitude/longitude over a map, using a shared MapProjection for the
 * visible area and zoom. The marked point is converted to tile pixel coordinates only when the
 * zoom changes, and the result is kept in pixelX, pixelY and cachedZoom. setLocation stores a new
 * point, clears that cache and makes the view visible. The view stays GONE until setLocation is
 * first called.
 */
package org.draviren.map.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.tiles.GeoProjection;

public class LocationMarkerView extends View {

    /**
     * latitude and longitude are the marked point. pixelX and pixelY hold its tile pixel position
     * worked out at cachedZoom.
     */
    public double latitude, longitude;
    private Bitmap icon;
    private Paint paint;
    private MapProjection projection;
    public int anchorX, anchorY;

    private int pixelX, pixelY;
    private int cachedZoom;

    public LocationMarkerView(Context context, MapProjection projection, Bitmap icon, int anchorX, int anchorY) {
        super(context);
        this.paint = new Paint();
        this.projection = projection;
        // -1 matches no zoom level, so the first onDraw always computes the pixel position.
        this.cachedZoom = -1;

        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;

        this.setVisible(false);
    }

    public void setLocation(double lat, double lon) {
        latitude = lat;
        longitude = lon;
        // The cached pixels belong to the old point, so this forces a recompute on the next draw.
        cachedZoom = -1;
        setVisible(true);
        invalidate();
    }

    public void setVisible(boolean visible) {
        if (visible)
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect view = projection.getBoundingBox();
        int zoom = projection.getZoom();
        if (zoom != this.cachedZoom) {
            updatePosition(zoom);
        }
        // The icon is drawn if any of four points lies in the visible box: two sit anchorY above
        // the marked point and two sit level with it, each pair anchorX to either side.
        if (view.contains(pixelX - anchorX, pixelY - anchorY) ||
                view.contains(pixelX + anchorX, pixelY - anchorY) ||
                view.contains(pixelX - anchorX, pixelY) ||
                view.contains(pixelX + anchorX, pixelY)) {
            // The icon's top-left corner sits anchorX left of and anchorY above the marked point.
            // With anchor (16,32) and the point at (500,300), drawing starts at tile pixel
            // (484,268) before conversion.
            int[] p = projection.toViewCoords(pixelX - anchorX, pixelY - anchorY);
            canvas.drawBitmap(icon, p[0], p[1], paint);
        }
    }

    private void updatePosition(int zoom) {
        int[] p = GeoProjection.latLonToTilePixel(latitude, longitude, zoom);
        cachedZoom = zoom;
        pixelX = p[0];
        pixelY = p[1];
    }
}
