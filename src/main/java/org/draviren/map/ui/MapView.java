/*
 * Draws a tiled geology map as an Android view and turns touch, trackball and key input into pans
 * and zooms on a MapProjection. Each normal redraw works out which 256-pixel tiles cover the
 * canvas around the projection's centre and paints the active background layer, then the
 * historical, linear-feature and borehole overlays. During a pinch, a copy of the current drawing
 * is scaled by a ZoomController instead. When the second finger lifts, the copy is dropped and the
 * projection takes one discrete zoom step. Tile loaders call back through TileListener, and layers
 * are chosen by integer codes 1 to 6.
 */
package org.draviren.map.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.util.Observable;
import java.util.Observer;

import org.draviren.R;
import app.tiles.TileKey;
import app.tiles.TileListener;
import app.tiles.TileManager;
import com.image.zoom.MapState;
import com.image.zoom.ZoomController;
import com.image.zoom.ZoomState;
import org.draviren.map.MapControl;
import org.draviren.map.MapLayer;

/**
 * Acts as its own gesture listener and observes the current ZoomState, so every zoom-state change
 * reaches update() and triggers a redraw.
 */
public class MapView extends View implements TileListener,  
													GestureDetector.OnDoubleTapListener, 
													GestureDetector.OnGestureListener,
													Observer {
	
	/**
	 * Given to the three background layers through setColor; onDraw clears the view with the
	 * active layer's paint before tiles are drawn.
	 */
	private static final int BACKGROUND_COLOR = Color.parseColor("#eff7ff");
	
	private ZoomState zoomState;
	public final boolean enableRotation = false;
    public final boolean enableScaleBar = false;
    public final boolean enableCompass = false;
    /**
     * Pinch distances in pixels: start is taken when the second finger goes down, last is the
     * divisor for each incremental move scale, and end is compared with start on lift. The initial
     * value of 1 keeps the divisor non-zero before any pinch.
     */
    private float startPinchDist = 1;
    private float lastPinchDist = 1;
    private float endPinchDist = 1;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect cropRect   = new Rect();
    private final Rect drawRect   = new Rect();
    /**
     * Passed to ZoomController as its aspect quotient and refreshed with view and snapshot sizes
     * whenever a snapshot is shown.
     */
    private final MapState mapState = new MapState();
    private ZoomController zoomControl;
    private PointF pinchCenter = new PointF();
    private TouchMode touchMode = TouchMode.UNDEFINED;
    Vibrator vibrator = null;
    /**
     * Zoom level seen by the previous tile pass, so a layer entering its visible range between two
     * redraws can be detected.
     */
    private int lastZoomLevel = 0;
    RelativeLayout histLayerSlider = null;	
    
	private String statusMessage = "";
	/**
	 * Filled by onSizeChanged; the centre is where the projection's centre point is drawn and the
	 * origin for tap offsets.
	 */
	protected int width, height;
	protected int centerX, centerY;
	private MapControl mapListener;
	private MapLayer activeLayer;
	
	MapProjection projection;
    private GestureDetector gestureDetector;
    Bitmap unknownTile;
    Bitmap loadingTile;
    private MapLayer bedrockSuperficialLayer;
    private MapLayer bedrockLayer;
    private MapLayer superficialLayer;
    MapLayer histLayer;
    private MapLayer boreholesLayer;
    private MapLayer linearFeaturesLayer;
    /**
     * Non-null only while a pinch is in progress, and its presence picks the scaled-bitmap branch
     * of onDraw over tile drawing.
     */
    private Bitmap snapshot;
    ZoomButtonsController zoomButtons;
    /**
     * Limits the network-error toast to one per pan or zoom, because each of those resets it to
     * false.
     */
    boolean toastShown;
			 
    public MapView(Context context, final MapControl mapListener, int displayWidth, int displayHeight) {
		super(context);

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.mapListener = mapListener;

		projection = new MapProjection(this);
		gestureDetector = new GestureDetector(this);

		unknownTile = BitmapFactory.decodeResource(getResources(), R.drawable.mapunknown);
		loadingTile = BitmapFactory.decodeResource(getResources(), R.drawable.maploading);
		
		// Whole tiles across each screen dimension plus two for partial tiles at both edges, e.g.
		// 480x800 gives 3 by 5 tiles and a per-layer cap of 3*5*5 = 75.
		int tilesInWidth = displayWidth / 256 + 2;
		int tilesInHeight = displayHeight / 256 + 2;

		// room for five screens' worth of tiles per layer
		int maxTilesInMemory = tilesInWidth * tilesInHeight * 5;
	
		log("screen width="+displayWidth+"  height="+displayHeight+
				"  tilesInWidth="+tilesInWidth+"  tilesInHeight="+tilesInHeight+"  maxTilesInMemory="+maxTilesInMemory);
	
		// All three background layers share the geology tile type, and setBackgroundLayer keeps
		// just one of them enabled at a time.
		bedrockSuperficialLayer= new MapLayer(false, 255, 0, 0, "OSBedrockSuperficial", maxTilesInMemory,
			      "http://tiles.example/OS_Geology/", true, this, TileManager.GEOLOGY_TILES);
		bedrockSuperficialLayer.setColor(BACKGROUND_COLOR);

	    bedrockLayer = new MapLayer(false, 255, 0, 0, "OSBedrock", maxTilesInMemory,
	    		"http://tiles.example/OS_Geology_Bedrock/", true, this, TileManager.GEOLOGY_TILES);
	    bedrockLayer.setColor(BACKGROUND_COLOR);

	    superficialLayer = new MapLayer(false, 255, 0, 0, "OSSuperficial", maxTilesInMemory,
	    		"http://tiles.example/OS_Geology_Superficial/", true, this, TileManager.GEOLOGY_TILES);
	    superficialLayer.setColor(BACKGROUND_COLOR);
	    
	    //set default background layer to bedrock+superficial
	    setBackgroundLayer(1);
	    
	    histLayer = new MapLayer(false, 128, 4, 11, "histGeology", maxTilesInMemory,
	      "http://tiles.example/WilliamSmithMap/Layers/_alllayers/", true, this, TileManager.HISTORICAL_MAP_TILES);

	    boreholesLayer = new MapLayer(false, 200, 12, 0, "boreholes", maxTilesInMemory,
	    		"http://mapapps.example/ArcGIS/rest/services/BoreholeScans/boreholes_mobile/MapServer/export?"
				+"f=image&dpi=96&transparent=true&format=png24&imageSR=102100&size=256,256",
				false, this, TileManager.BOREHOLE_TILES);
    
	    linearFeaturesLayer = new MapLayer(false, 200, 13, 14, "linearFeatures", maxTilesInMemory,  
				"https://map.example/ArcGIS/services/Detailed_Geology/MapServer/WMSServer"
				+"?REQUEST=GetMap"
				+"&VERSION=1.3.0"
				+"&LAYERS=BGS.50k.Linear.features"
				+"&STYLES=default"
				+"&FORMAT=image/png24"
				+"&WIDTH=256"
				+"&HEIGHT=256"
				+"&BGCOLOR=FEFFFF"
				+"&TRANSPARENT=TRUE"
				+"&CRS=EPSG:102100",
				false, this, TileManager.LINEAR_FEATURE_TILES);

		snapshot =  null;
	    // The controller's zoom state becomes the observed state here. A later pinch resets it
	    // again before scaling the snapshot.
	    zoomControl = new ZoomController(0.5f, 2.0f);
		zoomControl.setAspectQuotient(getAspectQuotient());
		zoomControl.reset();
		setZoomState(zoomControl.getZoomState());
		setZoomControl(zoomControl);
		
		//add zoom in and out buttons
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		        WindowManager.LayoutParams.WRAP_CONTENT,
		        WindowManager.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// The buttons are shown on onDown and onScroll and hide themselves; presses go to
		// MapZoomListener, which steps the projection and reloads layers.
		zoomButtons = new ZoomButtonsController(this);
		zoomButtons.getContainer().setLayoutParams(params);
		zoomButtons.setOnZoomListener(new MapZoomListener(MapView.this));
		zoomButtons.setAutoDismissed(true);		
	}
    
    
    /**
     * Needs a non-null bitmap. Resizing mapState from the view and bitmap sizes before
     * invalidating lets the snapshot branch of onDraw compute its crop from current sizes.
     */
    public void setImage(Bitmap bitmap) {
        snapshot = bitmap;
        mapState.update(getWidth(), getHeight(), snapshot.getWidth(), snapshot.getHeight());
        mapState.notifyObservers();
        log("setImage zoomState zoom="+this.zoomState.getZoom());
        invalidate();
    }

	/**
	 * Unregisters from the previous state first so that changes to a state no longer drawn stop
	 * causing redraws.
	 */
	public void setZoomState(ZoomState zoomState) {
        if (this.zoomState != null) {
            this.zoomState.deleteObserver(this);
        }
        this.zoomState = zoomState;
        this.zoomState.addObserver(this);
        invalidate();
	}

    public MapState getAspectQuotient() {
        return mapState;
    }
	
	
    public void setZoomControl(ZoomController zoomControl) {
    	this.zoomControl = zoomControl;
    }
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (snapshot != null && !snapshot.isRecycled()) {
            mapState.update(r - l, b - t, snapshot.getWidth(), snapshot.getHeight());
            mapState.notifyObservers();
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		zoomButtons.setVisible(false);
		zoomButtons = null;
	}

	public void clearOverlay() {
	}


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      this.centerY = Math.round(h / 2.0f);
      this.centerX = Math.round(w / 2.0f);
      this.height = h;
      this.width = w;
      projection.updateBoundingBox();
    }

    void log(String mssg) {
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The first branch paints tiles whenever there is no usable snapshot; the other branch
		// only scales the pinch snapshot.
		if (snapshot == null || snapshot.isRecycled() || zoomState == null) {
			 log("in OnDraw no bitmap or mState");
			 log("in OnDraw zoomState zoom="+this.zoomState.getZoom());
			 
	        // get center coordinates
	        int cx = projection.getCenterX();
	        int cy = projection.getCenterY();
	        // get current zoom level, height and width
	        int zoomLevel = projection.getZoom();
	        int h = canvas.getHeight();
	        int w = canvas.getWidth();
	        // get tile number of center position
	        int tXTile = (int) Math.floor(cx / 256f);
	        int tYTile = (int) Math.floor(cy / 256f);
	        // get relative position of center position within its tile
	        int mXLeft = cx - tXTile * 256;
	        int mYtop = cy - tYTile * 256;
	        int mXRight = 256 - mXLeft;
	        int mYBottom = 256 - mYtop;
	        // Vertical and horizontal centre positions come from onSizeChanged, while the canvas
	        // dimensions bound the fill on the far sides.
	        int myCanvasY = centerY;
	        int myCanvasX = centerX;
	        // pixels to fill on each side of the center tile, never negative
	        int hLeft = clampToZero(myCanvasX - mXLeft);
	        int hRight = clampToZero(w - myCanvasX - mXRight);
	        int vUp = clampToZero(myCanvasY - mYtop);
	        int vDown = clampToZero(h - myCanvasY - mYBottom);
	        // number of tiles needed on each side of the center tile
	        int hLeftAbs = (int) Math.ceil(Math.abs(hLeft) / 256f);
	        int vUpAbs = (int) Math.ceil(Math.abs(vUp) / 256f);
	        int hRightAbs = (int) Math.ceil(Math.abs(hRight) / 256f);
	        int vDownAbs = (int) Math.ceil(Math.abs(vDown) / 256f);
	        // get the total amount of tiles needed in x and y
	        int totalXTiles = hRightAbs + hLeftAbs + 1;
	        int totalYTiles = vDownAbs + vUpAbs + 1;
	        // get top/left tile number
	        int leftXTile = tXTile - hLeftAbs;
	        int topYTile = tYTile - vUpAbs;
	        // top/left pixel position of the top/left tile on canvas
	        int myLeft = centerX - mXLeft - hLeftAbs * 256;
	        int myTop = centerY - mYtop - vUpAbs * 256;
	        // clear with the background layer's paint
	        canvas.drawRect(0, 0, width, height, activeLayer.getPaint());
			statusMessage="";

			// Test to see if layer is enabled and whether it is in range
			if (histLayer.isEnabled()
					&& !histLayer.isInRange(zoomLevel)
					&& !histLayer.isPending()) {
				if (histLayer.getMaxZoom() != 0
						&& zoomLevel > histLayer.getMaxZoom())
					statusMessage += "Zoom out to see the Historical Map. ";
				
				if (histLayer.getMinZoom() != 0
						&& zoomLevel < histLayer.getMinZoom())		
					statusMessage += "Zoom in to see the Historical Map. ";
				
				histLayer.setPending(true);
			}

			// If the layer is entering the required zoom range then show the slider again
			if (!histLayer.isVisibleAt(lastZoomLevel)
					&& histLayer.isVisibleAt(zoomLevel)) {
				mapListener.showSlider();
				histLayer.setPending(false);
			}

			// Test to see if layer is enabled and whether it is in range
			if (boreholesLayer.isEnabled()
					&& !boreholesLayer.isInRange(zoomLevel)
					&& !boreholesLayer.isPending()) {
				if (boreholesLayer.getMaxZoom() != 0
						&& zoomLevel > boreholesLayer.getMaxZoom())
					statusMessage += "Zoom out to see the Boreholes. ";
				
				if (boreholesLayer.getMinZoom() != 0
						&& zoomLevel < boreholesLayer.getMinZoom())		
					statusMessage += "Zoom in to see the Boreholes. ";
				
				boreholesLayer.setPending(true);
			}

			// If the layer is entering the required zoom range then clear the pending flag
			if (!boreholesLayer.isVisibleAt(lastZoomLevel)
					&& boreholesLayer.isVisibleAt(zoomLevel)) {
				boreholesLayer.setPending(false);
			}

			// Test to see if layer is enabled and whether is in range
			if (linearFeaturesLayer.isEnabled()
					&& !linearFeaturesLayer.isInRange(zoomLevel)
					&& !linearFeaturesLayer.isPending()) {
				if (linearFeaturesLayer.getMaxZoom() != 0
						&& zoomLevel > linearFeaturesLayer.getMaxZoom())
					statusMessage += "Zoom out to see the Linear Features. ";
				
				if (linearFeaturesLayer.getMinZoom() != 0
						&& zoomLevel < linearFeaturesLayer.getMinZoom())		
					statusMessage += "Zoom in to see the Linear Features. ";
				
				linearFeaturesLayer.setPending(true);
			}

			// If the layer is entering the required zoom range then clear the pending flag
			if (!linearFeaturesLayer.isVisibleAt(lastZoomLevel)
					&& linearFeaturesLayer.isVisibleAt(zoomLevel)) {
				linearFeaturesLayer.setPending(false);
			}
			
			// If there is a zoom hint then report it
			if (statusMessage != "")
				mapListener.showMessage(statusMessage);
			

			// save last zoomLevel
			lastZoomLevel = zoomLevel;

			int x, y;
			// look for all tiles and draw them
			for (y = 0; y < totalYTiles; y++) {
			     x = 0;
			     while (x < totalXTiles) {
			    	 int xTileCurrent = leftXTile+x;
			    	 int yTileCurrent = topYTile+y;
			    	 
			    	// calculate y top into canvas/bitmap
		    		 int yTop = (y * 256) + myTop;
		    		 // calculate x left into canvas/bitmap
		    		 int xLeft = (x * 256) + myLeft;
	
			    	 // Tile numbers the projection rejects are skipped and leave the background
			    	 // showing.
			    	 if (projection.isInTileRange(xTileCurrent, yTileCurrent)) {

						if (activeLayer.isEnabled()) {
			    		// The loader is also given the loading and unknown placeholder bitmaps
			    		// along with the tile number and zoom.
			    		Bitmap im = (Bitmap) activeLayer.getLoader().getTile(
			    				xTileCurrent, yTileCurrent, zoomLevel, loadingTile, unknownTile);
			    	 	canvas.drawBitmap(im, xLeft, yTop, activeLayer.getPaint());
						}

						if (histLayer.isVisibleAt(zoomLevel)) {
							Bitmap im = (Bitmap) histLayer.getLoader()
									.getTile(xTileCurrent, yTileCurrent, zoomLevel, loadingTile, unknownTile);
							
							canvas.drawBitmap(im, xLeft, yTop, histLayer.getPaint());
						}
						
						if (linearFeaturesLayer.isVisibleAt(zoomLevel)) {
							Bitmap im = (Bitmap) linearFeaturesLayer.getLoader()
									.getTile(xTileCurrent, yTileCurrent, zoomLevel, loadingTile, unknownTile);
							
							canvas.drawBitmap(im, xLeft, yTop, linearFeaturesLayer.getPaint());
						}

						if (boreholesLayer.isVisibleAt(zoomLevel)) {
							Bitmap im = (Bitmap) boreholesLayer.getLoader()
									.getTile(xTileCurrent, yTileCurrent, zoomLevel, loadingTile, unknownTile);
							
							canvas.drawBitmap(im, xLeft, yTop, boreholesLayer.getPaint());
						}
					}
			    	 
		    		 x++;
			     }
			}
			// mapListener.redrawMarkers is called at the end of every tile pass.
			mapListener.redrawMarkers();
			return;
		} else {
			log("in OnDraw have bitmap and mState");
	        // Snapshot branch: the zoom factors from the zoom state are scaled by the
	        // canvas-to-bitmap ratio, which is 1 when the snapshot was copied from this same view.
	        final float zoomY = mapState.getValue();
	        final int canvasW = getWidth();
	        final int canvasH = getHeight();
	        final int bitmapW = snapshot.getWidth();
	        final int bitmapH = snapshot.getHeight();

	        // Pan position and zoom factors for the cached bitmap
	        final float panX = zoomState.getPanX();
	        final float panY = zoomState.getPanY();
	        final float zoomX = zoomState.getZoomX(zoomY) * canvasW / bitmapW;
	        final float zoomY2 = zoomState.getZoomY(zoomY) * canvasH / bitmapH;
			
	        log("in OnDraw zoomState zoom,panX,panY,zoomX,zoomY="+this.zoomState.getZoom()+","+panX+","+panY+","+zoomX+","+zoomY2);
	        
	        // Compute correct cropping position for the pre-zoomed image.
	        cropRect.left   = (int)(panX * bitmapW - canvasW / (zoomX * 2));
	        cropRect.top    = (int)(panY * bitmapH - canvasH / (zoomY2 * 2));
	        cropRect.right  = (int)(canvasW / zoomX + cropRect.left);
	        cropRect.bottom = (int)(canvasH / zoomY2 + cropRect.top);
	        drawRect.left   = getLeft();
	        drawRect.top    = getTop();
	        drawRect.right  = getRight();
	        drawRect.bottom = getBottom();

	        // Compute the correct expanding (destination
	        // rectangle) in case we need to expand out of the bitmap edges.
	        if (cropRect.left < 0) {
	            drawRect.left += -cropRect.left * zoomX;
	            cropRect.left = 0;
	        }
	        if (cropRect.right > bitmapW) {
	            drawRect.right -= (cropRect.right - bitmapW) * zoomX;
	            cropRect.right = bitmapW;
	        }
	        if (cropRect.top < 0) {
	            drawRect.top += -cropRect.top * zoomY2;
	            cropRect.top = 0;
	        }
	        if (cropRect.bottom > bitmapH) {
	            drawRect.bottom -= (cropRect.bottom - bitmapH) * zoomY2;
	            cropRect.bottom = bitmapH;
	        }
	        log(" rectangle for cropping: "+cropRect.flattenToString());
	        log(" rectangle for drawing area: "+drawRect.flattenToString());
			canvas.drawBitmap(snapshot, cropRect, drawRect, paint);
		}
	}

	/**
	 * Keeps the fill distances in onDraw non-negative when the centre tile already reaches a
	 * canvas edge.
	 */
	private int clampToZero(int value) {
		return value < 0 ? 0 : value;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;
        // The coordinates of the current screen contact, relative to
        // the responding view or activity.    	
        float x = ev.getX(0);
        float y = ev.getY(0);
        
        log("onTouchEvent zoomState zoom="+this.zoomState.getZoom());
		// Mask off non-pointer action flags for switch
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        
        case MotionEvent.ACTION_DOWN:
            log("touch ACTION_DOWN start point:"+x+","+y);
            touchMode = TouchMode.PAN;
            break;
            
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only with two or more pointers more than 10 pixels apart; otherwise
			// touchMode stays PAN.
			if (ev.getPointerCount() > 1) {
				
					startPinchDist = pinchDistance(ev);
					lastPinchDist = startPinchDist;
					log("touch ACTION_POINTER_DOWN pinchZoomStartDist:"+startPinchDist);
					if (startPinchDist > 10f) {
						computePinchCenter(pinchCenter, ev);
				        // the user is pinchzooming.
				        touchMode = TouchMode.PINCHZOOM;
				        log("mode=ZOOM");
				        
				        // Cache the current bitmap to improve pinchzoom
				        // performance. Further zooming is done on the bitmap.
				        setDrawingCacheEnabled(true);
				        buildDrawingCache(true);
				        		
				        // recycle old bitmap
						if (snapshot != null && !snapshot.isRecycled()) {
				            snapshot.recycle();
						}
						// this call creates a copy of the current draw cache
						snapshot = Bitmap.createBitmap(getDrawingCache());
						setDrawingCacheEnabled(false);
						
						//set the zoom control to the bitmap zoom state
						log("got bitmap from screen, bytes="+snapshot.getRowBytes());
						// Resetting before setImage makes the pinch start from an unscaled
						// snapshot. setImage then sizes mapState and redraws through the snapshot
						// branch.
						zoomControl.reset();
						setZoomState(zoomControl.getZoomState());
						log("ACTION POINTER DOWN zoomState of bitMap="+zoomControl.getZoomState().getZoom());
						setImage(snapshot);
					} 
			}
			consumed = true;
            break;
            
		// Any secondary finger lifting ends the pinch; nulling the snapshot sends the next onDraw
		// back to tile drawing.
		case MotionEvent.ACTION_POINTER_UP:		            
            //release bitmap
            if (snapshot != null) {
            	snapshot.recycle();
            	snapshot = null;
            }			
            
            //get pinch distance
			endPinchDist = pinchDistance(ev);
			log("touch ACTION_POINTER_UP startDist, endDist: "+startPinchDist+","+endPinchDist);
			//zoom in on the pinch center, or zoom out of the map
			if (startPinchDist <= endPinchDist) {
				projection.zoomInOffset(Math.round(pinchCenter.x) - centerX, Math.round(pinchCenter.y) - centerY);

			} else if (startPinchDist > endPinchDist) {	
				projection.zoomOut();
			}

			// Layers reload for the new zoom, and toastShown is reset so a fresh network failure
			// can be reported.
			updateLayers();
          	// Force map tiles to be drawn and load all tiles in view
            toastShown = false;
          	invalidate();
			touchMode = TouchMode.UNDEFINED;
			consumed = true;
			break;
            
        case MotionEvent.ACTION_MOVE:
            // The scale is relative to the previous move, e.g. last 100 and now 110 gives 1.1. The
            // pinch centre stays fixed from the start, as a fraction of the view size.
            if (touchMode == TouchMode.PINCHZOOM) { 	        	
            	// if the mode is pinch zoom
            	float pinchzoomEndDist = pinchDistance(ev);
            	log("touch ACTION_MOVE in ZOOM mode pinchzoomEndDist,pinchZoomLastDist="+pinchzoomEndDist+","+lastPinchDist);
	        	if (pinchzoomEndDist > 10f) {
	        		// zoom about the pinch center, given as a fraction of the view size
	        		float xx = pinchCenter.x / getWidth();  
	        		float yy = pinchCenter.y / getHeight();  
	        		float scale = pinchzoomEndDist / lastPinchDist;  
	        		log("touch ACTION_MOVE in ZOOM mode, xx,yy,scale="+xx+","+y+","+scale);
	        		zoomControl.zoom(scale, xx, yy);  	          		
	        		log("touch ACTION_MOVE in ZOOM mode, scale after limiting applied="+scale);
	        		lastPinchDist = pinchzoomEndDist;	       
	        	}
	        	consumed = true;                  	
            } else {
            	log("touch ACTION_MOVE in DRAG mode");
            }
            break;
       	}
		// DOWN, plain UP and non-pinch moves fall through to the gesture detector, which needs the
		// DOWN to recognise scrolls, taps and long presses.
		if (!consumed) {
		 	//continue other gesture detection when not dealing with pinch
		 	consumed = gestureDetector.onTouchEvent(ev);
		}
		return consumed;
	}
    
    
	
	/** Determine the distance between the first two fingers */

	private float pinchDistance(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
    /**
     * Writes the midpoint of the first two pointers into the given point instead of allocating a
     * new one.
     */
    private void computePinchCenter(PointF pinchCenter, MotionEvent ev) {
        pinchCenter.set((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
    }

	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                        float distanceY) {

		log("onScroll activated in DRAG mode");
		zoomButtons.setVisible(true);
		log("scroll by: " + distanceX + ", " + distanceY);
		
		//Force map tiles to be drawn and load all tiles in view
		projection.pan(Math.round(distanceX), Math.round(distanceY));
		updateLayers();
        toastShown = false;
		invalidate();
		return true;
	}


	@Override
	public boolean onDown(MotionEvent e) {
		zoomButtons.setVisible(true);
		return true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	                       float velocityY) {
		return true;
	}
	
	/**
	 * The offset is the centre minus the point, e.g. a tap at (300,200) with centre (240,400)
	 * gives (-60,200). Callers read the result as index 0 then index 1.
	 */
	public double[] toGeoPoint(float x, float y) {
		int dx = Math.round(centerX - x);
		int dy = Math.round(centerY - y);		
		return projection.getLatLonAt(dx, dy);
	}
	
	@Override
	public void onLongPress(MotionEvent event) {
		if (touchMode != TouchMode.PINCHZOOM) {
		    
			if (vibrator != null) {
				vibrator.vibrate(50);
			}
			
			double[] coords = toGeoPoint(event.getX(), event.getY());
			mapListener.setCenter(coords[0], coords[1]);
			
			log("Tap @ " + coords[0] + ", " + coords[1]);
		}
	}


	@Override
	public void onShowPress(MotionEvent e) {
		// no-op
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onDoubleTap(MotionEvent event) {
		
		// Zooms in about the tapped point, given as its offset from the view centre.
		projection.zoomInOffset(Math.round(event.getX()) - centerX, Math.round(event.getY()) - centerY);
		
		invalidate();
		return true;
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		onLongPress(event);
		return true;
	}
	

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		float x = 0;
		float y = 0;

		if (event.getX() > 0.2 || event.getX() < -0.2) {
			x = event.getX();
		}

		if (event.getY() > 0.2 || event.getY() < -0.2) {
			y = event.getY();
		}

		projection.pan((int) (x * 70), (int) (y * 70));
		invalidate();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DPAD_DOWN
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			projection.pan(0, 20);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// DPAD_UP
			projection.pan(0, -20);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// DPAD_LEFT
			projection.pan(-20, 0);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// DPAD_RIGHT
			projection.pan(20, 0);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// DPAD_CENTER
			projection.zoomIn();
		} else {
			return false; // as we did not handle the event
		}
		invalidate();
		return true;
	}

	public MapProjection getProjection() {
		return this.projection;
	}
	
	
	/**
	 * Only enabled layers have their in-memory tiles cleared.
	 */
	public void clearTileCache() {
		
	    if (bedrockSuperficialLayer.isEnabled())
	    	bedrockSuperficialLayer.getLoader().clearMemory();
	    if (bedrockLayer.isEnabled())
	    	bedrockLayer.getLoader().clearMemory();
	    if (superficialLayer.isEnabled())
	    	superficialLayer.getLoader().clearMemory();
	    if (histLayer.isEnabled())
	    	histLayer.getLoader().clearMemory();  
		if (boreholesLayer.isEnabled())
			boreholesLayer.getLoader().clearMemory();
	    if (linearFeaturesLayer.isEnabled())
	    	linearFeaturesLayer.getLoader().clearMemory();

	}
	
	
    public ZoomController getZoomControl() {
    	return zoomControl;
    }

	/**
	 * Get the current zoom level
	 * @return the current zoom level
	 */
	public int getZoomLevel() {
		return this.projection.getZoom();
	}
	
    @Override
    public void onTileLoaded(TileKey key){
    	invalidate();
    }

    @Override
    public void onTileUpdated(TileKey key){
    	invalidate();
    }
    
    @Override
    public void onNetworkError(TileKey key){
    	if (!toastShown) {
    		toastShown = true;
    		Toast.makeText(getContext(),
    				"No Internet connection available. Please try again.", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Asks all six layers to load after the projection changes; onDraw only fetches tiles that are
     * already available.
     */
    final void updateLayers() {
	    bedrockSuperficialLayer.load();
	    bedrockLayer.load();
	    superficialLayer.load();
	    histLayer.load();
	    boreholesLayer.load();
	    linearFeaturesLayer.load();
    }

    /**
     * Codes 1 to 3 choose the background layer and enable only that one; any other code changes
     * nothing.
     */
    public void setBackgroundLayer(int layer) {
    	
    	switch (layer) {
		case 1:
			this.activeLayer = bedrockSuperficialLayer;
			bedrockLayer.setEnabled(false);
		    superficialLayer.setEnabled(false);
		    bedrockSuperficialLayer.setEnabled(true);
			break;
    	case 2:
		    this.activeLayer = bedrockLayer;	
		    bedrockLayer.setEnabled(true);
		    superficialLayer.setEnabled(false);
		    bedrockSuperficialLayer.setEnabled(false);
			break;
    	case 3:
		    this.activeLayer = superficialLayer;
		    bedrockLayer.setEnabled(false);
		    superficialLayer.setEnabled(true);
		    bedrockSuperficialLayer.setEnabled(false);
			break;

		default:
			break;
		}
    }

    /**
     * Codes 4 to 6 toggle the overlays. Clearing the historical layer's pending flag lets its zoom
     * hint appear again.
     */
    public void setLayerEnabled(int layer, boolean enabled) {
    	switch (layer) {
		case 4:
			histLayer.setEnabled(enabled);
			histLayer.setPending(false);
			break;
    	case 5:
			boreholesLayer.setEnabled(enabled);
			break;
    	case 6:
			linearFeaturesLayer.setEnabled(enabled);
			break;

		default:
			break;
    	}
    }
    
    public void setHistLayerSlider(RelativeLayout histLayerSlider) {
    	this.histLayerSlider = histLayerSlider;
    }
    
    /**
     * Uses the same codes 1 to 6 and checks visibility at the current zoom; unknown codes return
     * false.
     */
    public boolean isLayerActive(int layer) {
    	boolean active = false;

    	switch (layer) {
		case 1:
			active = bedrockSuperficialLayer.isVisibleAt(getZoomLevel());
			break;
		case 2:
			active = bedrockLayer.isVisibleAt(getZoomLevel());
			break;
    	case 3:
    		active = superficialLayer.isVisibleAt(getZoomLevel());
    		break;
    	case 4:
			active = histLayer.isVisibleAt(getZoomLevel());
			break;
    	case 5:
			active = boreholesLayer.isVisibleAt(getZoomLevel());
			break;
    	case 6:
			active = linearFeaturesLayer.isVisibleAt(getZoomLevel());
			break;
		default:
			break;
		}
    	
    	return active;
    }
    
    public void setHistLayerAlpha(int alpha) {
    	histLayer.setAlpha(alpha);
    }
    
    public int getHistLayerAlpha() {
    	return histLayer.getAlpha();
    }
}
