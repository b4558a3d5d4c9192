/*
 * Launches the start activity named by the launcher intent on a 480 by 800 dp screen and draws it
 * repeatedly so background tile loads can finish, then saves the last frame, with any open dialog
 * painted centred over it.
 */
package org.draviren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.draviren.host.Services;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user does (the launcher intent), lets it settle, and writes the screen to
 * target/start.png. Run by the README's start command; left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Services.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View decor = activity.getWindow().getDecorView();
		// each drawing asks for the tiles in view; let them arrive before the picture
		for (int i = 0; i < 30; i++) {
			Services.draw(decor);
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		// Services.draw returns the rendered bitmap, which the dialog is then painted onto.
		Bitmap screen = Services.draw(decor);
		Canvas canvas = new Canvas(screen);
		System.out.println("Started " + activity.getClass().getName() + ", screen " + decor.getWidth() + " x " + decor.getHeight());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog has its own window, outside the activity's decor, so it must be drawn
		// separately.
		if (dialog != null && dialog.isShowing()) {
			View dialogDecor = dialog.getWindow().getDecorView();
			TextView message = (TextView) dialogDecor.findViewById(android.R.id.message);
			System.out.println("Dialog open: " + (message == null ? "" : message.getText()));
			canvas.save();
			// Translating by half the size difference centres the dialog's view on the screen
			// bitmap.
			canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
			dialogDecor.draw(canvas);
			canvas.restore();
		}
		File out = new File("target/start.png");
		// The path is relative to the working directory, and the stream fails to open unless a
		// target folder exists there.
		FileOutputStream stream = new FileOutputStream(out);
		screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screen written to " + out.getAbsolutePath());
	}
}
