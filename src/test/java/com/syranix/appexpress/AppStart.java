/*
 * Launches the splash screen with the launcher intent in Robolectric and taps the tutorial's done
 * button if the layout has one. It then advances the main looper and moves on to whatever screen
 * follow returns. Finally it prints the visible texts of that screen's view tree and draws the
 * window into a PNG. Native graphics mode gives real pixels for the picture.
 */
package com.syranix.appexpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syranix.appexpress.screens.SplashScreenAppExpress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The program's start (README): launches the launcher as Android does, follows the screens it opens, then prints
 * what the last one shows and saves a picture of it. Not part of the test suite (run it by name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashScreenAppExpress.class);
		// setup() takes the activity through creation and resume and makes it visible, so its
		// layout exists before findViewById.
		Activity screen = Robolectric.buildActivity(SplashScreenAppExpress.class, launch).setup().get();
		View done = screen.findViewById(R.id.tutorial_done);
		// The button exists only in some layouts; it is clicked only when found.
		if (done != null) {
			done.performClick();
		}
		// Advances the main looper's clock by five seconds, so tasks posted with delays up to that
		// long run.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Everything printed and drawn afterwards describes the activity that follow returns, not
		// the splash screen.
		screen = follow(screen);
		// A real one-second pause, unlike the looper idling, gives work on other threads time to
		// run.
		Thread.sleep(1000);
		waitFor(() -> true);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
		print(screen.getWindow().getDecorView(), "  ");
		View root = screen.getWindow().getDecorView();
		// The bitmap matches the decor view's size; a zero width or height makes createBitmap
		// throw IllegalArgumentException.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// A relative path, so the file lands under the working directory's target folder;
		// FileOutputStream throws if that folder is missing.
		try (FileOutputStream out = new FileOutputStream("target/appexpress-start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/appexpress-start.png");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty text is printed, and each line gets the same indent because the recursion
		// never deepens it.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
