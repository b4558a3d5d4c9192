/*
 * Holds one tile layer's display settings: whether it is shown, a Paint for its alpha and colour,
 * a zoom range, and a TileManager built from the name, URL, cache flag, memory limit, listener and
 * codec. The loader exists only while the layer is enabled. The constructor or setEnabled(true)
 * builds it, and setEnabled(false) clears its memory and drops it. isVisibleAt combines the
 * enabled flag with the zoom range.
 */
package org.draviren.map;

import app.tiles.TileListener;
import app.tiles.TileManager;
import app.tiles.TileSource;

import android.graphics.Paint;

public class MapLayer {

	/**
	 * Every new TileManager gets this size, so a change affects only loaders created afterwards.
	 */
	public static int defaultSize = 500;

	private boolean enabled; // Visible on map
	private Paint paint; // Drawing properties
	private int minZoom, maxZoom; // Where visible
	private TileManager loader = null; // The TileManager which supplies tiles
	private String name; // The layer name, which names its disk cache
	private int maxTilesInMemory; // Tiles the loader keeps in memory
	private String baseUrl; // The base URL of the loader
	private boolean cached;
	private TileListener tileListener;
	private TileSource codec;
	private boolean pending;

	public MapLayer(boolean enabled, int alpha, int minZoom, int maxZoom, String name, int maxTilesInMemory, String baseUrl, boolean cached, TileListener tileListener, TileSource codec) {
		this.enabled = enabled;
		this.paint = new Paint();
		this.paint.setAlpha(alpha);
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.name = name;
		this.maxTilesInMemory = maxTilesInMemory;
		this.baseUrl = baseUrl;
		this.cached = cached;
		this.tileListener = tileListener;
		this.codec = codec;
		this.pending = false;
		if (this.enabled)
			createLoader();
	}

	public boolean isVisibleAt(int zoom) {
		return enabled && isInRange(zoom);
	}

	public boolean isInRange(int zoom) {
		// A bound of 0 means no limit. For example, with minZoom 0 and maxZoom 14, zoom 3 passes
		// and zoom 16 fails.
		return (maxZoom == 0 || zoom <= maxZoom) && (minZoom == 0 || zoom >= minZoom);
	}

	/**
	 * Calls cancelAll on the loader; a disabled layer has no loader, so nothing happens.
	 */
	public void load() {
		if (loader != null)
			loader.cancelAll();
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	private void createLoader() {
		this.loader = new TileManager(tileListener, this.baseUrl, this.name, this.cached, defaultSize, this.maxTilesInMemory, this.codec);
	}

	private void destroyLoader() {
		if (this.loader != null)
			this.loader.clearMemory();
		this.loader = null;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Each call with true builds a new TileManager in place of any existing one.
		if (this.enabled)
			createLoader();
		else
			destroyLoader();
	}

	public Paint getPaint() {
		return paint;
	}

	public int getAlpha() {
		return paint.getAlpha();
	}

	public void setAlpha(int value) {
		paint.setAlpha(value);
	}

	public int getMinZoom() {
		return minZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * Null while the layer is disabled.
	 */
	public TileManager getLoader() {
		return loader;
	}
}
