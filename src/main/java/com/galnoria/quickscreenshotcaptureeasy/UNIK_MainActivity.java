/*
 * Home screen with five buttons: one starts or stops the screenshot service, and the others open
 * the settings, the screenshot grid, a link page or the store listing. On first launch it
 * broadcasts one launcher-shortcut request and records this in the default preferences, so later
 * launches skip it. The toggle's image and the status notification follow whether the service is
 * really running, found by scanning the running services, not from a stored flag. An interstitial
 * ad is loaded once in onCreate and shown after some button actions if it has finished loading.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class UNIK_MainActivity extends Activity {
	/**
	 * Mirrors the "isAppInstalled" preference; it becomes true once the shortcut request has been
	 * sent.
	 */
	boolean isAppInstalled = false;
	ImageButton ssservice, settings, screenshots, more, rate;
	Typeface ttf;
	TextView msg,ins;
	SharedPreferences notipref;
	SharedPreferences appPreferences;
	/**
	 * Last value read from the "noti" preference; it decides whether starting the service also
	 * posts the notification.
	 */
	Boolean nb = true;
	private static final int NOTIFICATION_ID = 1;
	Notification notification;
	InterstitialAd entryInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unik_activity_main);
		
		entryInterstitialAd = new InterstitialAd(UNIK_MainActivity.this);
	    entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));

	    // Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    
	    // Begin loading your interstitial.
	    entryInterstitialAd.loadAd(adRequest);
	    
		ssservice = (ImageButton) findViewById(R.id.ssservice);
		settings = (ImageButton) findViewById(R.id.settings);
		screenshots = (ImageButton) findViewById(R.id.screenshots);
		more = (ImageButton) findViewById(R.id.more);
		rate = (ImageButton) findViewById(R.id.rate);
		appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		isAppInstalled = appPreferences.getBoolean("isAppInstalled", false);
		// The flag is written with commit() right after the broadcast, so the shortcut request
		// goes out only on the first launch.
		if (!isAppInstalled) {
			createShortCut();
			SharedPreferences.Editor edit = appPreferences.edit();
			edit.putBoolean("isAppInstalled", true);
			edit.commit();
		}
		final NotificationManager mgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Built once and reused for every notify call under NOTIFICATION_ID, so the one
		// notification is replaced rather than stacked.
		notification = new Notification(R.drawable.ic_launcher, getResources()
				.getString(R.string.app_name), System.currentTimeMillis());
		notipref = PreferenceManager.getDefaultSharedPreferences(this);
		// The first image comes from the real service state, so reopening this screen while the
		// service runs shows the pressed image.
		if (isMyServiceRunning(UNIK_SSService.class)) {
			ssservice.setBackgroundResource(R.drawable.start_capture_press);
		} else {
			ssservice.setBackgroundResource(R.drawable.start_capture_unpress);
		}
		ssservice.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Read on every click, so a change made in settings takes effect without
				// restarting this activity; the default is true.
				nb = notipref.getBoolean("noti", true);
				if (isMyServiceRunning(UNIK_SSService.class)) {
					ssservice.setBackgroundResource(R.drawable.start_capture_unpress);
					stopService(new Intent(UNIK_MainActivity.this,
							UNIK_SSService.class));
					// Cancelled on stop whatever "noti" holds now, since it may have been posted
					// under an earlier setting.
					mgr.cancel(NOTIFICATION_ID);
				} else {
					ssservice.setBackgroundResource(R.drawable.start_capture_press);
					startService(new Intent(getApplicationContext(),
							UNIK_SSService.class));
					if (nb) {
						mgr.notify(NOTIFICATION_ID, notification);
					}
					// Only the start branch shows the ad; stopping does not.
					if (entryInterstitialAd.isLoaded()) {
					    entryInterstitialAd.show();
					  }
				}

			}
		});

		settings.setOnClickListener(new Setting());
		screenshots.setOnClickListener(new ScreenShots());
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getResources().getString(R.string.more)));
				startActivity(browserIntent);
				if (entryInterstitialAd.isLoaded()) {
				    entryInterstitialAd.show();
				  }
			}
		});
		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Builds a market: link from this app's own package name as returned by
				// getPackageName().
				final Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(goToMarket);
				if (entryInterstitialAd.isLoaded()) {
				    entryInterstitialAd.show();
				  }
			}
		});
	}

	/**
	 * Matches by fully qualified class name against every service the ActivityManager reports;
	 * Integer.MAX_VALUE puts no cap on the list.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void createShortCut() {
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// With "duplicate" set to false, the launcher is asked not to add a second shortcut of the
		// same name.
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// The shortcut's launch intent opens this activity.
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				getApplicationContext(), UNIK_MainActivity.class));
		sendBroadcast(shortcutintent);
	}

	class Setting implements View.OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(getApplicationContext(),
					UNIK_Settings.class));
		}
	}

	class ScreenShots implements View.OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(getApplicationContext(),
					UNIK_ScreenshotGrid.class));
			if (entryInterstitialAd.isLoaded()) {
			    entryInterstitialAd.show();
			  }
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
