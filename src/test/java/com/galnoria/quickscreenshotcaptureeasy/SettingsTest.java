/*
 * Robolectric tests for UNIK_Settings: the radio groups for colour, rotation and flip must mirror
 * the integer stored under color, rotate and flip, and the two toggles must mirror the booleans
 * noti and show. Each group array is indexed by its stored code, so assertOnlyChecked can demand
 * that only the button at that index is checked.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The index is the stored code: 0 (none) to 4 (negative) for colour, 0 to 3 for rotation and 0
	 * to 2 for flip.
	 */
	static final int[] COLORS = { R.id.none, R.id.red, R.id.green, R.id.blue, R.id.negative };
	static final int[] ROTATIONS = { R.id.noner, R.id.mninty, R.id.ninty, R.id.one80 };
	static final int[] FLIPS = { R.id.nonef, R.id.vflip, R.id.hflip };
	SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	Activity open() {
		return Robolectric.buildActivity(UNIK_Settings.class).setup().get();
	}

	static void assertOnlyChecked(Activity settings, int[] group, int code) {
		for (int i = 0; i < group.length; i++)
			assertEquals("button " + i + " for code " + code, i == code,
					((CompoundButton) settings.findViewById(group[i])).isChecked());
	}

	@Test
	public void showsTheFolderAndDefaults() {
		Activity settings = open();
		// The path label shows the absolute path of Pictures/Screenshots under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots")
				.getAbsolutePath(), ((TextView) settings.findViewById(R.id.path)).getText());
		// With nothing stored, both toggles start on and every group sits at code 0.
		assertTrue(((CompoundButton) settings.findViewById(R.id.notitoggle)).isChecked());
		assertTrue(((CompoundButton) settings.findViewById(R.id.showtoggle)).isChecked());
		assertOnlyChecked(settings, COLORS, 0);
		assertOnlyChecked(settings, ROTATIONS, 0);
		assertOnlyChecked(settings, FLIPS, 0);
		settings.findViewById(R.id.bck).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void eachStoredCodeRestoresItsButton() {
		for (int code = 1; code < COLORS.length; code++) {
			// code runs from 1 to 4, giving rotations 1, 2, 3, 0 and flips 1, 2, 0, 1, so each
			// rotation and flip code is restored at least once.
			prefs.edit().putInt("color", code).putInt("rotate", code % ROTATIONS.length)
					.putInt("flip", code % FLIPS.length).putBoolean("noti", false)
					.putBoolean("show", false).commit();
			Activity settings = open();
			assertOnlyChecked(settings, COLORS, code);
			assertOnlyChecked(settings, ROTATIONS, code % ROTATIONS.length);
			assertOnlyChecked(settings, FLIPS, code % FLIPS.length);
			assertFalse(((CompoundButton) settings.findViewById(R.id.notitoggle)).isChecked());
			assertFalse(((CompoundButton) settings.findViewById(R.id.showtoggle)).isChecked());
		}
	}

	@Test
	public void eachClickStoresItsCode() {
		Activity settings = open();
		String[] keys = { "color", "rotate", "flip" };
		int[][] groups = { COLORS, ROTATIONS, FLIPS };
		for (int g = 0; g < 3; g++) {
			// Clicks run from the last code down, so each click moves the check away from the
			// previous one and ends on 0; the default of -1 fails the check if nothing was stored.
			for (int code = groups[g].length - 1; code >= 0; code--) {
				settings.findViewById(groups[g][code]).performClick();
				assertEquals(keys[g], code, prefs.getInt(keys[g], -1));
				assertOnlyChecked(settings, groups[g], code);
			}
		}
		// The show toggle writes show on each click, turning it off and then on again.
		settings.findViewById(R.id.showtoggle).performClick();
		assertFalse(prefs.getBoolean("show", true));
		settings.findViewById(R.id.showtoggle).performClick();
		assertTrue(prefs.getBoolean("show", false));
	}

	@Test
	public void notificationToggleFollowsTheRunningService() {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Activity settings = open();
		settings.findViewById(R.id.notitoggle).performClick();
		// Two clicks leave noti on, and with no running service nothing is posted.
		settings.findViewById(R.id.notitoggle).performClick();
		assertTrue(prefs.getBoolean("noti", false));
		assertEquals("no service, no notification", 0, shadowOf(notifications).size());

		MainActivityTest.serviceRunning(settings);
		// With the service reported running, turning noti back on posts notification id 1, and
		// turning it off cancels it.
		settings.findViewById(R.id.notitoggle).performClick();
		assertFalse(prefs.getBoolean("noti", true));
		settings.findViewById(R.id.notitoggle).performClick();
		assertNotNull(shadowOf(notifications).getNotification(1));
		settings.findViewById(R.id.notitoggle).performClick();
		assertNull(shadowOf(notifications).getNotification(1));
	}
}
