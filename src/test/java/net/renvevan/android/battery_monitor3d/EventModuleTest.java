/*
 * Checks the battery service end to end. Readings reach it as sticky battery broadcasts through
 * Host.Play. The tests read the results back through several channels: log rows through the app's
 * content provider, the status-bar notification and widget views through their managers' shadows,
 * and vibration and playback through their shadows. Every test starts with the service running,
 * and Host.StopService ends it. Config values set before a Play take effect on that reading. The
 * HomeScreen shadow is installed so that widget updates addressed by provider reach the ids placed
 * with Place.
 */
package net.renvevan.android.battery_monitor3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Scope;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = HomeScreen.class)
public class EventModuleTest {
	private static final int DIS = BatteryManager.BATTERY_STATUS_DISCHARGING;
	private Application app;
	private Host host;
	private Uri base;

	@Before public void setUp() {
		app = RuntimeEnvironment.getApplication();
		host = new Host(app);
		base = Uri.parse("content://" + app.getString(R.string.app_authority) + "/");
		// Starting and running the service here means each test begins with the service running.
		StartService();
	}

	private void StartService() {
		app.startService(new Intent(app, EventModule.class));
		host.RunServices();
	}

	/**
	 * Each level becomes one reading at 30.0 °C, discharging and unplugged, handled fully before
	 * the next is sent.
	 */
	private void Play(int... levels) {
		for (int lv : levels) host.Play(Host.Battery(lv, 300, DIS, 0));
	}

	/**
	 * The path is appended to the provider's base uri, and rows come back newest first by m_time.
	 * The result holds their m_levl values in that order.
	 */
	private int[] Levels(String path) {
		Cursor c = app.getContentResolver().query(Uri.withAppendedPath(base, path), null, null, null, "m_time desc");
		int[] r = new int[c.getCount()];
		for (int i = 0; c.moveToPosition(i); i++) r[i] = c.getInt(c.getColumnIndex("m_levl"));
		c.close();
		return r;
	}

	private void Row(int i_minutes, int i_level, int i_temp) { Host.Row(app, i_minutes, i_level, i_temp); }

	/**
	 * Returns null when nothing is posted under the service's notification id.
	 */
	private Notification Posted() {
		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(DataModule.STATUSBAR_ID);
	}

	private static String Text(View root, int id) { return ((TextView)root.findViewById(id)).getText().toString(); }

	@Test public void recordingKeepsOneRowPerLevelStepNewestFirst() {
		// Two readings at 80 give one row, and the steps to 79 and 77 add one row each, giving
		// three rows with 77, the newest, first.
		Play(80, 80, 79, 77);
		assertArrayEquals(new int[]{ 77, 79, 80 }, Levels("5"));
	}

