/*
 * Touch states MapView switches between while handling pointer events.
 */
package org.draviren.map.ui;

enum TouchMode {
    UNDEFINED,
    PAN,
    PINCHZOOM;
}
