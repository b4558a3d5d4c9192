/*
 * Hosts the map screen: onCreate stacks the map view, the search, location, tapped and drag
 * markers, the button and slider overlays and a spinner in one frame, then applies the layer
 * preferences. Search dialogs report back through the listener methods, which move the search
 * marker and the map through jumpToLocation. setCenter starts a geology and a borehole request for
 * one point, and their callbacks lower pendingRequests until showInfoDisplay opens the info
 * screen. The helper listener classes read and change this activity's package-private fields such
 * as mapView, gpsStatus and manMarker. The map position is kept in two places: onPause writes it
 * to preferences as micro-degree ints for onResume, while the instance bundle holds doubles that
 * onRestoreInstanceState applies first.
 */
package org.draviren.map;

import app.tiles.GeoProjection;
import app.tiles.InfoFetchTask;
import app.tiles.JsonFetchTask;
import app.tiles.PlaceInfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.draviren.R;
import org.draviren.feed.FeedActivity;
import org.draviren.help.HelpActivity;
import org.draviren.map.geo.GridConverter;
import org.draviren.map.geo.LatLng;
import org.draviren.map.search.SearchCallback;
import org.draviren.map.search.SearchResult;
import org.draviren.map.search.SearchTask;
import org.draviren.map.ui.Dialog3DFragmentListener;
import org.draviren.map.ui.EnableLocationDialogFragment;
import org.draviren.map.ui.InfoDisplayActivity;
import org.draviren.map.ui.LocationMarkerView;
import org.draviren.map.ui.LocationSelectedListener;
import org.draviren.map.ui.MapView;
import org.draviren.map.ui.NameChosenListener;
import org.draviren.map.ui.SearchGridrefDialogListener;
import org.draviren.map.ui.SearchLatLonDialogFragment;
import org.draviren.map.ui.SearchLatLonDialogListener;
import org.draviren.map.ui.SearchNameDialogFragment;
import org.draviren.map.ui.SearchNameMultipleLocationsDialog;
import org.draviren.map.ui.SearchTypeDialogFragment;
import org.draviren.map.ui.WelcomeDialogFragment;
import org.draviren.preferences.BGSPreferences;
import org.json.JSONObject;

/**
 *
 * Main BGS mobile android app map functionality
 *
 */
