package com.image.zoom;

import java.util.Observable;

/**
 * Zoom and pan of a snapshot. Pan is the snapshot point shown at the view centre, as a fraction
 * of its width and height.
 */
public class ZoomState extends Observable {

    private float zoom = 1f;
    private float panX = 0.5f;
    private float panY = 0.5f;

    public float getZoom() {
        return zoom;
    }

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    /** Horizontal zoom for the given aspect quotient; a wider snapshot fits the view's width at zoom 1. */
    public float getZoomX(float aspectQuotient) {
        return Math.min(zoom, zoom * aspectQuotient);
    }

    public float getZoomY(float aspectQuotient) {
        return Math.min(zoom, zoom / aspectQuotient);
    }

    void set(float zoom, float panX, float panY) {
        if (zoom != this.zoom || panX != this.panX || panY != this.panY) {
            this.zoom = zoom;
            this.panX = panX;
            this.panY = panY;
            setChanged();
        }
    }
}
