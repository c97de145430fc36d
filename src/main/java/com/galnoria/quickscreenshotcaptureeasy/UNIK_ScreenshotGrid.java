/*
 * Shows the screenshots folder as a grid of half-size decoded images, newest first, with a banner
 * ad and an interstitial ad. All decoding happens in onCreate into the bit array, which the
 * adapter reads by position. A 500 ms poller watches the file count by the same rule as the
 * capture service. When the count rises, the activity starts a fresh copy of itself one second
 * later and finishes, so the new copy reads the folder again. Tapping a cell opens the
 * single-image viewer with that cell's position and closes the grid.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Grid of every file in Pictures/Screenshots, newest first. The activity restarts
 * itself when a file is added.
 */
public class UNIK_ScreenshotGrid extends Activity {
	TextView app_name;
	Typeface ttf;
	GridView gridview;
	/**
	 * Next free slot in bit while the array is filled; it ends equal to the file count.
	 */
	int loadedCount = 0;
	Handler ha;
	int currentCount = 0;
	int previousCount = 0;
	Runnable ra;
	File path;
	/**
	 * One slot per listed file, with index 0 the newest; a slot is null where the file could not
	 * be decoded.
	 */
	Bitmap bit[];
	ImageButton bck;
	String[] fileNames;
	InterstitialAd entryInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unik_activity_screenshotgrid);

		entryInterstitialAd = new InterstitialAd(UNIK_ScreenshotGrid.this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));

		AdRequest adRequest = new AdRequest.Builder().build();

		entryInterstitialAd.loadAd(adRequest);

		AdView banAdView = (AdView) findViewById(R.id.adView);
		AdRequest ban_adRequest = new AdRequest.Builder().build();
		banAdView.loadAd(ban_adRequest);

		app_name = (TextView) findViewById(R.id.app_name);
		bck = (ImageButton) findViewById(R.id.bck);
		gridview = (GridView) findViewById(R.id.gridview);

		ttf = Typeface.createFromAsset(getAssets(), "Alighty Nesia.ttf");
		app_name.setTypeface(ttf, Typeface.BOLD);

		path = new File(Environment.getExternalStorageDirectory(),
				"Pictures/Screenshots");
		if (path.exists()) {
			fileNames = path.list();
			UNIK_SSService.sortByDate(path, fileNames);
			// Files present at launch set the baseline, so they do not cause a restart.
			previousCount = fileNames.length;
			bit = new Bitmap[fileNames.length];
			if (fileNames.length > 0) {
				BitmapFactory.Options options;
				// Newest files first
				for (int i = fileNames.length - 1; i >= 0; i--) {
					options = new BitmapFactory.Options();
					// A sample size of 2 halves each side, so a 1080x1920 file decodes to 540x960,
					// a quarter of the pixels.
					options.inSampleSize = 2;
					// loadedCount counts up while i counts down, so bit[0] holds the newest
					// file.
					bit[loadedCount] = BitmapFactory.decodeFile(
							path.getPath() + "/" + fileNames[i], options);
					loadedCount++;
				}
			}
		} else {
			// A missing folder gives an empty array, so the adapter reports zero items rather than
			// failing on null.
			bit = new Bitmap[0];
		}
		bck.setOnClickListener(new Back());
		gridview.setAdapter(new ImageAdapter(this));
		gridview.setOnItemClickListener(new GridViewClick());
		ha = new Handler();
		ra = new DirectoryPoller();
		ha.post(ra);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the poll loop; a restart already posted through its own Handler can still run.
		ha.removeCallbacks(ra);
	}
	

	class Back implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		private LayoutInflater inflater = null;

		public ImageAdapter(Context c) {
			mContext = c;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The count comes from bit, which is fixed in onCreate; new files show up only after a
			// restart.
			return bit.length;
		}

		public Object getItem(int position) {
			return bit[position];
		}

		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				// Inflates only when no recycled view is passed in; otherwise convertView is
				// reused.
				vi = inflater.inflate(R.layout.unik_activity_grid_layout, null);
			}
			ImageView imageView = (ImageView) vi.findViewById(R.id.image);

			// Makes a fresh 200x310 copy on every call. The aspect ratio is not kept, and FIT_XY
			// stretches it to the cell.
			// A slot that could not be decoded shows an empty cell.
			imageView.setImageBitmap(bit[position] == null ? null : Bitmap.createScaledBitmap(
					bit[position], 200, 310, false));

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

	}

	// Restarts the activity when a new screenshot appears in the folder
	class DirectoryPoller implements Runnable {
		@SuppressWarnings("deprecation")
		public void run() {
			if (path.exists()) {
				fileNames = path.list();
				currentCount = fileNames.length;
				// previousCount only rises, so files deleted and then re-added up to the old high
				// trigger no restart.
				if (currentCount > previousCount) {
					previousCount = fileNames.length;
					Handler handler = new Handler();
					handler.postDelayed(new ActivityRestarter(), 1000);

				}
			} else {
				// A missing folder resets the baseline, so the first file created later counts as
				// new.
				previousCount = 0;
			}
			ha.postDelayed(this, 500);
		}

		class ActivityRestarter implements Runnable {
			public void run() {
				try {
					Intent intent = new Intent(getApplicationContext(),
							UNIK_ScreenshotGrid.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Starts a new grid and then finishes this one, so only the refreshed grid is
					// left.
					startActivity(intent);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	class GridViewClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			Intent i = new Intent(UNIK_ScreenshotGrid.this,
					UNIK_Screenshots.class);
			// "pos" is the grid position, counted from the newest file, not the index in
			// path.list().
			i.putExtra("pos", position);
			startActivity(i);
			// The grid closes when the viewer opens.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The ad is shown after finishing, and only if it has loaded.
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}
}