public class BgsMapActivity extends SherlockFragmentActivity implements
		SearchCallback, MapControl, NameChosenListener, LocationSelectedListener, Dialog3DFragmentListener, SearchGridrefDialogListener, SearchLatLonDialogListener {

	/**
	 * Package-private, like manMarker, button3d, gpsStatus and the request fields, so the listener
	 * and callback classes in this package can read and change them directly.
	 */
	MapView mapView;
	private LocationMarkerView searchMarker;
	private RelativeLayout mapButtonsLayout;
	private LocationMarkerView tappedMarker;
	LocationMarkerView manMarker;
	
	private SharedPreferences prefs;
	/**
	 * Static, so it outlives a single activity instance; onCreate sets it false in both branches,
	 * so the welcome dialog appears only on the first creation in the process unless a restored
	 * bundle asks for it.
	 */
	private static boolean firstLaunch = true;

	// Gps/Location related
	LocationMarkerView locationMarker;
	LocationManager locationManager;
	LocationUpdateListener locationListener;
	private ImageButton myLocationButton = null;
	ImageButton button3d = null;
	private RelativeLayout sliderLayout = null;
	public final boolean initialized = false;

	/**
	 * True while the user wants location tracking; onPause stops the updates but leaves this set,
	 * which is how onResume knows to restart them through toggleGps.
	 */
	boolean gpsStatus = false;
	boolean firstFix = false;
	boolean firstFixGps = false;

	/**
	 * Last location for the location marker; saved to and restored from the instance bundle, and
	 * used by onResume to place the marker before updates restart.
	 */
	double gpsLat;
	double gpsLon;

	ProgressBar progressBar;

	/**
	 * setCenter clears currentLocationInfo for each new lookup, and showInfoDisplay waits until it
	 * is non-null again; boreholeInfo is filled in by InfoRequestCallback.
	 */
	PlaceInfo currentLocationInfo = null;
	JSONObject boreholeInfo = null;
	int pendingRequests = 0; // number of outstanding http requests

	private ArrayAdapter searchAdapter = null;

	/**
	 * Kept so onPause can cancel lookups still running; the two callbacks are created lazily in
	 * setCenter and reused for every later lookup.
	 */
	private InfoFetchTask identifyTask;
	private JsonFetchTask boreholeTask;
	private MapDataCallback geologyHandler;
	private InfoRequestCallback boreholeCallback;
	
	private View.OnTouchListener touchListener = new MapTouchListener(this);
	/**
	 * Held in a field so the object registered in onCreate is the same one onDestroy unregisters.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // needs to be first!

		logDebug("onCreate");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationUpdateListener(this);
		searchAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FrameLayout mainLayout = new FrameLayout(this);

		// setup the main map
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		mapView = new MapView(this, this, screenWidth, screenHeight);

		mainLayout.addView(mapView);

		Bitmap flag = BitmapFactory.decodeResource(getResources(),
				R.drawable.flag_orange);
		// The last two arguments are half the bitmap width, rounded, and its full height, e.g. 16
		// and 48 for a 32 by 48 image.
		searchMarker = new LocationMarkerView(this, mapView.getProjection(),
				flag, Math.round(flag.getWidth() / 2f), flag.getHeight());
		mainLayout.addView(searchMarker);

		Bitmap locationBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pin_location);
		locationMarker = new LocationMarkerView(this, mapView.getProjection(),
				locationBitmap, Math.round(locationBitmap.getWidth() / 2f),
				locationBitmap.getHeight());
		mainLayout.addView(locationMarker);

		mapButtonsLayout = (RelativeLayout) inflater.inflate(
				R.layout.map_buttons, null);
		mainLayout.addView(mapButtonsLayout);
		// Must follow the inflate above, because initMapButtons looks the buttons up inside
		// mapButtonsLayout.
		initMapButtons(); // setup 3d, location etc. buttons on map surface

		sliderLayout = (RelativeLayout) inflater.inflate(
				R.layout.opacity_slider, null);
		mainLayout.addView(sliderLayout);
		// The slider must exist before applyLayerPrefs runs below, since that method hands
		// sliderLayout to the map view.
		initSliderBar(); // setup opacity slider on map surface

		// set map layer state from the preferences. Done this way to ensure we
		// get preferences prior to any onResume events that would overwrite
		// them with defaults
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		applyLayerPrefs(prefs);

		// register so apply is triggered when the preferences change
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		// set default map scroll. preferences set it correctly in onResume.
		mapView.invalidate();

		// setup marker for tapped location
		Bitmap tapped = BitmapFactory.decodeResource(getResources(),
				R.drawable.pin_tapped);
		// The tapped marker and the drag marker both use fixed offsets of 7 and 7 instead of
		// values taken from their bitmap size.
		tappedMarker = new LocationMarkerView(this, mapView.getProjection(),
				tapped, 7, 7);
		mainLayout.addView(tappedMarker);
		// Hidden until setCenter places it; onResume hides it again when no saved position exists.
		tappedMarker.setVisibility(View.GONE);

		// setup marker for dragged "3d" location
		Bitmap manInit = BitmapFactory.decodeResource(getResources(), R.drawable.man_highlight);
		manMarker = new LocationMarkerView(this, mapView.getProjection(),
				manInit, 7, 7);
		mainLayout.addView(manMarker);
		// MapTouchListener shows this while the 3D button is pressed or dragged, and the click
		// branch and both dialog callbacks hide it again.
		manMarker.setVisibility(View.GONE);

		// setup progress bar
		LinearLayout spinnerLayout = new LinearLayout(this);
		spinnerLayout.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		// Starts hidden; setCenter and onSearchStarted show it, and the result, empty, error and
		// cancel callbacks hide it.
		progressBar.setVisibility(View.INVISIBLE);
		spinnerLayout.addView(progressBar);
		mainLayout.addView(spinnerLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		setContentView(mainLayout);

		// && binds tighter than ||, so this reads as (fresh start and firstLaunch) or (restored
		// bundle whose welcome flag is true).
		if(savedInstanceState == null && firstLaunch ||  (savedInstanceState != null && 
				savedInstanceState.containsKey("BUNDLE_SHOW_WELCOME_DIALOG") && 
				savedInstanceState.getBoolean("BUNDLE_SHOW_WELCOME_DIALOG"))) {
			// launch first time help dialog

			// apply changes
			final WelcomeDialogFragment myDialog = new WelcomeDialogFragment();
			myDialog.show(getSupportFragmentManager(), "welcome");
			
			// avoid welcome dialog being shown on resume
			firstLaunch = false;
		} else {
			firstLaunch = false;
		}
	}

	/**
	 * Runs only when a bundle exists and after onCreate; the position it applies is then replaced
	 * in onResume by the one stored in preferences during onPause, because onResume comes later in
	 * the lifecycle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		logDebug("onRestoreInstanceState");

		// fix up the search marker
		if (savedInstanceState.getBoolean("BUNDLE_SHOW_SEARCH_LOCATION")) {
			double lat = savedInstanceState
					.getDouble("BUNDLE_SEARCH_LOCATION_LAT");
			double lon = savedInstanceState
					.getDouble("BUNDLE_SEARCH_LOCATION_LON");
			searchMarker.setLocation(lat, lon);
		}

		// GPS data
		gpsStatus = savedInstanceState.getBoolean("GPS_STATUS");
		// The fix flags and last coordinates are read only when tracking was on; otherwise those
		// fields keep their defaults.
		if (gpsStatus) {
			firstFix = savedInstanceState.getBoolean("BUNDLE_FIRSTFIX");
			firstFixGps = savedInstanceState.getBoolean("BUNDLE_FIRSTFIX_GPS");
			gpsLat = savedInstanceState.getDouble("BUNDLE_GPS_LAT");
			gpsLon = savedInstanceState.getDouble("BUNDLE_GPS_LON");
		}

		// scroll position
		double lat = savedInstanceState.getDouble("BUNDLE_LOCATION_X");
		double lon = savedInstanceState.getDouble("BUNDLE_LOCATION_Y");
		int zoom = savedInstanceState.getInt("BUNDLE_LOCATION_ZOOM");
		mapView.getProjection().zoomToLatLon(lat, lon, zoom);
	}

	/**
	 * Create the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.options, menu);
		return(super.onCreateOptionsMenu(menu));
	}

	/**
	 * Handle clicks on the options menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;

		// Each handled item still falls through to the superclass call, whose return value becomes
		// the result.
		switch (item.getItemId()) {
			case R.id.menu_search:loadSearchDialog();break;
			case R.id.menu_layers:
				myIntent = new Intent(this, BGSPreferences.class);
				startActivity(myIntent);
				break;
			case R.id.menu_help:
				myIntent = new Intent(this, HelpActivity.class);
				startActivity(myIntent);
				break;
			case R.id.menu_news:
				myIntent = new Intent(this, FeedActivity.class);
				startActivity(myIntent);
				break;
		}
		return(super.onOptionsItemSelected(item));
	}

	/**
	 * The my-location button takes plain clicks, while the 3D button receives raw touch events so
	 * MapTouchListener can follow a drag from the button onto the map.
	 */
	private void initMapButtons() {
		myLocationButton = (ImageButton) mapButtonsLayout.findViewById(R.id.map_button_mylocation);
		myLocationButton.setOnClickListener(new MyLocationClickListener(this));

		// Setup 3D button to respond to touches directly
		button3d = (ImageButton) mapButtonsLayout.findViewById(R.id.map_button_3d);
		button3d.setOnTouchListener(touchListener);
	}
	
	/**
	 * Rebinds the seek listener each time the slider is shown, in addition to the binding made in
	 * onCreate.
	 */
	@Override
	public void showSlider() {
		sliderLayout.setVisibility(RelativeLayout.VISIBLE);
		initSliderBar(); // setup opacity slider on map surface
	}

	/**
	 * Asks the three position markers to redraw against the current projection.
	 */
	@Override
	public void redrawMarkers() {
		locationMarker.invalidate();
		searchMarker.invalidate();
		tappedMarker.invalidate();
	}

	public void hideSlider() {
		sliderLayout.setVisibility(RelativeLayout.INVISIBLE);
	}

	@Override
	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	// setup opacity slider on map surface
	private void initSliderBar() {
		SeekBar opacitySlider = (SeekBar) sliderLayout.findViewById(R.id.slider_seek_bar);
		SeekBar.OnSeekBarChangeListener seekListener = new OpacitySeekListener(this);
		opacitySlider.setOnSeekBarChangeListener(seekListener);
	}

	/**
	 * Turning on needs the GPS provider enabled; otherwise only the enable-location dialog appears
	 * and gpsStatus stays as it was. When enabled, GPS and, if it is also enabled, the network
	 * provider feed the same listener at most every 7000 ms or 1 m of movement.
	 */
	void toggleGps(boolean status) {
		int buttonIcon;
		if (status) {
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				EnableLocationDialogFragment newFragment = new EnableLocationDialogFragment();
				newFragment.show(getSupportFragmentManager(), "enableLocation");
			} else {
				locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 7000, 1, locationListener);
				if ( locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))
					locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 7000, 1, locationListener);
				
				// The wait toast appears only on an off-to-on change, so the re-enable from
				// onResume, with gpsStatus already true, stays silent.
				if( !gpsStatus )
					Toast.makeText(this, "GPS enabled. Please wait for GPS Location...", Toast.LENGTH_LONG).show();
				gpsStatus = true;
				// The fix flags restart at false on every enable, including that re-enable after a
				// pause.
				firstFix = false;
				firstFixGps = false;
				
				// The icon id is looked up by name at run time; getIdentifier returns 0 if no
				// drawable has that name.
				buttonIcon = getResources().getIdentifier("mylocation_highlight","drawable", getPackageName());
				myLocationButton.setImageResource(buttonIcon);
			}
		} else {
			// Must run before gpsStatus is cleared, because stopLocationUpdates removes the
			// listener only while gpsStatus is true.
			stopLocationUpdates();
			gpsStatus = false;
			Toast.makeText(getApplicationContext(), "GPS switching off...",Toast.LENGTH_LONG).show();
			buttonIcon = getResources().getIdentifier("mylocation","drawable", getPackageName());
			myLocationButton.setImageResource(buttonIcon);
			locationMarker.setVisible(false);
		}
	}

	/**
	 * Called as each request finishes. The screen opens only once the counter reaches 0 and the
	 * geology reply was read; a borehole reply that was not JSON leaves out the borehole rows.
	 */
	final void showInfoDisplay() {
		boolean superficialVisible, bedrockVisible, boreholesVisible;

		logDebug("showRockinfo mInfoRequests = " + pendingRequests);
		// Trace: setCenter leaves the count at 2; the first reply brings it to 1 and nothing
		// happens, the second brings it to 0, and the screen opens only if the geology data has
		// also been stored by then.
		if (pendingRequests == 0 && currentLocationInfo != null) {
			progressBar.setVisibility(View.INVISIBLE);

			// layer 1 counts as both superficial and bedrock
			superficialVisible = mapView.isLayerActive(3)
					|| mapView.isLayerActive(1);
			bedrockVisible = mapView.isLayerActive(2)
					|| mapView.isLayerActive(1);

			// Layer 5 is the one applyLayerPrefs switches with the borehole preference.
			boreholesVisible = mapView.isLayerActive(5);
			
			Intent infoIntent = new Intent(this, InfoDisplayActivity.class);
			infoIntent.putExtra("superficialIsVisible", superficialVisible);
			infoIntent.putExtra("bedrockIsVisible", bedrockVisible);
			infoIntent.putExtra("boreholesIsVisible", boreholesVisible);
			infoIntent.putExtra("superficialCode",currentLocationInfo.superficialLexCode);
			infoIntent.putExtra("superficialDesc", currentLocationInfo.superficialText);
			infoIntent.putExtra("bedrockCode", currentLocationInfo.bedrockLexCode);
			infoIntent.putExtra("bedrockDesc", currentLocationInfo.bedrockText);
			// String.valueOf turns a missing reply into the text "null" instead of leaving the
			// extra out.
			infoIntent.putExtra("boreholeInfo", String.valueOf(boreholeInfo));
			startActivity(infoIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// cancel active http requests
		if (identifyTask != null) identifyTask.cancel(true);
		if (boreholeTask != null) boreholeTask.cancel(true);
		pendingRequests = 0;
 
		// Save map viewstate
		SharedPreferences.Editor editor = prefs.edit();
		// Indices 0, 1 and 2 hold latitude, longitude and zoom, the order in which onResume passes
		// these keys back to zoomToLatLon.
		double[] viewState = mapView.getProjection().getLatLon();
		// save current location in micro-degrees
		editor.putInt("BUNDLE_LOCATION_X", (int) (viewState[0] * 1E6));
		editor.putInt("BUNDLE_LOCATION_Y", (int) (viewState[1] * 1E6));
		editor.putInt("BUNDLE_LOCATION_ZOOM", (int) (viewState[2]));
		editor.putInt("BUNDLE_HISTMAP_ALPHA", mapView.getHistLayerAlpha());
		// commit writes to storage before returning, so onResume finds these values.
		editor.commit();

		// Updates stop but gpsStatus stays set, so onResume restarts them.
		stopLocationUpdates();
		mapView.clearOverlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		logDebug("onResume");

		// restore saved state from last time we were onPaused
		if (!(prefs.contains("BUNDLE_LOCATION_X")
				&& prefs.contains("BUNDLE_LOCATION_Y") && prefs
				.contains("BUNDLE_LOCATION_ZOOM"))) {
			// No saved position means a first run or a reset by resetMapPreferences, so cached
			// tiles are dropped and the search and tapped markers are hidden.
			mapView.clearTileCache();
			searchMarker.setVisible(false);
			tappedMarker.setVisibility(View.GONE);
		}

		// restore current location, in micro degrees.
		int lat = prefs.getInt("BUNDLE_LOCATION_X", 54800684);
		int lon = prefs.getInt("BUNDLE_LOCATION_Y", -3295898);
		int zoom = prefs.getInt("BUNDLE_LOCATION_ZOOM", 5);
		mapView.getProjection().zoomToLatLon(lat * 1e-6,
				lon * 1e-6, zoom);

		// Places the marker at the last known coordinates and calls toggleGps again, which
		// re-requests the updates onPause removed.
		if (gpsStatus) {
			locationMarker.setLocation(gpsLat, gpsLon);
			toggleGps(true);
		}

		// 127 is used when no opacity is stored; the bar is then set from the map's own value so
		// the two agree.
		int alpha = prefs.getInt("BUNDLE_HISTMAP_ALPHA", 127);
		mapView.setHistLayerAlpha(alpha);
		SeekBar historicLayerOpacity = (SeekBar) sliderLayout.findViewById(R.id.slider_seek_bar);
		historicLayerOpacity.setProgress(mapView.getHistLayerAlpha());

		// Layer 4 is the one applyLayerPrefs switches with the historic preference, and only that
		// layer gets the opacity slider.
		if (mapView.isLayerActive(4)) {
			showSlider();
		} else {
			hideSlider();
		}
		logDebug("restored settings: " + lat + "," + lon + "@" + zoom);
	}

	private void logDebug(String message) {
		// debug logging is disabled
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// always call base method first
		super.onSaveInstanceState(outState);

		// save current location
		double[] viewState = mapView.getProjection().getLatLon();
		outState.putDouble("BUNDLE_LOCATION_X", viewState[0]);
		outState.putDouble("BUNDLE_LOCATION_Y", viewState[1]);
		outState.putInt("BUNDLE_LOCATION_ZOOM", (int) (viewState[2]));

		// Always false here once onCreate has run, because onCreate clears firstLaunch in both
		// branches.
		outState.putBoolean("BUNDLE_SHOW_WELCOME_DIALOG", firstLaunch);
		
		// search marker
		outState.putBoolean("BUNDLE_SHOW_SEARCH_LOCATION",
				searchMarker.getVisibility() == LocationMarkerView.VISIBLE);
		// Coordinates are saved even when the marker is hidden; onRestoreInstanceState reads them
		// only if the flag above is true.
		outState.putDouble("BUNDLE_SEARCH_LOCATION_LAT", searchMarker.latitude);
		outState.putDouble("BUNDLE_SEARCH_LOCATION_LON", searchMarker.longitude);

		outState.putBoolean("GPS_STATUS", gpsStatus);
		outState.putBoolean("BUNDLE_FIRSTFIX", firstFix);
		outState.putBoolean("BUNDLE_FIRSTFIX_GPS", firstFixGps);
		outState.putDouble("BUNDLE_GPS_LAT", gpsLat);
		outState.putDouble("BUNDLE_GPS_LON", gpsLon);

		logDebug("saved state.");
	}

	/**
	 * Guarded by gpsStatus, so it does nothing when tracking was never turned on.
	 */
	private void stopLocationUpdates() {
		if (gpsStatus) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The map view gets the key first; default handling runs only if it returns false.
		return (mapView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		logDebug("onTrackballEvent");
		return mapView.onTrackballEvent(event);
	}

	/**
	 * Returns false and changes nothing when the point is outside the projection's bounds;
	 * otherwise it moves the search marker there and centres the map at the fixed zoom 14. Every
	 * search path uses the result to choose between a success toast and a retry.
	 */
	private boolean jumpToLocation(double lat, double lon) {
		if (!mapView.getProjection().isInBounds(lat, lon)) {
			return false;
		}

		this.searchMarker.setLocation(lat, lon);
		mapView.getProjection().zoomToLatLon(lat, lon, 14);
		mapView.invalidate();
		return (true);
	}

	private void loadSearchDialog() {
		final SearchTypeDialogFragment myDialog = new SearchTypeDialogFragment();
		myDialog.show(getSupportFragmentManager(), "searchDialog");
	}

	/**
	 * Trace: "su 123 456" becomes "SU123456", length 8, so easting is 123 × 100 = 12300 and
	 * northing 456 × 100 = 45600; "SU12344567" has length 10, giving 1234 × 10 = 12340 and 4567 ×
	 * 10 = 45670.
	 */
	@Override
	public void onGridrefSearch(String input) {
		LatLng latLng = null;

		try {
			input = input.toUpperCase();
			input = input.replace(" ", "");
			String gridString = input.substring(0, 2);
			int gridLength = input.length();
			// Any other length leaves latLng null; a failed substring or number parse is caught by
			// the empty catch and has the same effect.
			if (gridLength == 8) {
				Double easting = Double.valueOf(input.substring(2, 5)) * 100;
				Double northing = Double.valueOf(input.substring(5, 8)) * 100;
				// The converter takes northing before easting.
				latLng = GridConverter.toLatLng(northing, easting, gridString);
			} else if (gridLength == 10) {
				Double easting = Double.valueOf(input.substring(2, 6)) * 10;
				Double northing = Double.valueOf(input.substring(6, 10)) * 10;
				latLng = GridConverter.toLatLng(northing, easting, gridString);
			}
		} catch (Exception e) {
		}

		if (null == latLng) {
			Toast.makeText(getApplicationContext(),	"This is not a valid OS Grid Reference. Please Try again.",Toast.LENGTH_LONG).show();
		} else if (jumpToLocation(latLng.getLatitude(), latLng.getLongitude())) {
			// input here is the cleaned form, upper-case and without spaces.
			Toast.makeText(getApplicationContext(), "Jumping to OS Grid Reference " + input, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), "This is not a valid OS Grid Reference. Please Try again.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts both lookups for one point: the counter is reset and then raised once per request, so
	 * showInfoDisplay opens only after both callbacks have lowered it again.
	 */
	@Override
	public void setCenter(double lat, double lon) {
		tappedMarker.setLocation(lat, lon);
		tappedMarker.setVisibility(View.GONE);
		tappedMarker.setVisibility(View.VISIBLE);
		// the converted coordinates come back y first

		double[] coords = GeoProjection.latLonToMeters(lat, lon);
		float x = (float) coords[1];
		float y = (float) coords[0];

		// first get feature info from MapServer. We use the same server first
		// for both bedrock & superficial data.
		progressBar.setVisibility(View.VISIBLE);
		pendingRequests = 0;

		if (geologyHandler == null)
			geologyHandler = new MapDataCallback(this);
		currentLocationInfo = null; // invalidate any previous infoRequest
		pendingRequests++;
		// The geology request gets the point as two floats; the query fixes the scale and the
		// web-mercator input coordinate system.
		identifyTask = new InfoFetchTask(
				geologyHandler,
				"http://maps.geosurvey.example/ArcGIS/rest/services/GeologyOfBritain/GeologyViewer/MapServer/exts/IdentifyGeologySOE/IdentifyGeology?GeologyScale=50k&InputCoordSystem=WebMerc&f=pjson");
		identifyTask.execute(x, y);

		// now get borehole scan info.
		if (boreholeCallback == null) {
			boreholeCallback = new InfoRequestCallback(this);
		}

		final StringBuffer buffer = new StringBuffer(
				"http://maps.geosurvey.example/ArcGIS/rest/services/BoreholeScans/Boreholes/MapServer/identify?geometryType=esriGeometryPoint&sr=3857&tolerance=250&mapExtent=0,0,99,99&imageDisplay=100,100,100&returnGeometry=false&f=pjson&geometry=");
		// The borehole query takes the point as whole metres truncated toward zero, e.g. x =
		// -367000.7 and y = 7312000.9 give "-367000,7312000".
		buffer.append((int) x).append(",").append((int) y);
		pendingRequests++;
		boreholeTask = new JsonFetchTask(boreholeCallback);
		boreholeTask.execute(buffer.toString());
	}

	@Override
	public void onCancelled() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onError() {
		Toast.makeText(this,
				"Could not complete search. Please try again.",
				Toast.LENGTH_LONG).show();
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * A single hit moves the map straight there; if it is out of bounds, the name dialog reopens
	 * so another name can be tried.
	 */
	@Override
	public void onResult(SearchResult result) {
		progressBar.setVisibility(View.INVISIBLE);
		if (jumpToLocation(result.latitude, result.longitude)) {
			Toast.makeText(this, "Jumping to location: " + result.name, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this,
					"Sorry, the search could not be completed. Please try again.",
					Toast.LENGTH_LONG).show();
			// show the search name dialog again
			final SearchNameDialogFragment myDialog = new SearchNameDialogFragment();
			myDialog.show(getSupportFragmentManager(), "searchName");
		}
	}

	/**
	 * The shared adapter is cleared first so earlier results never linger, and the user picks one
	 * from a dialog backed by that adapter.
	 */
	@Override
	public void onResults(SearchResult[] results) {
		progressBar.setVisibility(View.INVISIBLE);

		searchAdapter.clear();
		for (SearchResult result : results) {
			searchAdapter.add(result);
		}
		final SearchNameMultipleLocationsDialog myDialog = new SearchNameMultipleLocationsDialog(
				searchAdapter);
		myDialog.show(getSupportFragmentManager(), "searchMultiple");
	}

	@Override
	public void onSearchStarted() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEmpty() {
		progressBar.setVisibility(View.INVISIBLE);
		Toast.makeText(this,
				"No results found. Please try again.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Static so it can run without this activity. Removing the three position keys sends the next
	 * onResume into its no-saved-position branch, and the layer flags go back to bedrock and
	 * superficial both on, which applyLayerPrefs turns into layer 1. While an activity's
	 * preference listener is registered, the commit also triggers that listener.
	 */
	public static void resetMapPreferences(Context mainContext) {
		// reset saved map location
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("BUNDLE_LOCATION_X");
		editor.remove("BUNDLE_LOCATION_Y");
		editor.remove("BUNDLE_LOCATION_ZOOM");

		// reset persisted layers
		editor.putBoolean("maplayerBedrock", true);
		editor.putBoolean("maplayerSuperficial", true);
		editor.putBoolean("maplayerLinear", false);
		editor.putBoolean("maplayerBorehole", false);
		editor.putBoolean("maplayerHistoric", false);
		editor.commit();

		Log.d("BGS_MainActivity", "removed start location etc.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tidy up some object references to assist garbage collection
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		mapView.setOnTouchListener(null);
		mapView.getZoomControl().getObservable().deleteObservers();
		mapView.clearTileCache();
	}

	/**
	 * Trace: bedrock on and superficial off gives layer 2, the reverse gives 3, and both on or
	 * both off give 1. Layers 6, 5 and 4 follow the linear, borehole and historic flags. Called
	 * from onCreate and by PreferenceChangeListener after each change.
	 */
	void applyLayerPrefs(SharedPreferences prefs) {
		// bedrock only, superficial only, or else the combined layer
		if (prefs.getBoolean("maplayerBedrock", false)
				&& !prefs.getBoolean("maplayerSuperficial", false)) {
			mapView.setBackgroundLayer(2);
		} else if (!prefs.getBoolean("maplayerBedrock", false)
				&& prefs.getBoolean("maplayerSuperficial", false)) {
			mapView.setBackgroundLayer(3);
		} else {
			mapView.setBackgroundLayer(1);
		}
		mapView.setLayerEnabled(6, prefs.getBoolean("maplayerLinear", false));
		mapView.setLayerEnabled(5, prefs.getBoolean("maplayerBorehole", false));
		mapView.setLayerEnabled(4, prefs.getBoolean("maplayerHistoric", false));
		mapView.setHistLayerSlider(sliderLayout); // make sure the slider is attached
	}

	/**
	 * Each name starts a new SearchTask with this activity as its SearchCallback.
	 */
	@Override
	public void onNameChosen(String name) {
		SearchTask searchTask = new SearchTask(this);
		searchTask.execute(name);
	}

	/**
	 * Same outcome as a single search hit: a jump with a toast, or a failure message and a fresh
	 * name dialog.
	 */
	@Override
	public void onLocationSelected(SearchResult result) {
		if (jumpToLocation(result.latitude, result.longitude)) {
			Toast.makeText(getApplicationContext(),
					"Jumping to location: " + result.name, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(),
					"Sorry, could not jump to this location. Please try again.",
					Toast.LENGTH_LONG).show();
			final SearchNameDialogFragment myDialog = new SearchNameDialogFragment();
			myDialog.show(getSupportFragmentManager(), "searchName");
		}
	}

	/**
	 * Only failure gets feedback, a message and a new lat/lon dialog; success just moves the map.
	 */
	@Override
	public void onLatLonSearch(double latitude, double longitude) {
		if (!jumpToLocation(latitude, longitude)) {
			Toast.makeText(getApplicationContext(),
					"The entered position is not available in this application. Please try again.",
					Toast.LENGTH_LONG).show();
			final SearchLatLonDialogFragment latLonDialog = new SearchLatLonDialogFragment();
			latLonDialog.show(getSupportFragmentManager(), "searchLatLon");
		}
	}

	/**
	 * Hides the drag marker, then hands its coordinates to a separate 3D app if one is installed;
	 * otherwise it opens that app's store page, and if nothing can handle that link, a toast asks
	 * the user to install it.
	 */
	@Override
	public void onOkClicked(android.support.v4.app.DialogFragment dialog) {
		manMarker.setVisibility(View.GONE);
		PackageManager manager = getPackageManager();
		Intent launchIntent = null;
		
		try {
			// An exception from the lookup is ignored and treated as a missing app.
			launchIntent = manager.getLaunchIntentForPackage("uk.ac.bgs.iGeology3D");
		} catch (Exception e) {
		}
		if( launchIntent == null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=uk.ac.bgs.iGeology3D"));
				// NO_HISTORY keeps the store screen out of the back history.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(intent);
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(),
						"Please install iGeology3D from Google Play",
						Toast.LENGTH_LONG).show();
			}
		} else {
			launchIntent.putExtra("uk.ac.bgs.igeology3d.latitude", manMarker.latitude);
			launchIntent.putExtra("uk.ac.bgs.igeology3d.longitude", manMarker.longitude);
			startActivity(launchIntent);
		}
	}

	@Override
	public void onCancelClicked(android.support.v4.app.DialogFragment dialog) {
		manMarker.setVisibility(View.GONE);
		dialog.dismiss();
	}
}
