/*
 * Walks the launch flow twice, saving a numbered PNG of each screen: first through three guide
 * pages to the screen after btn_next, then, with an account stored, from LaunchActivity straight
 * to the screen it opens.
 */
package com.dramerel.main;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The app's host here: starts the stub backend, launches LaunchActivity as the launcher would,
 * follows the screens it opens and saves a PNG of each under target/screens/. First a first start
 * (guide, then the login screen), then a start with a stored account (the main screen).
 * Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	/**
	 * Counter behind the 01, 02, … prefixes that keep the files in order.
	 */
	private int shot;

	@Test
	public void run() throws IOException {
		Activity screen = start(LaunchActivity.class, null);
		save(screen);
		// Idles long enough for LaunchActivity to have started its next screen before it is read.
		idleFor(2000);
		screen = follow(shadowOf(screen).getNextStartedActivity());
		// Guide pages 0 to 2, set without animation, so each save shows a settled page.
		for (int page = 0; page < 3; page++) {
			((ViewPager) screen.findViewById(R.id.vPager)).setCurrentItem(page, false);
			save(screen);
		}
		screen.findViewById(R.id.btn_next).performClick();
		screen = follow(shadowOf(screen).getNextStartedActivity());
		save(screen);

		backend.addUser("13800000001", "123456", "小明");
		storeAccount("13800000001", "123456");
		screen = start(LaunchActivity.class, null);
		final Activity launch = screen;
		final Intent[] next = new Intent[1];
		// Idles 50 ms at a time until launch has started a screen. The array lets the lambda hand
		// that intent out.
		waitFor(() -> {
			idleFor(50);
			return (next[0] = shadowOf(launch).getNextStartedActivity()) != null;
		});
		save(follow(next[0]));
	}

	private void save(Activity activity) throws IOException {
		idleFor(100);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("screens");
		dir.mkdirs();
		// For example, the third shot of LaunchActivity becomes "03-LaunchActivity.png".
		File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/" + file.getPath());
	}
}