	@Test public void powerConnectedAndDisconnectedLogTheLastReadingWithTheirStatus() {
		Play(50);
		for (String action : new String[]{ Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED }) {
			// Each power broadcast is idled on the main looper, and any service start it causes is
			// run before the log is read. The newest row must then be the 50 % reading, with
			// charging status after connecting and not-charging after disconnecting.
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			host.RunServices();
			Cursor c = app.getContentResolver().query(Uri.withAppendedPath(base, "5"), null, null, null, "m_time desc");
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getCount());
			assertEquals(50, c.getInt(c.getColumnIndex("m_levl")));
			assertEquals(action.equals(Intent.ACTION_POWER_CONNECTED) ? BatteryManager.BATTERY_STATUS_CHARGING
				: BatteryManager.BATTERY_STATUS_NOT_CHARGING, c.getInt(c.getColumnIndex("m_stat")));
			c.close();
		}
	}

	@Test public void rowsOlderThanTheLogDaysArePrunedOnTheNextWrite() {
		// Rows four days and two days old. With the default three log days, the write of 80 drops
		// only the four-day row, leaving 80 and 85.
		Row(4 * 24 * 60, 90, 300);
		Row(2 * 24 * 60, 85, 300);
		Play(80);
		assertArrayEquals(new int[]{ 80, 85 }, Levels("5"));
		// One log day makes the two-day row too old, so the write of 79 removes the 85 row.
		new Config(app).Logday(1);
		Play(79);
		assertArrayEquals(new int[]{ 79, 80 }, Levels("5"));
	}

	@Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void estimateReachesTheStatusBarAndTheWidgets() {
		// The widget is placed before the readings so the service's widget update has a widget to
		// fill.
		int wid = Place(EventModule.WidgetEvents.class);
		Row(20, 50, 300);
		Row(10, 45, 300);
		Play(40);
		// 0.5 % a minute down from 40 %: 80 minutes left
		assertTrue(new Config(app).Get().getFloat(Config.STATUS_ESTI_GRAD, 0) < 0);
		View bar = Posted().contentView.apply(app, new FrameLayout(app));
		assertEquals("Remaining: 1h20min", Text(bar, R.id.sbid_esti));
		// laid out as a collapsed notification: 320dp wide, at most 64dp high, every text whole
		float dp = app.getResources().getDisplayMetrics().density;
		bar.measure(View.MeasureSpec.makeMeasureSpec((int)(320 * dp), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
		assertTrue(bar.getHeight() + " px high", bar.getHeight() <= 64 * dp);
		// Each text must fit on one line, its drawn width must fit the view's width, and its right
		// edge, mapped into the bar's coordinates, must stay inside the bar.
		for (int id : new int[]{ R.id.sbid_time, R.id.sbid_temp, R.id.sbid_cond, R.id.sbid_stat, R.id.sbid_esti }) {
			TextView t = bar.findViewById(id);
			Rect r = new Rect(0, 0, t.getWidth(), t.getHeight());
			((ViewGroup)bar).offsetDescendantRectToMyCoords(t, r);
			assertTrue(t.getText() + " at " + r, t.getLineCount() == 1 && t.getPaint().measureText(t.getText().toString()) <= t.getWidth() && r.right <= bar.getWidth());
		}
		// The widget splits the same 80 minutes into hour 1 and minute 20.
		View w = Widget(wid);
		assertEquals("1", Text(w, R.id.vid_widget_hour));
		assertEquals("20", Text(w, R.id.vid_widget_minute));

		// charging: 0.5 % a minute up from 50 %, 100 minutes to full
		app.getContentResolver().delete(base, null, null);
		Row(20, 40, 300);
		Row(10, 45, 300);
		host.Play(Host.Battery(50, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
		// 100 minutes is shown as 1h40min, and the widget's minute field reads 40.
		assertEquals("Remaining: 1h40min", Text(Posted().contentView.apply(app, new FrameLayout(app)), R.id.sbid_esti));
		assertEquals("40", Text(Widget(wid), R.id.vid_widget_minute));
	}

	@Test public void estimateFitsTheLatestSteadyRunAndGivesNoneWithoutOne() {
		// The log reader is built directly on a Scope, without the service, so the fit can be
		// checked number by number. QueryNum must be called again after rows are added, before
		// GetEstimate, or the new rows are not seen.
		DataModule.BatteryLog log = new DataModule.BatteryLog(new Scope(app));
		long now = DateTime.GetTime();
		log.QueryNum("5");
		assertNull("no rows", log.GetEstimate(now, false));
		Row(30, 35, 300);  // below the newest: the latest fall starts after it
		Row(20, 50, 300);
		Row(10, 45, 300);
		Row(0, 40, 300);
		log.QueryNum("5");
		// Over levels 50, 45 and 40 at 20, 10 and 0 minutes ago, the slope is -0.5 % a minute and
		// the level at now is 40, so 40 / 0.5 = 80 minutes remain.
		DataModule.BatteryLog.Estimate e = log.GetEstimate(now, false);
		assertEquals(-0.5f, e.gradient, 0.01f);
		assertEquals(40f, e.intercepts, 0.5f);
		assertEquals(80f, e.GetRest0(), 1f);
		assertNull("charging runs the other way", log.GetEstimate(now, true));
		// Two more rows are stamped now, and with path 2 only the two newest rows load, so both
		// share one instant.
		Row(0, 40, 300);
		Row(0, 40, 300);
		log.QueryNum("2");
		assertNull("one instant: zero denominator", log.GetEstimate(now, false));
	}

	@Test public void statusBarShowsTheReadingAndGoesWithTheService() {
		new Config(app).TempUnit(true);
		new Config(app).Ticker(true);
		Play(57);
		Notification n = Posted();
		// The icon id is v000 plus the level, here v000 + 57.
		assertEquals(R.drawable.v000 + 57, n.icon);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// 300 tenths is 30 °C, shown as 86 °F with Fahrenheit on.
		assertEquals(app.getString(R.string.bar_ticker2, "86", "Discharging", "°F"), n.tickerText.toString());
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Temperature: 86 °F", Text(v, R.id.sbid_temp));
		assertEquals("Health: Good", Text(v, R.id.sbid_cond));
		assertEquals("Status: Discharging", Text(v, R.id.sbid_stat));
		assertTrue(Text(v, R.id.sbid_time).startsWith("[ "));
		// Destroying the service removes its notification.
		host.StopService();
		assertNull(Posted());
	}

	@Test public void statusBarIconOffPostsNothing() {
		// With the icon setting off, the service posts nothing even after a reading.
		new Config(app).Icon(false);
		Play(57);
		assertNull(Posted());
	}

	/**
	 * The pattern is returned only while the vibrator is still on, so a finished or cancelled
	 * vibration counts as none.
	 */
	private long[] Vibrated() {
		Vibrator v = (Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE);
		return shadowOf(v).isVibrating() ? shadowOf(v).getPattern() : null;
	}

	@Test public void lowerAlarmFiresOnceOnAFallToTheLimitAfterARise() {
		Config c = new Config(app);
		c.Lower(true); c.LowerLimit(20); c.LowerVib(true);
		// 21 is still above the limit of 20, so no alarm fires yet.
		Play(22, 23, 21);
		assertNull("no fall to the limit yet", Vibrated());
		Play(20);
		assertArrayEquals(DataModule.VIBRATION_PATTERN, Vibrated());
		assertEquals(app.getString(R.string.bar_level_lower), Posted().tickerText.toString());
		// The flag is cleared when the alarm fires, and it stays cleared while the level keeps
		// falling.
		assertFalse(c.LowerFlag());
		((Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		Play(19);
		assertNull("fired once until the level rises again", Vibrated());
	}

	@Test public void alarmWithAChosenSoundPlaysIt() {
		Host.Media();
		Uri chime = Host.Sound(app, true, "Chime", false);
		List<ShadowMediaPlayer> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		Config c = new Config(app);
		// The negated id marks an external sound, the same form the settings screen stores.
		c.Lower(true); c.LowerLimit(20); c.LowerAudio(-ContentUris.parseId(chime), false);
		((AudioManager)app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		Play(22, 23, 20);
		assertEquals(1, played.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
		// The player's source is the external chime's uri, so the negated id was turned back into
		// that uri.
		assertEquals(DataSource.toDataSource(app, chime), played.get(0).getDataSource());
	}

	@Test public void upperAlarmFiresOnARiseToTheLimitAfterAFallAndSilentModeMutesIt() {
		Config c = new Config(app);
		c.Upper(true); c.UpperLimit(90); c.UpperVib(true);
		// 91 then 89 is a fall below the limit, which arms the upper alarm.
		Play(91, 89);
		((AudioManager)app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// In silent mode the rise to 90 fires the alarm without vibrating, and still uses it up.
		Play(90);
		assertNull(Vibrated());
		assertFalse("the alarm was used up silently", c.UpperFlag());
		((AudioManager)app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Another fall to 88 rearms the alarm, and 92 crosses the limit with the ringer on, so
		// this time it vibrates.
		Play(88, 92);
		assertArrayEquals(DataModule.VIBRATION_PATTERN, Vibrated());
		assertEquals(app.getString(R.string.bar_level_upper), Posted().tickerText.toString());
	}

	/**
	 * Widget ids are handed out from 1 upward, one per Place call within a test.
	 */
	private int next_widget = 1;
	private int Place(Class<?> provider) {
		int id = next_widget++;
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
		return id;
	}
	/**
	 * Returns the view last rendered for that id from the RemoteViews the app sent.
	 */
	private View Widget(int id) { return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id); }

	@Test public void widgetUpdateFillsBothWidgetsAndTheServiceEndBlanksThem() {
		// One widget of each provider is placed, and both must be filled.
		int bg = Place(EventModule.WidgetEvents.class), nobg = Place(EventModule.WidgetEventsNoBG.class);
		Play(64);
		// An explicit update broadcast to the provider is idled and its service starts are run,
		// the way a home screen asks for a refresh.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, EventModule.WidgetEvents.class));
		shadowOf(Looper.getMainLooper()).idle();
		host.RunServices();
		for (int id : new int[]{ bg, nobg }) {
			View w = Widget(id);
			assertEquals("64", Text(w, R.id.vid_widget_level));
			assertEquals("30", Text(w, R.id.vid_widget_temperature));
			assertEquals("°C", Text(w, R.id.vid_widget_temp_unit));
			// With only one reading logged there is no estimate, so the minute shows -- and the
			// hour is hidden.
			assertEquals("--", Text(w, R.id.vid_widget_minute));
			assertEquals(View.GONE, w.findViewById(R.id.vid_widget_hour).getVisibility());
			assertEquals(R.drawable.widget_2, shadowOf(((ImageView)w.findViewById(R.id.vid_widget_icon)).getDrawable()).getCreatedFromResId());
		}
		// Clicking the widget opens the main screen.
		Widget(bg).findViewById(R.id.vid_widget).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LogPanel.class.getName(), opened.getComponent().getClassName());
		// Ending the service blanks the widget: the level shows -- and the icon becomes
		// widget_none.
		host.StopService();
		assertEquals("--", Text(Widget(nobg), R.id.vid_widget_level));
		assertEquals(R.drawable.widget_none, shadowOf(((ImageView)Widget(nobg).findViewById(R.id.vid_widget_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test public void bootStartsTheServiceOnlyWithTheSetting() {
		// The service started in setUp is stopped and its start was already consumed, so any start
		// seen now comes from the boot broadcast.
		host.StopService();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		new Config(app).Autorun(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EventModule.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test public void providerPathsLimitGroupOrReturnEveryRow() {
		// Rows 3, 2 and 1 minutes old, at levels 50, 50 and 49 and temperatures 300, 310 and 310.
		Row(3, 50, 300); Row(2, 50, 310); Row(1, 49, 310);
		// Path 2 gives two rows and path 0 gives all three, newest first.
		assertArrayEquals(new int[]{ 49, 50 }, Levels("2"));
		assertArrayEquals(new int[]{ 49, 50, 50 }, Levels("0"));
		// The histgram path honours the projection's aggregate. It returns one row per temperature
		// in ascending order with its count: 300 once and 310 twice.
		Cursor h = app.getContentResolver().query(Uri.withAppendedPath(base, "histgram"), new String[]{ "m_temp", "count(m_temp)" }, null, null, null);
		assertEquals(2, h.getCount());
		h.moveToFirst();
		assertEquals(300, h.getInt(0)); assertEquals(1, h.getInt(1));
		h.moveToNext();
		assertEquals(310, h.getInt(0)); assertEquals(2, h.getInt(1));
	}
}
