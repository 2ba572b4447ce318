/*
 * Plays the Android host for the tests. start registers the alarm sound with ShadowMediaPlayer,
 * opens the launcher activity through open, then builds MyService from the intent that activity
 * started and gives it one start command. Every controller that open builds is kept in a static
 * list. stop pauses, stops and destroys those controllers in opening order, destroys the service
 * and clears MyService's static state, so each start needs a matching stop or screens and saved
 * timers leak into the next test.
 */
package com.melverio.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talbero.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part, as Android would: starts the launcher activity named in the manifest and
 * the service it asks for, and destroys them at the end.
 */
class Host {
	/**
	 * Filled by open and emptied by stop; a test may remove a controller itself to destroy that
	 * screen early.
	 */
	static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	static ServiceController<MyService> service;

	static TimerActivity start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The host has no media decoder: it is told that the alarm sound exists.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Uri.parse("android.resource://com.talbero/" + R.raw.braincandy)),
				new ShadowMediaPlayer.MediaInfo(600, 0));
		TimerActivity activity = (TimerActivity) open(
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Takes the intent the launcher activity itself sent, so the service starts as the app
		// asked.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
		return activity;
	}

	/** Builds and shows the activity that the intent names. */
	static Activity open(Intent intent) throws Exception {
		// The intent must name an explicit component; its class name picks the activity type.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		activities.add(controller);
		return controller.setup().get();
	}

	static void stop() {
		for (ActivityController<? extends Activity> controller : activities) {
			controller.pause().stop().destroy();
		}
		activities.clear();
		if (service != null) {
			service.destroy();
			service = null;
		}
		MyService.reset();
		MyService.leftAtSave.clear();
		MyService.savedAt.clear();
	}
}
