/*
 * Polls the screenshots folder every 500 ms on a main-thread Handler, and when the file count
 * rises above the highest count seen, it schedules an effect pass one second later. That pass
 * sorts the listing by modification time, then takes the newest file through up to three steps in
 * a fixed order: color, rotation, flip. Each step decodes the file from disk, transforms it and
 * writes it back as PNG, so later steps build on the earlier result. The preferences "color",
 * "rotate" and "flip" pick the steps, with 0 skipping one, and "show" decides whether the viewer
 * activity opens afterwards.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Unbound service that polls Pictures/Screenshots on external storage. After each new file
 * appears, it rewrites the newest file with the color, rotation and flip stored in the
 * default preferences.
 */
public class UNIK_SSService extends Service {
	/**
	 * previousCount is the highest file count seen so far; cr, rt and fl hold the preference codes
	 * read by the last effect pass.
	 */
	int currentCount = 0, cr = 0, fl = 0, previousCount = 0,rt=0;
	FileOutputStream ostream;
	BitmapFactory.Options options;
	File path;
	/**
	 * Listing shared by the poller and the effect pass; the pass uses whatever array the poller
	 * stored last.
	 */
	String[] fileNames;
	Handler ha;
	Runnable ra;
	SharedPreferences showpref;
	SharedPreferences colorpref;
	SharedPreferences rotatepref;
	SharedPreferences flippref;
	InterstitialAd entryInterstitialAd;
	public IBinder onBind(Intent intent) {
		// Returning null allows no binding; the service runs only through startService.
		return null;
	}

