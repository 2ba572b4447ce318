/*
 * Runs the app once through Host and reports its first screen. It prints the running service's
 * class, then the text of every visible TextView in depth-first order, then draws the decor view
 * into a bitmap of its laid-out size and writes it as a PNG.
 */
package com.melverio.timer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host: opens the launcher activity, prints what the screen shows and saves
 * a picture of it to target/screen.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		TimerActivity activity = Host.start();
		// The sleep gives the app's threads time to post their work, and idle runs those posts so
		// the screen is current.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Service started: " + Host.service.get().getClass().getName());
		print(screen);
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/screen.png");
		Host.stop();
	}

	private static void print(View view) {
		// Buttons are TextViews, so their labels print too; a view that is not VISIBLE hides its
		// whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
