/*
 * Builds a settings screen that reads saved screenshot options, shows them on toggles and radio
 * buttons, and writes each change back as soon as it is clicked. All five preference fields get
 * the activity's default SharedPreferences, so the keys "noti", "show", "color", "rotate" and
 * "flip" share one store. Color, rotation and flip are saved as integer codes, with 0 meaning
 * none, and each click listener checks its own button and unchecks the rest of its group by hand.
 * The notification toggle also posts or cancels a notification when UNIK_SSService is running. An
 * interstitial ad is requested in onCreate and shown on back press if it has loaded by then.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class UNIK_Settings extends Activity {
	/**
	 * All five preference fields are assigned the same default preferences, so each is the same
	 * store under a different name and could read any key.
	 */
	SharedPreferences notipref;
	SharedPreferences showpref;
	SharedPreferences rotatepref;
	SharedPreferences flippref;
	SharedPreferences colorpref;
	/**
	 * Shared editor used by the notification-off branch and by ShowToggle; the other listeners
	 * create a local editor instead.
	 */
	SharedPreferences.Editor ed;
	/**
	 * cr, fl and rt hold the codes read in onCreate only; the click listeners write preferences
	 * directly and never update these fields.
	 */
	int cr=0;
	int fl=0;
	Boolean nb=true;
	Boolean shb=true;
	int rt=0;
	ToggleButton showtoggle;
	ToggleButton notitoggle;
	TextView app_name;
	TextView gen;
	TextView noti;
	TextView showscr;
	TextView pathscr;
	TextView path;
	TextView scr;
	TextView swcolors;
	TextView rotate;
	TextView flip;
	RadioButton red;
	RadioButton green;
	RadioButton blue;
	RadioButton negative;
	RadioButton none;
	RadioButton mninty;
	RadioButton ninty;
	RadioButton one80;
	RadioButton noner;
	RadioButton vflip;
	RadioButton hflip;
	RadioButton nonef;
	Typeface ttf;
	ImageButton bck;
	Notification notification;
	/**
	 * The same id is used to post and to cancel, so cancel removes the notification this screen
	 * posted.
	 */
	private static final int NOTIFICATION_ID = 1;
	InterstitialAd entryInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unik_activity_settings);
		
		// The ad request starts at creation so that it has time to load before onBackPressed
		// checks isLoaded.
		entryInterstitialAd = new InterstitialAd(this);
	    entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
	    AdRequest adRequest = new AdRequest.Builder().build();
	    entryInterstitialAd.loadAd(adRequest);
		notitoggle=(ToggleButton)findViewById(R.id.notitoggle);
		showtoggle=(ToggleButton)findViewById(R.id.showtoggle);
		app_name=(TextView)findViewById(R.id.app_name);
		gen=(TextView)findViewById(R.id.gen);
		noti=(TextView)findViewById(R.id.noti);
		showscr=(TextView)findViewById(R.id.showscr);
		pathscr=(TextView)findViewById(R.id.pathscr);
		path=(TextView)findViewById(R.id.path);
		scr=(TextView)findViewById(R.id.scr);
		swcolors=(TextView)findViewById(R.id.swcolors);
		rotate=(TextView)findViewById(R.id.rotate);
		flip=(TextView)findViewById(R.id.flip);
		red=(RadioButton)findViewById(R.id.red);
		green=(RadioButton)findViewById(R.id.green);
		blue=(RadioButton)findViewById(R.id.blue);
		negative=(RadioButton)findViewById(R.id.negative);
		none=(RadioButton)findViewById(R.id.none);
		mninty=(RadioButton)findViewById(R.id.mninty);
		ninty=(RadioButton)findViewById(R.id.ninty);
		one80=(RadioButton)findViewById(R.id.one80);
		noner=(RadioButton)findViewById(R.id.noner);
		vflip=(RadioButton)findViewById(R.id.vflip);
		hflip=(RadioButton)findViewById(R.id.hflip);
		nonef=(RadioButton)findViewById(R.id.nonef);
		bck=(ImageButton)findViewById(R.id.bck);
		
		// The path is built only to be displayed; nothing on this screen reads or writes that
		// directory.
		File dir=new File(Environment.getExternalStorageDirectory(),"Pictures/Screenshots");
		path.setText(dir.getAbsolutePath());
		
		NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    // Built once with the app icon, app name and creation time, then reused each time the
	    // toggle is switched on.
	    notification=new Notification(R.drawable.ic_launcher, getResources().getString(R.string.app_name), System.currentTimeMillis());
		
		notipref=PreferenceManager.getDefaultSharedPreferences(this);
		// Missing keys default to true, so on a fresh install both toggles start checked.
		nb=notipref.getBoolean("noti", true);
		if(nb){
			notitoggle.setChecked(true);
		}
		else{
			notitoggle.setChecked(false);
		}
		
		showpref=PreferenceManager.getDefaultSharedPreferences(this);
		shb=showpref.getBoolean("show", true);
		if(shb){
			showtoggle.setChecked(true);
		}
		else{
			showtoggle.setChecked(false);
		}
		
		colorpref=PreferenceManager.getDefaultSharedPreferences(this);
		// A stored code outside 0 to 4 matches no branch, which leaves the color buttons in
		// whatever state the layout gives them.
		cr=colorpref.getInt("color",0);
		if(cr==0){
			none.setChecked(true);
			red.setChecked(false);
			green.setChecked(false);
			blue.setChecked(false);
			negative.setChecked(false);
		}
		else if(cr==1){
			none.setChecked(false);
			red.setChecked(true);
			green.setChecked(false);
			blue.setChecked(false);
			negative.setChecked(false);
		}
		else if(cr==2){
			none.setChecked(false);
			red.setChecked(false);
			green.setChecked(true);
			blue.setChecked(false);
			negative.setChecked(false);
		}
		else if(cr==3){
			none.setChecked(false);
			red.setChecked(false);
			green.setChecked(false);
			blue.setChecked(true);
			negative.setChecked(false);
		}
		else if(cr==4){
			none.setChecked(false);
			red.setChecked(false);
			green.setChecked(false);
			blue.setChecked(false);
			negative.setChecked(true);
		}
		
		rotatepref=PreferenceManager.getDefaultSharedPreferences(this);
		// Rotation codes run 0 to 3: 0 selects noner, 1 mninty, 2 ninty and 3 one80.
		rt=rotatepref.getInt("rotate",0);
		if(rt==0){
			noner.setChecked(true);
			mninty.setChecked(false);
			ninty.setChecked(false);
			one80.setChecked(false);
		}
		else if(rt==1){
			noner.setChecked(false);
			mninty.setChecked(true);
			ninty.setChecked(false);
			one80.setChecked(false);
		}
		else if(rt==2){
			noner.setChecked(false);
			mninty.setChecked(false);
			ninty.setChecked(true);
			one80.setChecked(false);
		}
		else if(rt==3){
			noner.setChecked(false);
			mninty.setChecked(false);
			ninty.setChecked(false);
			one80.setChecked(true);
		}
		
		flippref=PreferenceManager.getDefaultSharedPreferences(this);
		// Flip codes run 0 to 2: 0 selects nonef, 1 vflip and 2 hflip.
		fl=flippref.getInt("flip",0);
		if(fl==0){
			nonef.setChecked(true);
			vflip.setChecked(false);
			hflip.setChecked(false);
		}
		else if(fl==1){
			nonef.setChecked(false);
			vflip.setChecked(true);
			hflip.setChecked(false);
		}
		else if(fl==2){
			nonef.setChecked(false);
			vflip.setChecked(false);
			hflip.setChecked(true);
		}
		
		bck.setOnClickListener(new Back());
		// A ToggleButton has already switched its checked state when onClick runs, so isChecked
		// gives the new value. The preference is saved whether or not the service is running.
		notitoggle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(notitoggle.isChecked()){
					// Posting or cancelling happens only while the service runs. If it is stopped,
					// only the "noti" preference changes.
					if(isMyServiceRunning(UNIK_SSService.class)){
					mgr.notify(NOTIFICATION_ID, notification);
					}
					// This local editor hides the field ed, while the else branch assigns the
					// field; both commit to the same store.
					SharedPreferences.Editor ed=notipref.edit();
					ed.putBoolean("noti", true);
					ed.commit();
				}
				else{
					if(isMyServiceRunning(UNIK_SSService.class)){
					mgr.cancel(NOTIFICATION_ID);
					}
					ed=notipref.edit();
					ed.putBoolean("noti", false);
					ed.commit();
				}
			}
		});
		
		showtoggle.setOnClickListener(new ShowToggle());
		none.setOnClickListener(new None());
		red.setOnClickListener(new Red());
		green.setOnClickListener(new Green());
		blue.setOnClickListener(new Blue());
		negative.setOnClickListener(new Negative());
		noner.setOnClickListener(new Noner());
		// Like the color listeners, each rotation listener sets all four buttons itself rather
		// than relying on any grouping, then commits the matching code, here 1.
		mninty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noner.setChecked(false);
				mninty.setChecked(true);
				ninty.setChecked(false);
				one80.setChecked(false);
				SharedPreferences.Editor ed=rotatepref.edit();
				ed.putInt("rotate", 1);
				ed.commit();
			}
		});
		ninty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noner.setChecked(false);
				mninty.setChecked(false);
				ninty.setChecked(true);
				one80.setChecked(false);
				SharedPreferences.Editor ed=rotatepref.edit();
				ed.putInt("rotate", 2);
				ed.commit();
			}
		});
		one80.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noner.setChecked(false);
				mninty.setChecked(false);
				ninty.setChecked(false);
				one80.setChecked(true);
				SharedPreferences.Editor ed=rotatepref.edit();
				ed.putInt("rotate", 3);
				ed.commit();
			}
		});
		
		// The flip listeners follow the same pattern with three buttons and codes 0, 1 and 2.
		nonef.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nonef.setChecked(true);
				vflip.setChecked(false);
				hflip.setChecked(false);
				SharedPreferences.Editor ed=flippref.edit();
				ed.putInt("flip", 0);
				ed.commit();
			}
		});
		
		vflip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nonef.setChecked(false);
				vflip.setChecked(true);
				hflip.setChecked(false);
				SharedPreferences.Editor ed=flippref.edit();
				ed.putInt("flip", 1);
				ed.commit();
			}
		});
		
		hflip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nonef.setChecked(false);
				vflip.setChecked(false);
				hflip.setChecked(true);
				SharedPreferences.Editor ed=flippref.edit();
				ed.putInt("flip", 2);
				ed.commit();
			}
		});

	}
	
	/**
	 * Color code 0. Each color listener checks only its own button and commits its code with
	 * commit(), which writes synchronously.
	 */
	class None implements OnClickListener{

		@Override
		public void onClick(View v) {
			none.setChecked(true);
			red.setChecked(false);
			green.setChecked(false);
			blue.setChecked(false);
			negative.setChecked(false);
			SharedPreferences.Editor ed=colorpref.edit();
			ed.putInt("color", 0);
			ed.commit();
		}
		
	}
	
	/**
	 * Color code 1.
	 */
	class Red implements OnClickListener{

		@Override
		public void onClick(View v) {
			none.setChecked(false);
			red.setChecked(true);
			green.setChecked(false);
			blue.setChecked(false);
			negative.setChecked(false);
			SharedPreferences.Editor ed=colorpref.edit();
			ed.putInt("color", 1);
			ed.commit();
		}
		
	}
	
	/**
	 * Color code 2.
	 */
	class Green implements OnClickListener{

		@Override
		public void onClick(View v) {
			none.setChecked(false);
			red.setChecked(false);
			green.setChecked(true);
			blue.setChecked(false);
			negative.setChecked(false);
			SharedPreferences.Editor ed=colorpref.edit();
			ed.putInt("color", 2);
			ed.commit();
		}
		
	}
	
	/**
	 * Color code 3.
	 */
	class Blue implements OnClickListener{

		@Override
		public void onClick(View v) {
			none.setChecked(false);
			red.setChecked(false);
			green.setChecked(false);
			blue.setChecked(true);
			negative.setChecked(false);
			SharedPreferences.Editor ed=colorpref.edit();
			ed.putInt("color", 3);
			ed.commit();
		}
		
	}
	
	/**
	 * Color code 4, the highest value onCreate recognizes.
	 */
	class Negative implements OnClickListener{

		@Override
		public void onClick(View v) {
			none.setChecked(false);
			red.setChecked(false);
			green.setChecked(false);
			blue.setChecked(false);
			negative.setChecked(true);
			SharedPreferences.Editor ed=colorpref.edit();
			ed.putInt("color", 4);
			ed.commit();
		}
		
	}
	
	/**
	 * Rotation code 0, the same value used as the default when "rotate" is absent.
	 */
	class Noner implements OnClickListener{

		@Override
		public void onClick(View v) {
			noner.setChecked(true);
			mninty.setChecked(false);
			ninty.setChecked(false);
			one80.setChecked(false);
			SharedPreferences.Editor ed=rotatepref.edit();
			ed.putInt("rotate", 0);
			ed.commit();
		}
		
	}
	
	
	/**
	 * Copies the toggle's new checked state into "show". Unlike the notification toggle, it posts
	 * and cancels nothing.
	 */
	class ShowToggle implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(showtoggle.isChecked()){
				ed=showpref.edit();
				ed.putBoolean("show", true);
				ed.commit();
			}
			else{
				ed=showpref.edit();
				ed.putBoolean("show", false);
				ed.commit();
			}
		}
		
	}
	
	/**
	 * Finishes the activity directly, so leaving through this button never reaches the ad check in
	 * onBackPressed.
	 */
	class Back implements OnClickListener{

		@Override
		public void onClick(View v) {
			UNIK_Settings.this.finish();
		}
		
	}
	
	/**
	 * Compares the fully qualified name of serviceClass with the class name of each running
	 * service. Integer.MAX_VALUE requests as many entries as the system will return, and the
	 * method returns false when none match.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public void onBackPressed() {
	  // The superclass call finishes the activity first, and then the ad is shown if it loaded;
	  // otherwise nothing further happens.
	  super.onBackPressed();

	  if (entryInterstitialAd.isLoaded()) {
	      entryInterstitialAd.show();
	    }
	}

}
