/*
 * Robolectric tests that run UNIK_SSService against the screenshot folder, checking how it
 * rewrites a newly added image and whether it opens UNIK_Screenshots. capture stores the colour,
 * rotate and flip codes, empties the folder, creates the service, drops one marked bitmap in, and
 * moves the main looper's clock forward with idle. It returns the file as decoded after the
 * service is destroyed. The MARK block in the top-left corner lets corner show where each rotation
 * and flip moved it.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SSServiceTest {
	static final int MARK = Color.rgb(200, 10, 0);
	Application app = RuntimeEnvironment.getApplication();
	File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");

	/** 40x20 white, with a 10x10 MARK block in the top-left corner. */
	static Bitmap marked() {
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				b.setPixel(x, y, MARK);
		return b;
	}

	static void save(Bitmap b, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Advances the main looper's clock by millis and runs every task that falls due, so delayed
	 * work is reached without real waiting.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the service with the given settings while one screenshot lands in an empty folder. */
	Bitmap capture(int color, int rotate, int flip) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("color", color)
				.putInt("rotate", rotate).putInt("flip", flip).commit();
		folder.mkdirs();
		for (File f : folder.listFiles())
			f.delete();
		ServiceController<UNIK_SSService> service = Robolectric.buildService(UNIK_SSService.class)
				.create();
		// Lets the service start watching before the file appears, so the file counts as new.
		idle(100);
		File shot = new File(folder, "shot.png");
		save(marked(), shot);
		idle(600);
		// At 600 ms after the save the file must still match what was written; the 1500 ms that
		// follow, 2.1 s after the save in all, give the delayed rewrite time to run.
		assertTrue("rewritten before one second",
				BitmapFactory.decodeFile(shot.getPath()).sameAs(marked()));
		idle(1500);
		service.destroy();
		return BitmapFactory.decodeFile(shot.getPath());
	}

	static void assertColor(int expected, int actual) {
		// Checks blue, green, red and alpha in turn (shifts 0, 8, 16, 24), letting each differ by
		// up to 2 to absorb rounding in blending, as with 217.3 for red over MARK.
		for (int shift = 0; shift <= 24; shift += 8)
			assertTrue(String.format("%08x ~ %08x", expected, actual),
					Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) <= 2);
	}

	/** Where the top-left block ended up: the centre pixel of each corner block. */
	static int corner(Bitmap b, boolean right, boolean bottom) {
		// An offset of 5 hits the centre of a 10x10 block: on 40x20 the bottom-right probe is (35,
		// 15), and on a 20x40 result it is (15, 35).
		return b.getPixel(right ? b.getWidth() - 5 : 5, bottom ? b.getHeight() - 5 : 5);
	}

	@Test
	public void newScreenshotIsRewrittenAndShown() throws Exception {
		Bitmap out = capture(1, 0, 0);
		// Red at alpha 80 over white and over MARK.
		assertColor(Color.rgb(255, 175, 175), out.getPixel(30, 15));
		// Alpha 80 is about 0.314 of full, so MARK's red becomes 200 × 0.686 + 255 × 0.314 ≈ 217
		// and white's green becomes 255 × 0.686 ≈ 175.
		assertColor(Color.rgb(217, 7, 0), corner(out, false, false));
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(UNIK_Screenshots.class.getName(), shown.getComponent().getClassName());
	}

	@Test
	public void colourCodes() throws Exception {
		assertColor(Color.rgb(175, 255, 175), capture(2, 0, 0).getPixel(30, 15));
		assertColor(Color.rgb(175, 175, 255), capture(3, 0, 0).getPixel(30, 15));
		Bitmap negative = capture(4, 0, 0);
		assertColor(Color.BLACK, negative.getPixel(30, 15));
		// Negative subtracts each channel from 255: white gives black, and MARK (200, 10, 0) gives
		// (55, 245, 255).
		assertColor(Color.rgb(55, 245, 255), corner(negative, false, false));
	}

	@Test
	public void rotationAndFlipCodes() throws Exception {
		Bitmap minus90 = capture(0, 1, 0);
		assertEquals(20, minus90.getWidth());
		// Quarter turns swap the sides, so the 40x20 shot comes back 20 wide. Code 1 turns
		// counter-clockwise, taking the block to bottom-left; code 2 turns clockwise to top-right;
		// code 3 half-turns it to bottom-right.
		assertColor(MARK, corner(minus90, false, true));
		Bitmap plus90 = capture(0, 2, 0);
		assertEquals(20, plus90.getWidth());
		assertColor(MARK, corner(plus90, true, false));
		assertColor(MARK, corner(capture(0, 3, 0), true, true));
		// Flip code 1 mirrors left to right, putting the block top-right; code 2 mirrors top to
		// bottom, putting it bottom-left.
		assertColor(MARK, corner(capture(0, 0, 1), true, false));
		assertColor(MARK, corner(capture(0, 0, 2), false, true));
	}

	@Test
	public void effectsStackColourThenRotationThenFlip() throws Exception {
		Bitmap out = capture(4, 2, 2);
		// The clockwise turn takes the block to top-right, and the top-to-bottom flip then takes
		// it to bottom-right; flipping before turning would have ended top-left, so this corner
		// pins down the order.
		assertEquals(20, out.getWidth());
		assertColor(Color.rgb(55, 245, 255), corner(out, true, true));
	}

	@Test
	public void showOffOpensNothing() throws Exception {
		// With show stored as false, the service is expected to start no activity.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show", false).commit();
		capture(0, 0, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void filesAlreadyThereAreLeftAlone() throws Exception {
		folder.mkdirs();
		File old = new File(folder, "old.png");
		save(marked(), old);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("color", 4).commit();
		Robolectric.buildService(UNIK_SSService.class).create();
		// Even after 3 s, a file that was already there when the service was created keeps its
		// MARK block and opens no viewer.
		idle(3000);
		assertColor(MARK, corner(BitmapFactory.decodeFile(old.getPath()), false, false));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theNewestFileIsRewrittenWhereverItIsListed() throws Exception {
		folder.mkdirs();
		save(marked(), new File(folder, "a.png"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("color", 4).commit();
		Robolectric.buildService(UNIK_SSService.class).create();
		idle(100);
		save(marked(), new File(folder, "b.png"));
		// Dates the first listed file newest, so the listing's last is the older one.
		String[] listed = folder.list();
		new File(folder, listed[1]).setLastModified(System.currentTimeMillis() - 60000);
		// The newest file by modification time is the one rewritten, so if listed[0] is a.png, the
		// file that predates the service is the one negated.
		idle(2000);
		assertColor(Color.rgb(55, 245, 255), corner(BitmapFactory.decodeFile(
				new File(folder, listed[0]).getPath()), false, false));
		assertColor(MARK, corner(BitmapFactory.decodeFile(
				new File(folder, listed[1]).getPath()), false, false));
	}

	@Test
	public void aNewFileThatIsNoImageIsLeftAsItIsAndShown() throws Exception {
		folder.mkdirs();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("color", 1)
				.putInt("rotate", 2).putInt("flip", 1).commit();
		Robolectric.buildService(UNIK_SSService.class).create();
		idle(100);
		File shot = new File(folder, "shot.png");
		Files.write(shot.toPath(), "half a file".getBytes());
		idle(2000);
		// Undecodable bytes stay exactly as written even with colour, rotation and flip set, yet
		// the viewer still opens.
		assertEquals("half a file", new String(Files.readAllBytes(shot.toPath())));
		assertEquals(UNIK_Screenshots.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
