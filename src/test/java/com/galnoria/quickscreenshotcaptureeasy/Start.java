package com.galnoria.quickscreenshotcaptureeasy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start (mvn -q test -Dtest=Start): Robolectric launches UNIK_MainActivity as a launcher
 * would, and what its window shows is saved to target/screen.png. Surefire's default includes
 * leave this class out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		View window = Robolectric.buildActivity(UNIK_MainActivity.class).setup().get()
				.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("UNIK_MainActivity is running; its window is in target/screen.png");
	}
}
