package com.image.zoom;

import java.util.Observable;

/**
 * The aspect quotient of a snapshot shown in a view: the snapshot's width to height ratio over
 * the view's.
 */
public class MapState extends Observable {

    private float value = 1f;

    public float getValue() {
        return value;
    }

    /** Marks the state changed when the quotient differs; notifyObservers then tells them. */
    public void update(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
        float quotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
        if (quotient != value) {
            value = quotient;
            setChanged();
        }
    }
}