	public void onCreate() {
		super.onCreate();
		entryInterstitialAd = new InterstitialAd(UNIK_SSService.this);
	    entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
	    AdRequest adRequest = new AdRequest.Builder().build();
	    entryInterstitialAd.loadAd(adRequest);
	    // All four fields hold the same default preferences, so each key can be read through any
	    // of them.
	    showpref = PreferenceManager.getDefaultSharedPreferences(this);
		colorpref = PreferenceManager.getDefaultSharedPreferences(this);
		rotatepref = PreferenceManager.getDefaultSharedPreferences(this);
		flippref = PreferenceManager.getDefaultSharedPreferences(this);
		
		path = new File(Environment.getExternalStorageDirectory(),
				"Pictures/Screenshots");
		if (path.exists()) {
			fileNames = path.list();
			// Files already in the folder when the service starts set the baseline and are never
			// processed.
			previousCount = fileNames.length;
		}
		ha = new Handler();
		ra = new ScreenshotPoller();
		// The first poll runs at once, and each run then schedules the next.
		ha.post(ra);
		
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void onDestroy() {
		super.onDestroy();
		// This removes only the poller; an effect pass already posted through its own Handler
		// still runs.
		ha.removeCallbacks(ra);
	}

	// Polls the screenshot folder and applies the chosen effects to each new screenshot
	class ScreenshotPoller implements Runnable {
		
		@SuppressWarnings("deprecation")
		public void run() {
			
			if (path.exists()) {
				fileNames = path.list();
				currentCount = fileNames.length;
				// previousCount is only raised here. After files are deleted, nothing is processed
				// until the count passes its earlier high.
				if (currentCount > previousCount) {
					previousCount = fileNames.length;
					Handler handler = new Handler();
					// The pass runs one second later on the same main looper; by then the poller
					// has refreshed fileNames, so the pass sorts the newest listing.
					handler.postDelayed(new EffectProcessor(), 1000);
				}
			} else {
				// A missing folder resets the baseline, so once the folder appears with one file,
				// 1 > 0 and that file is processed.
				previousCount = 0;
			}
			ha.postDelayed(this, 500);
		}

		class EffectProcessor implements Runnable {
			public void run() {
				// Sorts the shared fileNames array in place.
				sortByDate(path, fileNames);
				// Color codes: 1 red, 2 green and 3 blue overlays, 4 inverts; any other non-zero
				// code rewrites the file unchanged.
				cr = colorpref.getInt("color", 0);
				if (cr != 0) {
					// Sorted by date, the last entry is the new screenshot.
					if (fileNames.length > 0) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						Bitmap bit = BitmapFactory.decodeFile(path.getPath()
								+ "/" + fileNames[fileNames.length - 1],
								options);
						// A file that is no image, or not yet a whole one, decodes to null and is
						// left as it is.
						if (bit != null) {
							if (cr == 1) {
								bit = merge(bit, R.drawable.red);
							} else if (cr == 2) {
								bit = merge(bit, R.drawable.green);
							} else if (cr == 3) {
								bit = merge(bit, R.drawable.blue);
							} else if (cr == 4) {
								bit = doInvert(bit);
							}
							try {
								FileOutputStream ostream = new FileOutputStream(new File(path,
										fileNames[fileNames.length - 1]));
								// PNG is lossless, so the quality value 10 does not lower quality;
								// the PNG data is written under the file's existing name.
								bit.compress(Bitmap.CompressFormat.PNG, 10, ostream);
								ostream.flush();
								ostream.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				rt = rotatepref.getInt("rotate", 0);
				if (rt != 0) {
					// Codes map to postRotate degrees; for example, code 1 gives 270, which turns
					// a 1080x1920 image into 1920x1080. Any other non-zero code keeps 0 and
					// rewrites the image unchanged.
					int rotate=0;
					if(rt==1){
						rotate=270;
					}else if(rt==2){
						rotate=90;
					}else if(rt==3){
						rotate=180;
					}
					if (fileNames.length > 0) {
						options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						Bitmap bit = BitmapFactory.decodeFile(path.getPath()
								+ "/" + fileNames[fileNames.length - 1],
								options);
						if (bit != null) {
							bit=UNIK_SSService.rotate(bit, rotate);
							try {
								ostream = new FileOutputStream(new File(path,
										fileNames[fileNames.length - 1]));
								bit.compress(Bitmap.CompressFormat.PNG, 10, ostream);
								ostream.flush();
								ostream.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				fl = flippref.getInt("flip", 0);
				if (fl != 0) {
					// Code 1 gives flip 0, a left-right mirror, and code 2 gives flip 1, a
					// top-bottom mirror; any other non-zero code also keeps 0 and mirrors
					// left-right.
					int flip =0;
					if(fl==1){
						flip=0;
					}else if(fl==2){
						flip = 1;
					}
					if (fileNames.length > 0) {
						options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						Bitmap bit = BitmapFactory.decodeFile(path.getPath()
								+ "/" + fileNames[fileNames.length - 1],
								options);
						if (bit != null) {
							bit=UNIK_SSService.flip(bit, flip);
							try {
								ostream = new FileOutputStream(new File(path,
										fileNames[fileNames.length - 1]));
								bit.compress(Bitmap.CompressFormat.PNG, 10, ostream);
								ostream.flush();
								ostream.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				try {
					// Any exception while starting the viewer is printed and swallowed, so the
					// effect pass ends without crashing the service.
					boolean show = showpref.getBoolean("show", true);
					if (show) {
						Intent intent = new Intent(getApplicationContext(),UNIK_Screenshots.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
						// context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Overlays a semi-transparent color resource on the bitmap
	Bitmap merge(Bitmap bit, int res) {
		// The color resource is stretched to the screenshot's exact width and height, so both
		// layers cover the same area.
		Bitmap bit1 = BitmapFactory.decodeResource(getResources(), res);
		bit1 = Bitmap.createScaledBitmap(bit1, bit.getWidth(), bit.getHeight(),
				true);
		Drawable[] layers = new Drawable[2];
		Drawable d = new BitmapDrawable(getResources(), bit);
		Drawable d1 = new BitmapDrawable(getResources(), bit1);
		layers[0] = d;
		layers[1] = d1;
		// An alpha of 80 out of 255 draws the color layer at about 31% opacity over the screenshot
		// layer.
		layers[1].setAlpha(80);
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		Bitmap b = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(),
				layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		layerDrawable.draw(canvas);
		return b;
	}

	/**
	 * Works pixel by pixel: alpha is kept and each color channel becomes 255 minus itself, so (A
	 * 255, R 200, G 10, B 0) becomes (255, 55, 245, 255). The output has the source's size and
	 * config.
	 */
	public static Bitmap doInvert(Bitmap src) {
		Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				src.getConfig());
		int A, R, G, B;
		int pixelColor;
		int height = src.getHeight();
		int width = src.getWidth();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixelColor = src.getPixel(x, y);
				A = Color.alpha(pixelColor);
				R = 255 - Color.red(pixelColor);
				G = 255 - Color.green(pixelColor);
				B = 255 - Color.blue(pixelColor);
				bmOut.setPixel(x, y, Color.argb(A, R, G, B));
			}
		}

		return bmOut;
	}

	public static Bitmap rotate(Bitmap src, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// With 90 or 270 degrees, the result's width and height are swapped; filtering is on,
		// which smooths the result.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
	}
	/**
	 * Sorts the names oldest first by the files' modification times, so the newest comes last;
	 * path.list() itself gives no order.
	 */
	static void sortByDate(final File dir, String[] names) {
		// Ties compare as equal; File.lastModified gives 0 for a file that no longer exists, so
		// such a name sorts first.
		Arrays.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return Long.valueOf(new File(dir, a).lastModified()).compareTo(
						new File(dir, b).lastModified());
			}
		});
	}

	public static Bitmap flip(Bitmap src,int orientation) {
		Matrix matrix = new Matrix();
		if(orientation == 0){
			// Scaling x by -1 mirrors left to right; createBitmap returns the mirrored image at
			// the source's size.
			matrix.preScale(-1, 1);
		}else if(orientation == 1){
			// Scaling y by -1 mirrors top to bottom.
			matrix.preScale(1, -1);
		}
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),src.getHeight(), matrix, true);
	}

}
