package com.image.zoom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZoomControllerTest {

	@Test
	public void zoomStaysWithinItsLimitsAndKeepsThePointUnderTheFingers() {
		MapState aspect = new MapState();
		aspect.update(400, 800, 400, 800);
		ZoomController control = new ZoomController(0.5f, 2.0f);
		control.setAspectQuotient(aspect);
		control.reset();
		ZoomState state = control.getZoomState();

		control.zoom(2f, 0.75f, 0.5f);
		assertEquals(2f, state.getZoom(), 0);
		// the point at three quarters of the width stays there: pan moves half way towards it
		assertEquals(0.625f, state.getPanX(), 1e-6);
		assertEquals(0.5f, state.getPanY(), 1e-6);
		control.zoom(3f, 0.5f, 0.5f);
		assertEquals(2f, state.getZoom(), 0);
		control.zoom(0.01f, 0.5f, 0.5f);
		assertEquals(0.5f, state.getZoom(), 0);

		control.reset();
		assertEquals(1f, state.getZoom(), 0);
		assertEquals(0.5f, state.getPanX(), 0);
		// a snapshot twice as wide, relative to the view, fits the width: the height zoom halves
		aspect.update(400, 800, 800, 800);
		assertEquals(2f, aspect.getValue(), 0);
		assertEquals(1f, state.getZoomX(aspect.getValue()), 0);
		assertEquals(0.5f, state.getZoomY(aspect.getValue()), 0);
	}
}
