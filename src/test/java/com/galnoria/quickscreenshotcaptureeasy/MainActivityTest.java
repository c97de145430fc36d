/*
 * Robolectric tests that click UNIK_MainActivity's buttons and check what follows: broadcasts,
 * started and stopped services, the capture button's background image, notification id 1, started
 * activities and default shared preferences. launch builds and fully sets up a fresh activity on
 * each call. serviceRunning makes the ActivityManager shadow report UNIK_SSService as running,
 * which the stop path here and SettingsTest rely on.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	Activity launch() {
		return Robolectric.buildActivity(UNIK_MainActivity.class).setup().get();
	}

	/** Tells which of the two capture images the button shows. */
	static boolean shows(View button, int drawable) {
		// Compares pixels with sameAs, so the check does not depend on which drawable object the
		// button holds; either cast fails if its drawable is not a BitmapDrawable.
		return ((BitmapDrawable) button.getBackground()).getBitmap().sameAs(
				((BitmapDrawable) button.getContext().getDrawable(drawable)).getBitmap());
	}

	static void serviceRunning(Context context) {
		// Only the service list the shadow reports changes; nothing actually starts the service.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context, UNIK_SSService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	@Test
	public void firstLaunchAddsTheShortcutOnce() {
		launch();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// A single broadcast on first launch: the launcher's install-shortcut intent, with the
		// name, the icon and the intent that reopens the main activity.
		assertEquals(1, sent.size());
		Intent shortcut = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name),
				shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(UNIK_MainActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
				.getBoolean("isAppInstalled", false));

		// The second launch shares the stored isAppInstalled flag, so the broadcast count must
		// stay at one.
		launch();
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void captureButtonStartsAndStopsTheServiceWithItsNotification() {
		Activity main = launch();
		View capture = main.findViewById(R.id.ssservice);
		assertTrue(shows(capture, R.drawable.start_capture_unpress));

		capture.performClick();
		assertEquals(UNIK_SSService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(shows(capture, R.drawable.start_capture_press));
		// With noti never set, starting the service also posts notification id 1.
		assertNotNull(shadowOf(notifications).getNotification(1));

		// The second click is expected to stop the service only once the ActivityManager reports
		// it running.
		serviceRunning(main);
		capture.performClick();
		assertEquals(UNIK_SSService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shows(capture, R.drawable.start_capture_unpress));
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void captureWithNotificationsOffPostsNone() {
		// commit writes synchronously, so the activity launched on the next line already reads
		// noti as false.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("noti", false).commit();
		launch().findViewById(R.id.ssservice).performClick();
		assertNotNull(shadowOf(app).getNextStartedService());
		// The service still starts; only its notification is left out.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void buttonsOpenTheirScreensAndLinks() {
		Activity main = launch();
		int[] buttons = { R.id.settings, R.id.screenshots, R.id.more, R.id.rate };
		String[] opened = new String[4];
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent from buttons[i].
			Intent next = shadowOf(main).getNextStartedActivity();
			opened[i] = next.getComponent() != null ? next.getComponent().getClassName()
					: next.getAction() + " " + next.getData();
		}
		assertEquals(UNIK_Settings.class.getName(), opened[0]);
		assertEquals(UNIK_ScreenshotGrid.class.getName(), opened[1]);
		assertEquals(Intent.ACTION_VIEW + " " + main.getString(R.string.more), opened[2]);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + main.getPackageName(),
				opened[3]);
	}
}
