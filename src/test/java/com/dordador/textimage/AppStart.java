/*
 * Starts the app the way a launcher would and records its first screen. The manifest's launcher
 * intent gives the activity class, and Robolectric creates and lays it out on a 360×640 dp xhdpi
 * screen. After the main looper is drained, the whole window is drawn into a bitmap and saved as a
 * PNG. The same view tree is then walked to print each visible text that is not empty.
 */
package com.dordador.textimage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start: launches the activity the manifest names as launcher on a
 * phone-sized screen, writes what the screen shows to target/start-screen.png and prints the
 * texts shown. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no activity is declared as launcher, and the
		// test then stops with a NullPointerException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start and resume and makes the window visible, so the decor view is
		// measured and laid out before it is drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs what the activity posted to the main thread while starting, so that work shows in
		// the capture.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; createBitmap throws on a zero width or height, so
		// layout must already have happened.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; screen written to " + png.getAbsolutePath());
		printTexts(screen);
	}

	private static void printTexts(View view) {
		// getGlobalVisibleRect is false when no part of the view is on screen, for example when it
		// is gone or clipped away. Returning here also skips all of its children.
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
