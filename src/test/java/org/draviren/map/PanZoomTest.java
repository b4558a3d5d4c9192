/*
 * Checks the ways of moving the map with native graphics: drag, double tap, two-finger pinch, zoom
 * buttons, D-pad, trackball and D-pad centre. A second test checks the hint toast for a layer
 * shown outside its zoom range. A test clock advanced 50 ms per synthetic event keeps gesture
 * timing predictable. pause() lets a full second pass so one gesture is not read as part of the
 * next.
 */
package org.draviren.map;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.draviren.host.Services;
import org.draviren.map.ui.MapProjection;
import org.draviren.map.ui.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowZoomButtonsController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanZoomTest {

	/**
	 * Event clock for the synthetic touches; touch and pause advance it so event times always
	 * increase.
	 */
	private long time = SystemClock.uptimeMillis();

	private void touch(MapView map, int action, float... xy) {
		// xy holds one x,y pair per pointer; pointer ids run 0, 1, ... in order.
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 50;
		// The down time and event time both take the current clock, with x and y precision of 1
		// and meta, button, edge and flag fields zero.
		map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Down and up for the second pointer: index 1 is shifted into the action bits, as the
	 * framework expects for multi-touch.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	private void pause() {
		time += 1000;
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void dragDoubleTapPinchButtonsDpadAndTrackballMoveTheMap() {
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		MapView map = activity.mapView;
		MapProjection projection = map.getProjection();
		int x = projection.getCenterX();
		int y = projection.getCenterY();

		// The finger moves from (200,300) to (150,250), 50 px left and up, so the centre's map
		// pixels grow by 50 on each axis.
		touch(map, MotionEvent.ACTION_DOWN, 200, 300);
		touch(map, MotionEvent.ACTION_MOVE, 180, 280);
		touch(map, MotionEvent.ACTION_MOVE, 150, 250);
		touch(map, MotionEvent.ACTION_UP, 150, 250);
		assertEquals(x + 50, projection.getCenterX());
		assertEquals(y + 50, projection.getCenterY());
		pause();

		// Two taps at one spot, 50 ms apart, make a double tap that zooms in one level to 6.
		touch(map, MotionEvent.ACTION_DOWN, 160, 235);
		touch(map, MotionEvent.ACTION_UP, 160, 235);
		touch(map, MotionEvent.ACTION_DOWN, 160, 235);
		touch(map, MotionEvent.ACTION_UP, 160, 235);
		assertEquals(6, projection.getZoom());
		pause();

		// The fingers start 100 px apart and spread to 150 px, a live scale of 150/100 = 1.5; on
		// release the map settles one level in, at 7.
		touch(map, MotionEvent.ACTION_DOWN, 100, 200);
		touch(map, SECOND_DOWN, 100, 200, 200, 200);
		touch(map, MotionEvent.ACTION_MOVE, 100, 200, 250, 200);
		assertEquals(1.5f, map.getZoomControl().getZoomState().getZoom(), 0.001f);
		touch(map, SECOND_UP, 100, 200, 250, 200);
		touch(map, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(7, projection.getZoom());
		pause();
		// Here the fingers close from 100 px to 50 px apart, a scale of 0.5, and the map goes one
		// level back to 6.
		touch(map, MotionEvent.ACTION_DOWN, 100, 200);
		touch(map, SECOND_DOWN, 100, 200, 200, 200);
		touch(map, SECOND_UP, 100, 200, 150, 200);
		touch(map, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(6, projection.getZoom());

		// RealZoomButtonsShadow keeps the controller real while allowing simulated clicks. Twelve
		// clicks each way show the limits: zooming in stops at 14 and zooming out at 5.
		ShadowZoomButtonsController buttons = Shadow.extract(ReflectionHelpers.getField(map, "zoomButtons"));
		for (int i = 0; i < 12; i++) {
			buttons.simulateZoomInButtonClick();
		}
		assertEquals(14, projection.getZoom());
		for (int i = 0; i < 12; i++) {
			buttons.simulateZoomOutButtonClick();
		}
		assertEquals(5, projection.getZoom());

		// A request for zoom 15 lies outside that range and leaves the zoom at 5.
		projection.zoomToLatLon(51.5, -0.1, 15);
		assertEquals(5, projection.getZoom());
		x = projection.getCenterX();
		y = projection.getCenterY();
		// Each D-pad press moves the centre 20 px. The trackball's x of 0.5 then adds 35 px, while
		// its y of 0.1 leaves the vertical position unchanged.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(x + 20, projection.getCenterX());
		assertEquals(y - 20, projection.getCenterY());
		activity.onTrackballEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 0.5f, 0.1f, 0));
		assertEquals(x + 55, projection.getCenterX());
		assertEquals(y - 20, projection.getCenterY());
		// D-pad centre zooms in one level.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(6, projection.getZoom());

		// Many presses push the view far west, and the longitude must settle at about -10.17
		// rather than keep moving.
		for (int i = 0; i < 200; i++) {
			activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		}
		assertEquals(-10.17, projection.getLatLon()[1], 0.01);
	}

	@Test
	public void layerOutsideItsZoomRangeGivesItsHint() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("maplayerBorehole", true).commit();
		BgsMapActivity activity = Robolectric.buildActivity(BgsMapActivity.class).setup().get();
		// Drawing the map makes it ask for tiles; the borehole layer is on but outside its zoom
		// range, so the hint toast appears.
		Services.draw(activity.mapView);
		assertEquals("Zoom in to see the Boreholes. ", ShadowToast.getTextOfLatestToast());
	}
}
