/*
 * Robolectric tests for UNIK_ScreenshotGrid and UNIK_Screenshots over a folder of three one-colour
 * PNGs. screenshots dates the files so the folder's listing order is also newest-first. That lets
 * shadeAt(position) name the colour each grid cell or pager page should show, which shown reads
 * back from an ImageView. choose clicks edit or share, waits for the background thread's chooser
 * and for the progress dialog to close, then checks that temp.png holds the current page.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotsTest {
	/**
	 * One distinct colour per shot; index 3 is kept for files added during a test.
	 */
	static final int[] SHADES = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
	File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
	String[] listed;

	/**
	 * Three one-colour screenshots in the folder's own listing order, dated so that the first
	 * listed is the newest.
	 */
	@Before
	public void screenshots() throws Exception {
		folder.mkdirs();
		for (int i = 0; i < 3; i++)
			add(i);
		listed = folder.list();
		// listed[0] ends one minute old, listed[1] two minutes and listed[2] three, so listing
		// order and newest-first order agree.
		for (int i = 0; i < 3; i++)
			new File(folder, listed[i]).setLastModified(System.currentTimeMillis() - 60000 * (i + 1));
	}

	void add(int shade) throws Exception {
		Bitmap b = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(SHADES[shade]);
		// Files are named shot0.png to shot3.png after their shade index.
		SSServiceTest.save(b, new File(folder, "shot" + shade + ".png"));
	}

	/** The colour of the file at this grid or pager position (newest first). */
	int shadeAt(int position) {
		return BitmapFactory.decodeFile(new File(folder, listed[position]).getPath())
				.getPixel(0, 0);
	}

	static int shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void gridShowsThumbnailsNewestFirstAndOpensTheTappedOne() throws Exception {
		Activity grid = Robolectric.buildActivity(UNIK_ScreenshotGrid.class).setup().get();
		assertTrue(grid.findViewById(R.id.adView) instanceof AdView);
		GridView cells = grid.findViewById(R.id.gridview);
		assertEquals(3, cells.getAdapter().getCount());
		for (int p = 0; p < 3; p++) {
			ImageView cell = (ImageView) cells.getAdapter().getView(p, null, cells);
			Bitmap thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap();
			// Each 30x50 shot is shown as a 200x310 thumbnail.
			assertEquals(200, thumbnail.getWidth());
			assertEquals(310, thumbnail.getHeight());
			assertEquals(shadeAt(p), shown(cell));
		}
		// Position 2 is the oldest shot, and it reaches the viewer as the pos extra.
		cells.performItemClick(null, 2, 0);
		Intent opened = shadowOf(grid).getNextStartedActivity();
		assertEquals(UNIK_Screenshots.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("pos", -1));
	}

	@Test
	public void gridReloadsOnANewFileAndBackCloses() throws Exception {
		Activity grid = Robolectric.buildActivity(UNIK_ScreenshotGrid.class).setup().get();
		add(3);
		// Within 2 s of a new file, the grid starts a fresh copy of itself and finishes.
		SSServiceTest.idle(2000);
		assertEquals(UNIK_ScreenshotGrid.class.getName(),
				shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		assertTrue(grid.isFinishing());

		grid = Robolectric.buildActivity(UNIK_ScreenshotGrid.class).setup().get();
		grid.findViewById(R.id.bck).performClick();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void screensCopeWithAFileThatIsNoImageAndWithNoFolder() throws Exception {
		// Written now, so it is the newest of all and lands at position 0.
		Files.write(new File(folder, "broken.png").toPath(), "no image".getBytes());
		Activity grid = Robolectric.buildActivity(UNIK_ScreenshotGrid.class).setup().get();
		GridView cells = grid.findViewById(R.id.gridview);
		ImageView newest = (ImageView) cells.getAdapter().getView(0, null, cells);
		// An undecodable file still yields a cell, holding a BitmapDrawable with no bitmap.
		assertNull(((BitmapDrawable) newest.getDrawable()).getBitmap());

		for (File f : folder.listFiles())
			f.delete();
		folder.delete();
		// With the folder itself gone, the viewer still builds but has no pages.
		assertEquals(0, viewer(0).pageradapter.getCount());
	}

	UNIK_Screenshots viewer(int pos) {
		Intent intent = new Intent().putExtra("pos", pos);
		return Robolectric.buildActivity(UNIK_Screenshots.class, intent).setup().get();
	}

	@Test
	public void viewerPagesInGridOrderFromPos() {
		UNIK_Screenshots viewer = viewer(1);
		assertTrue(viewer.findViewById(R.id.adView) instanceof AdView);
		assertEquals(1, viewer.viewpager.getCurrentItem());
		assertEquals(3, viewer.pageradapter.getCount());
		// Pages follow grid order, newest first, while the pager opens on the page given by pos.
		for (int p = 0; p < 3; p++)
			assertEquals(shadeAt(p), shown(viewer.pageradapter.images.get(p)));
		viewer.findViewById(R.id.bck).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void titleReloadsAndANewFileRelaunches() throws Exception {
		UNIK_Screenshots viewer = viewer(0);
		add(3);
		// Clicking the title reloads the list and picks up shot3.png as a fourth page.
		viewer.findViewById(R.id.app_name).performClick();
		assertEquals(4, viewer.pageradapter.getCount());
		SSServiceTest.idle(2000);
		assertFalse("a reload already shows the file", viewer.isFinishing());

		// shot3.png is removed and re-added only after a new viewer has loaded, so this time the
		// viewer has not loaded it and relaunches itself.
		new File(folder, "shot3.png").delete();
		viewer = viewer(0);
		add(3);
		SSServiceTest.idle(2000);
		assertEquals(UNIK_Screenshots.class.getName(),
				shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(viewer.isFinishing());
	}

	/** Clicks the button and waits for its thread to write temp.png, start the chooser and end. */
	Intent choose(UNIK_Screenshots viewer, int button) throws Exception {
		viewer.findViewById(button).performClick();
		Intent chooser = null;
		// Polls up to 100 times at 50 ms, about 5 s in all, since the chooser is started from
		// another thread.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(50);
			chooser = shadowOf(viewer).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The thread ends by dismissing the progress dialog through the main looper.
		Dialog wait = ShadowDialog.getLatestDialog();
		// Without idling the main looper between sleeps, the posted dismissal would never run.
		for (int i = 0; i < 100 && wait.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(wait.isShowing());
		Bitmap written = BitmapFactory.decodeFile(new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "temp.png")
				.getPath());
		// temp.png in DCIM must hold the shot of the page that was showing.
		assertEquals(shadeAt(viewer.viewpager.getCurrentItem()), written.getPixel(0, 0));
		return chooser;
	}

	@Test
	public void editOffersEditorsAndClosesOnReturn() throws Exception {
		ActivityController<UNIK_Screenshots> controller = Robolectric
				.buildActivity(UNIK_Screenshots.class, new Intent().putExtra("pos", 2)).setup();
		Intent edit = choose(controller.get(), R.id.edit).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("image/*", edit.getType());
		assertEquals(Uri.parse("file:///sdcard/DCIM/temp.png"), edit.getData());
		// Pausing and resuming stands for the return from the editor, after which the viewer
		// finishes.
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void shareOffersSendersWithTheLink() throws Exception {
		UNIK_Screenshots viewer = viewer(1);
		Intent chooser = choose(viewer, R.id.share);
		assertEquals(viewer.getString(R.string.shareusing),
				chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The share text joins the literal labels with app_name, my_url and the package name, with
		// no spaces added.
		assertEquals("Download:-" + viewer.getString(R.string.app_name) + "From This Link:-"
				+ viewer.getString(R.string.my_url) + viewer.getPackageName(),
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/DCIM/temp.png"),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
