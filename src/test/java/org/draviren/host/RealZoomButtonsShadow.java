package org.draviren.host;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowZoomButtonsController;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own shadow leaves ZoomButtonsController without its container, which the map
 * lays out; this one builds the real controller and keeps the shadow's simulated clicks.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsShadow extends ShadowZoomButtonsController {
	@RealObject
	private ZoomButtonsController real;

	@Implementation
	@Override
	protected void __constructor__(View ownerView) {
		Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, ownerView));
	}
}
