/*
 * Shows the files in the external Pictures/Screenshots folder as pages of a ViewPager, opening at
 * the page index passed as the "pos" extra, with banner and interstitial ads. onCreate decodes
 * every file into the bit array, builds one ImageView per bitmap and hands them to
 * UNIK_ImagePagerAdapter, and tapping the title repeats that load in place. RefreshTask polls the
 * folder every 500 ms on the shared handler. When the file count rises above previousCount, it
 * restarts this activity a second later. Edit and Share write the current page's bitmap to a PNG
 * in DCIM and offer it to other apps through a chooser, and onDestroy stops the polling.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UNIK_Screenshots extends Activity {
	ViewPager viewpager;
	TextView app_name;
	ImageButton backButton;
	/**
	 * Next free slot in bit while decoding; AppName resets it to 0 before reloading so the new
	 * array is filled from its start.
	 */
	int bitCount = 0;
	Button edit, share;
	/**
	 * Set by Edit after it opens the editor chooser, so the next onResume closes this screen.
	 */
	Boolean finishOnResume = false;
	/**
	 * Page index from the "pos" extra, default 0; both loads reopen the pager at it.
	 */
	int pos = 0;
	UNIK_ImagePagerAdapter pageradapter;
	InterstitialAd entryInterstitialAd;
	Typeface ttf;
	String[] fileNames;
	File path;
	/**
	 * Decoded bitmaps in pager order; Edit and Share read bit[getCurrentItem()].
	 */
	Bitmap[] bit;
	/**
	 * previousCount is the file count at the last load or poll, and currentCount is the count a
	 * poll just read.
	 */
	int previousCount, currentCount;
	/**
	 * Kept so onDestroy can remove this exact runnable from handler.
	 */
	Runnable refreshTask;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unik_activity_screenshots);
		// Loaded once here, then shown only when isLoaded(): by the Edit and Share constructors
		// and after each of their actions.
		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
		AdRequest adRequest = new AdRequest.Builder().build();
		entryInterstitialAd.loadAd(adRequest);
		AdView banAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		banAdView.loadAd(adRequest1);
		app_name = (TextView) this.findViewById(R.id.app_name);
		backButton = (ImageButton) this.findViewById(R.id.bck);
		edit = (Button) findViewById(R.id.edit);
		share = (Button) findViewById(R.id.share);
		ttf = Typeface.createFromAsset(this.getAssets(), "Alighty Nesia.ttf");
		app_name.setTypeface(ttf, Typeface.BOLD);
		Intent intent = getIntent();
		pos = intent.getIntExtra("pos", 0);
		path = new File(Environment.getExternalStorageDirectory(),
				"Pictures/Screenshots");

		// Load the screenshots newest first
		if (path.exists()) {
			fileNames = path.list();
			UNIK_SSService.sortByDate(path, fileNames);
			// Matching previousCount to the loaded count means the first poll sees no growth and
			// does not relaunch.
			previousCount = fileNames.length;
			bit = new Bitmap[fileNames.length];
			if (fileNames.length > 0) {
				// bit is filled from index 0 in reverse date order; with 3 names, bit becomes
				// {fileNames[2], fileNames[1], fileNames[0]}, and the pager shows the images in
				// that order.
				for (int i = fileNames.length - 1; i >= 0; i--) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes at full resolution; decodeFile returns null for a
					// file it cannot decode, leaving that page empty.
					options.inSampleSize = 1;
					bit[bitCount] = BitmapFactory.decodeFile(
							path.getPath() + "/" + fileNames[i], options);
					bitCount++;
				}
			}
		} else {
			// With no folder there are no pages, but bit must still be non-null for the loop below
			// and for AppName.
			bit = new Bitmap[0];
		}
		List<ImageView> images = new ArrayList<ImageView>();
		for (int i = 0; i <= bit.length - 1; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(bit[i]);
			images.add(imageView);
		}
		pageradapter = new UNIK_ImagePagerAdapter(images);
		viewpager=(ViewPager)findViewById(R.id.pager);
		viewpager.setAdapter(pageradapter);
		viewpager.setCurrentItem(pos);
		backButton.setOnClickListener(new Back());
		app_name.setOnClickListener(new AppName());
		edit.setOnClickListener(new Edit());
		share.setOnClickListener(new Share());
		handler = new Handler();
		// Starts the poll on the main thread; each run posts itself again.
		handler.post(refreshTask = new RefreshTask());
	}

	@Override
	protected void onResume() // The Android Activity OnResume
	{
		super.onResume();
		if (finishOnResume)
			// If value of finishOnResume is true
			{
			finish();// Finish the Screen
			finishOnResume = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the 500 ms loop would keep running after the activity is destroyed.
		handler.removeCallbacks(refreshTask);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish(); // we finish the activity
	}

	class Back implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	// Polls the screenshot folder and relaunches the screen when a new file appears
	class RefreshTask implements Runnable {

		@Override
		public void run() {
			if (path.exists()) {
				fileNames = path.list();
				currentCount = fileNames.length;
				// Example: five files, one deleted gives 4 with previousCount still 5; a new file
				// then gives 5, which is not greater, so no relaunch happens.
				if (currentCount > previousCount) {
					previousCount = fileNames.length;
					Handler relaunchHandler = new Handler();
					// The one-second delay runs on a new Handler bound to the main thread's
					// looper.
					relaunchHandler.postDelayed(new RelaunchTask(), 1000);
				}
			} else {
				// Resetting to 0 makes any file in a later-created folder count as new.
				previousCount = 0;
			}

			handler.postDelayed(this, 500);
		}

		class RelaunchTask implements Runnable {

			@Override
			public void run() {
				try {
					Intent intent = new Intent(getApplicationContext(),
							UNIK_Screenshots.class);
					// The fresh instance reloads the folder in onCreate; the intent carries no
					// "pos" extra, so it opens at page 0.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	class Edit implements View.OnClickListener {
		Edit() {
			// The constructor runs when onCreate attaches the listener, so this shows the ad at
			// screen creation only if it has already loaded.
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
		}

		@Override
		public void onClick(View v) {
			// The spinner cannot be cancelled, so it stays up while the background thread writes
			// the file.
			final ProgressDialog ringProgressDialog = ProgressDialog.show(
					UNIK_Screenshots.this, "", getString(R.string.plzwait), true);
			ringProgressDialog.setCancelable(false);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// The page index is valid for bit because the pages were built from bit in
						// the same order.
						int cp = viewpager.getCurrentItem();
						File tempFile = new File(
								Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
								"temp.png");
						try {
							if (!tempFile.exists()) {
								tempFile.createNewFile();
							}
							FileOutputStream ostream = new FileOutputStream(tempFile);
							// PNG is lossless, so Bitmap.compress ignores the quality value 10.
							bit[cp].compress(Bitmap.CompressFormat.PNG, 10, ostream);
							ostream.flush();
							ostream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This URI is a fixed string, not derived from tempFile.
						Uri imageuri = Uri.parse("file:///sdcard/DCIM/temp.png");
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setDataAndType(imageuri, "image/*");
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(Intent.createChooser(intent, null));
						// Returning from the editor finishes this screen through onResume.
						finishOnResume = true;
						Thread.sleep(1000);

					} catch (Exception e) {
					}
					ringProgressDialog.dismiss();
					// The ad is shown on the main thread, as the ads library requires.
					runOnUiThread(new Runnable() {
						public void run() {
							if (entryInterstitialAd.isLoaded()) {
								entryInterstitialAd.show();
							}
						}
					});
				}

			}).start();
		}

	}

	class Share implements View.OnClickListener {
		Share() {
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
		}

		@Override
		public void onClick(View v) {
			final ProgressDialog ringProgressDialog = ProgressDialog.show(
					UNIK_Screenshots.this, "", getString(R.string.plzwait), true);
			ringProgressDialog.setCancelable(false);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Share text built from the app_name and my_url strings plus the package
						// name.
						String msg="Download:-"+getResources().getString(R.string.app_name)+"From This Link:-"+getResources().getString(R.string.my_url)+getPackageName();		
						int cp = viewpager.getCurrentItem();
						File tempFile = new File(
								Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
								"temp.png");
						try {
							if (!tempFile.exists()) {
								tempFile.createNewFile();
							}
							FileOutputStream ostream = new FileOutputStream(tempFile);
							bit[cp].compress(Bitmap.CompressFormat.PNG, 10, ostream);
							ostream.flush();
							ostream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Uri imageuri = Uri.parse("file:///sdcard/DCIM/temp.png");
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_TEXT, msg);
						intent.setType("image/*");
						// The intent carries both the text and the image stream; the second
						// setType repeats the first.
						intent.putExtra(Intent.EXTRA_STREAM, imageuri);
						startActivity(Intent.createChooser(intent,getString(R.string.shareusing)));
						// Unlike Edit, this leaves finishOnResume unset, so the screen stays open
						// after sharing.
						Thread.sleep(1000);

					} catch (Exception e) {
					}
					ringProgressDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							if (entryInterstitialAd.isLoaded()) {
								entryInterstitialAd.show();
							}
						}
					});
				}

			}).start();
		}
	}

	class AppName implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same load as onCreate, except a missing folder leaves the previous bit and fileNames
			// in place.
			bitCount = 0;
			path = new File(Environment.getExternalStorageDirectory(),
					"Pictures/Screenshots");
			if (path.exists()) {
				fileNames = path.list();
				UNIK_SSService.sortByDate(path, fileNames);
				previousCount = fileNames.length;
				bit = new Bitmap[fileNames.length];
				if (fileNames.length > 0) {
					for (int i = fileNames.length - 1; i >= 0; i--) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						bit[bitCount] = BitmapFactory.decodeFile(path.getPath()
								+ "/" + fileNames[i], options);
						bitCount++;
					}
				}
			}
			List<ImageView> images = new ArrayList<ImageView>();
			for (int i = 0; i <= bit.length - 1; i++) {
				ImageView imageView = new ImageView(UNIK_Screenshots.this);
				imageView.setImageBitmap(bit[i]);
				images.add(imageView);
			}
			pageradapter = new UNIK_ImagePagerAdapter(images);
			viewpager=(ViewPager)findViewById(R.id.pager);
			viewpager.setAdapter(pageradapter);
			// Reopens at the original pos, not at the page being viewed.
			viewpager.setCurrentItem(pos);
		}

	}

}
