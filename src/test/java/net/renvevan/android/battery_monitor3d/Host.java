/*
 * Test-side driver shared by every test class. It builds the main screen, feeds battery readings,
 * runs the service starts the app queues, and writes log rows and device sounds through content
 * providers. One Host keeps a single EventModule controller across calls, so every start after the
 * first reaches the same instance until StopService. Work that the app hands to threads is awaited
 * with Settle, using a thread snapshot taken before the triggering action.
 */
package net.renvevan.android.battery_monitor3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import net.renvevan.android.libs.DateTime;

import media.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part under Robolectric: it runs the services that the app asks to start, as Android
 * would, and lets their worker threads and the main looper settle.
 */
final class Host {
	private final Application app;
	/**
	 * Null until the first start is run, and again after StopService; RunServices creates it
	 * lazily.
	 */
	private ServiceController<EventModule> service;

	Host(Application i_app) { app = i_app; }

	/** Opens the main screen as the launcher does, and runs the service that it asks for. */
	ActivityController<LogPanel> Main() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<LogPanel> c = Robolectric.buildActivity(LogPanel.class, launcher).setup().visible();
		// The screen asks for the service when it is created, so that start is run before
		// returning.
		RunServices();
		return c;
	}

	/** Runs every recorded start of EventModule on one service instance, then settles. */
	EventModule RunServices() {
		Intent i;
		// Drains every queued start, including any queued while a previous start was being
		// handled.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// A snapshot is taken per start, so Settle waits only for the threads that this start
			// created.
			Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
			if (service == null) service = Robolectric.buildService(EventModule.class, i).create();
			// Every start is delivered with flags 0 and start id 1.
			service.withIntent(i).startCommand(0, 1);
			Settle(before);
		}
		// Returns null when no start was ever run.
		return service == null ? null : service.get();
	}

	/** Ends the service as Android does when it is stopped. */
	void StopService() {
		if (service != null) service.destroy();
		// Clearing the controller makes the next start create a fresh instance.
		service = null;
	}

	/** Idles the main looper until the threads started since {@code before} have ended. */
	static void Settle(Set<Thread> before) {
		// Runs at most 2000 rounds of 5 ms, about ten seconds, and then stops waiting. Daemon
		// threads and threads that existed before the snapshot are ignored.
		for (int n = 0; n < 2000; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.isAlive() && !t.isDaemon()) busy = true;
			if (!busy) break;
			try { Thread.sleep(5); } catch (InterruptedException e) { break; }
		}
		// A last idle runs whatever the finished threads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Set<Thread> Threads() { return new HashSet<>(Thread.getAllStackTraces().keySet()); }

	/** A battery reading as the system broadcasts it: level of 100, temperature in tenths. */
	static Intent Battery(int level, int temp, int status, int plugged) {
		// Scale 100 makes the level a percentage. Health is always good and technology Li-ion,
		// which the screens show as Good and Li-ion.
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
			.putExtra(BatteryManager.EXTRA_LEVEL, level)
			.putExtra(BatteryManager.EXTRA_SCALE, 100)
			.putExtra(BatteryManager.EXTRA_TEMPERATURE, temp)
			.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
			.putExtra(BatteryManager.EXTRA_STATUS, status)
			.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
			.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
	}

	/** Sends a sticky battery broadcast and runs what it starts. */
	EventModule Play(Intent battery) {
		// Being sticky, the intent also stays available to receivers registered later for the same
		// action.
		app.sendStickyBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		return RunServices();
	}

	/** A reading logged i_minutes ago, written through the app's provider. */
	static void Row(Context c, int i_minutes, int i_level, int i_temp) {
		// Minutes times 60000 is computed in long milliseconds, and m_date holds the same instant
		// as SQL date text.
		long t = DateTime.GetTime() - i_minutes * 60000L;
		ContentValues cv = new ContentValues();
		cv.put("m_date", DateTime.GetSQLDate(t));
		cv.put("m_time", t);
		cv.put("m_levl", i_level);
		cv.put("m_temp", i_temp);
		cv.put("m_stat", BatteryManager.BATTERY_STATUS_DISCHARGING);
		cv.put("m_plug", BatteryManager.BATTERY_PLUGGED_USB);
		cv.put("m_hlth", BatteryManager.BATTERY_HEALTH_GOOD);
		cv.put("m_scle", 100);
		cv.put("m_tech", "Li-ion");
		// Rows are inserted at the provider's base uri, the same path the tests delete through.
		c.getContentResolver().insert(Uri.parse("content://" + c.getString(R.string.app_authority) + "/"), cv);
	}

	/** Registers the stand-in for the phone's media provider (stubs/), as the phone has one. */
	static void Media() { Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media"); }

	/** A sound of the device: a looping ringtone or a notification sound, on either volume. */
	static Uri Sound(Context c, boolean external, String title, boolean ringtone) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		// Exactly one of the two flags is set.
		cv.put("is_notification", ringtone ? 0 : 1);
		cv.put("is_ringtone", ringtone ? 1 : 0);
		// Returns the inserted row's uri; its id is what Config stores, negated for external
		// sounds.
		return c.getContentResolver().insert(Uri.parse("content://media/" + (external ? "external" : "internal") + "/audio/media"), cv);
	}
}
