package org.draviren.map;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.draviren.map.ui.Dialog3DFragment;

class MapTouchListener implements View.OnTouchListener {
	private final BgsMapActivity activity;
	MapTouchListener(BgsMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Event coordinates are relative to the button. They are shifted by its left and top
		// edges before conversion to a map point.
		final double[] latLon = activity.mapView.toGeoPoint(event.getX() + activity.button3d.getLeft(), event.getY() + activity.button3d.getTop());

		// The marker follows every event, including moves, so it tracks the finger during a drag.
		activity.manMarker.setLocation(latLon[0],latLon[1]);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				int iconResource = activity.getResources().getIdentifier("man_highlight", "drawable", activity.getPackageName());
				activity.button3d.setImageResource(iconResource);
				activity.manMarker.setVisibility(View.VISIBLE);
				break;
		
			case MotionEvent.ACTION_UP:
				iconResource = activity.getResources().getIdentifier("man","drawable", activity.getPackageName());
				activity.button3d.setImageResource(iconResource);

				// was this a click or a drag of the "man"?
				float dX = Math.abs(0 - event.getX());
				float dY = Math.abs(0 - event.getY());
				
				if (dX < activity.button3d.getWidth() && dY < activity.button3d.getHeight()) {
					// guessing this was a click.
					// Show a toast
					Toast toast = Toast.makeText(activity.getApplicationContext(),"Drag to location for 3D view", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
					activity.manMarker.setVisibility(View.GONE);
				} else {
					// was a drag - show the location in 3d.
					final Dialog3DFragment dialog3D = new Dialog3DFragment();
					dialog3D.show(activity.getSupportFragmentManager(), "dialog3DFragment");
				}
				break;
		}

		// Always consumes the event. Returning true on ACTION_DOWN is what makes Android deliver
		// the later move and up events.
		return (true);

	}
}
