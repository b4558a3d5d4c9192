package com.image.zoom;

import java.util.Observable;

/**
 * Zooms a ZoomState about a point, keeping its zoom within min..max.
 */
public class ZoomController {

    private final float minZoom;
    private final float maxZoom;
    private final ZoomState state = new ZoomState();
    private MapState aspectQuotient;

    public ZoomController(float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public void setAspectQuotient(MapState aspectQuotient) {
        this.aspectQuotient = aspectQuotient;
    }

    public ZoomState getZoomState() {
        return state;
    }

    /** The observable that views of the zoom state watch. */
    public Observable getObservable() {
        return state;
    }

    /** Back to zoom 1, centred. */
    public void reset() {
        state.set(1f, 0.5f, 0.5f);
        state.notifyObservers();
    }

    /**
     * Multiplies the zoom by factor, within min..max, keeping the snapshot point under (x, y)
     * where it is; x and y are fractions of the view's width and height.
     */
    public void zoom(float factor, float x, float y) {
        float quotient = aspectQuotient.getValue();
        float oldZoomX = state.getZoomX(quotient);
        float oldZoomY = state.getZoomY(quotient);
        float panX = state.getPanX();
        float panY = state.getPanY();
        state.set(Math.max(minZoom, Math.min(maxZoom, state.getZoom() * factor)), panX, panY);
        float newZoomX = state.getZoomX(quotient);
        float newZoomY = state.getZoomY(quotient);
        state.set(state.getZoom(),
                panX + (x - 0.5f) * (1f / oldZoomX - 1f / newZoomX),
                panY + (y - 0.5f) * (1f / oldZoomY - 1f / newZoomY));
        state.notifyObservers();
    }
}
