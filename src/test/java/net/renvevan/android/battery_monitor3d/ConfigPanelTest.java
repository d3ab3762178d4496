/*
 * Drives the settings screen through its views and dialogs, then checks what each action stored
 * and showed, using fresh Config reads, the system-service shadows and the app's content provider.
 * Open goes through the main screen's menu, so the service that screen starts is already running.
 * It stores the resulting activity in panel, which the view helpers Tap, Checked, Caption and Bar
 * all read. Dialog and Press act on whichever dialog was shown last, so each press must follow the
 * action that raised its dialog. Clearing and exporting run on worker threads, so those tests take
 * a thread snapshot before the confirming press and settle on it afterwards.
 */
package net.renvevan.android.battery_monitor3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import net.renvevan.android.libs.gui.SeekbarItem;

@RunWith(RobolectricTestRunner.class)
public class ConfigPanelTest {
	private Application app;
	private Host host;
	private ConfigPanel panel;

	@Before public void setUp() {
		app = RuntimeEnvironment.getApplication();
		host = new Host(app);
		// The media provider is registered before any screen opens, because the alarm-sound
		// chooser lists the sounds it holds.
		Host.Media();
	}

	/** Opens the settings as the user does: the main screen's Settings menu item. */
	private ConfigPanel Open() {
		LogPanel main = host.Main().get();
		shadowOf(main).clickMenuItem(R.id.mid_setting);
		// The menu click is what records the started intent; that intent is taken from the
		// application's record and built into a real ConfigPanel.
		return panel = Robolectric.buildActivity(ConfigPanel.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/**
	 * Item ids name containers, and Find searches depth-first below the item, so each of these
	 * helpers acts on the first CheckBox, TextView or SeekBar inside it.
	 */
	private void Tap(int id) { LogPanelTest.Tap(panel.findViewById(id)); }
	private boolean Checked(int id) { return LogPanelTest.Find(panel.findViewById(id), CheckBox.class).isChecked(); }
	private String Caption(int id) { return ((TextView)LogPanelTest.Find(panel.findViewById(id), TextView.class)).getText().toString(); }
	private SeekBar Bar(int id) { return LogPanelTest.Find(panel.findViewById(id), SeekBar.class); }
	/**
	 * This is the last dialog shown, and it stays the answer after it is dismissed, which is why
	 * the sound test can assert that it is no longer showing.
	 */
	private static AlertDialog Dialog() { return (AlertDialog)ShadowDialog.getLatestDialog(); }
	private static void Press(int button) {
		Dialog().getButton(button).performClick();
		// Idling runs what the click posted, such as the next dialog, before the caller inspects
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test public void settingsShowTheStoredValuesAndStoreEachChangeAtOnce() {
		// Fahrenheit is stored before opening, so its checkbox must show a stored true. The other
		// values are the defaults of a fresh store: icon and simple list on, upper alarm and
		// autorun off, limits 100 and 10, and three log days.
		new Config(app).TempUnit(true);
		Open();
		assertTrue(Checked(R.id.cid_cfg_icon));
		assertTrue(Checked(R.id.cid_cfg_simplelist));
		assertTrue(Checked(R.id.cid_cfg_fahrenheit));
		assertFalse(Checked(R.id.cid_cfg_upper));
		assertFalse(Checked(R.id.cid_cfg_autorun));
		assertEquals("Upper limit (%): 100", Caption(R.id.cid_cfg_upper_seek));
		assertEquals("Lower limit (%): 10", Caption(R.id.cid_cfg_lower_seek));
		assertEquals("Log days: 3", Caption(R.id.cid_cfg_logday));

		int[] items = { R.id.cid_cfg_simplelist, R.id.cid_cfg_fahrenheit, R.id.cid_cfg_upper, R.id.cid_cfg_lower,
			R.id.cid_cfg_upper_vibr, R.id.cid_cfg_lower_vibr, R.id.cid_cfg_autorun, R.id.cid_cfg_ticker };
		// Each tap flips one stored value: the two that start true become false and the six that
		// start false become true, which gives the expected array below.
		for (int id : items) Tap(id);
		Config c = new Config(app);
		assertArrayEquals(new boolean[]{ false, false, true, true, true, true, true, true },
			new boolean[]{ c.Simple(), c.TempUnit(), c.Upper(), c.Lower(), c.UpperVib(), c.LowerVib(), c.Autorun(), c.Ticker() });
		assertArrayEquals("the vibration items vibrate once as a preview", DataModule.VIBRATION_PATTERN,
			shadowOf((Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// Switching the upper alarm on makes its popup row visible.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.cid_cfg_upper_popup).getVisibility());

		// c was created before the icon taps and still reports each change, so Config reads its
		// store on every call.
		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Toggling the icon off cancels the status-bar notification, and toggling it on posts it
		// again at once, without waiting for a battery reading.
		Tap(R.id.cid_cfg_icon);
		assertFalse(c.Icon());
		assertNull(shadowOf(nm).getNotification(DataModule.STATUSBAR_ID));
		Tap(R.id.cid_cfg_icon);
		assertTrue(c.Icon());
		assertNotNull(shadowOf(nm).getNotification(DataModule.STATUSBAR_ID));

		// The plus button of the log-day item adds one day, from 3 to 4, and both stores it and
		// updates the caption.
		panel.findViewById(R.id.cid_cfg_logday).findViewById(SeekbarItem.BUTTON_PLUS).performClick();
		assertEquals(4, c.Logday());
		assertEquals("Log days: 4", Caption(R.id.cid_cfg_logday));

		// Values are written straight to the store and a new screen is built without the menu
		// path, to check that the screen reads them on creation: lower limit 0 and one log day.
		c.LowerLimit(0);
		c.Logday(1);
		panel = Robolectric.buildActivity(ConfigPanel.class).setup().get();
		assertEquals("a bar left at its minimum still shows it", "Lower limit (%): 0", Caption(R.id.cid_cfg_lower_seek));
		assertEquals("Log days: 1", Caption(R.id.cid_cfg_logday));
	}

	/**
	 * The upper limit starts at 100. Setting lower to 40 and then dropping upper to 30 drags lower
	 * down to 30; raising lower to 50 then drags upper up to 50, so lower never exceeds upper.
	 */
	@Test public void limitsPushEachOtherSoLowerStaysAtOrBelowUpper() {
		Open();
		Bar(R.id.cid_cfg_lower_seek).setProgress(40);
		Bar(R.id.cid_cfg_upper_seek).setProgress(30);
		Config c = new Config(app);
		assertEquals(30, c.UpperLimit());
		assertEquals("lower pulled down with upper", 30, c.LowerLimit());
		Bar(R.id.cid_cfg_lower_seek).setProgress(50);
		assertEquals("upper pulled up with lower", 50, c.UpperLimit());
		assertEquals("Upper limit (%): 50", Caption(R.id.cid_cfg_upper_seek));
	}

	/**
	 * Lists the latest dialog's choices in adapter order. Each row is built fresh by getView and
	 * is prefixed with * when its radio button is checked, so the current selection shows up in
	 * one comparison.
	 */
	private List<String> Entries() {
		ListView list = LogPanelTest.Find(Dialog().getWindow().getDecorView(), ListView.class);
		List<String> r = new ArrayList<>();
		for (int i = 0; i != list.getAdapter().getCount(); i++) {
			RadioButton b = LogPanelTest.Find(list.getAdapter().getView(i, null, list), RadioButton.class);
			r.add((b.isChecked() ? "*" : "") + b.getText());
		}
		return r;
	}

	@Test public void alarmSoundIsChosenFromTheDeviceSoundsStoredAndPlayed() {
		// Three sounds are added in this order: Chime, an internal notification sound; Bell, an
		// internal ringtone; and Song, an external ringtone. The chooser lists them after No sound
		// in the same order.
		Uri chime = Host.Sound(app, false, "Chime", false);
		Host.Sound(app, false, "Bell", true);
		Uri song = Host.Sound(app, true, "Song", true);
		List<ShadowMediaPlayer> played = new ArrayList<>();
		// Every player reports a 1000 ms length, and the create listener records each player so
		// the preview can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		Open();
		// The upper alarm is switched on before its sound item is tapped.
		Tap(R.id.cid_cfg_upper);
		Tap(R.id.cid_cfg_upper_sound);
		assertEquals(List.of("*No sound", "Chime", "Bell", "Song"), Entries());
		// Index 1 is Chime, and an internal sound is stored by its positive id.
		LogPanelTest.Choose(1);
		assertEquals(ContentUris.parseId(chime), new Config(app).UpperAudio());
		assertEquals("Upper alarm sound: Chime", Caption(R.id.cid_cfg_upper_sound));
		assertEquals(1, played.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
		// OK closes the chooser, and for a notification sound no play-time dialog follows, so the
		// latest dialog ends up closed.
		Press(DialogInterface.BUTTON_POSITIVE);
		assertFalse("a notification sound plays once: no play time", Dialog().isShowing());

		Tap(R.id.cid_cfg_upper_sound);
		LogPanelTest.Choose(3);
		assertEquals("an external sound is stored negated", -ContentUris.parseId(song), new Config(app).UpperAudio());
		assertEquals("Upper alarm sound: Song", Caption(R.id.cid_cfg_upper_sound));
		// For a ringtone, OK opens the play-time dialog prefilled with 3 seconds; typing 5 stores
		// 5000 ms.
		Press(DialogInterface.BUTTON_POSITIVE);
		EditText seconds = Dialog().findViewById(R.id.ptid_edit);
		assertEquals("3", seconds.getText().toString());
		seconds.setText("5");
		Press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(5000, new Config(app).UpperAudioTime());

		// Reopening the chooser marks the stored choice, the external Song, and no longer marks No
		// sound.
		Tap(R.id.cid_cfg_upper_sound);
		assertEquals(List.of("No sound", "Chime", "Bell", "*Song"), Entries());
	}

	@Test public void playTimeThatIsEmptyOrNotANumberBecomesTheDefault() {
		// Bell is the only sound, so index 1 picks a ringtone and OK leads on to the play-time
		// dialog.
		Host.Sound(app, false, "Bell", true);
		Open();
		for (String typed : new String[]{ "", "soon" }) {
			Tap(R.id.cid_cfg_lower_sound);
			LogPanelTest.Choose(1);
			Press(DialogInterface.BUTTON_POSITIVE);
			((EditText)Dialog().findViewById(R.id.ptid_edit)).setText(typed);
			Press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(2800, new Config(app).LowerAudioTime());
			// Resetting to 1000 ms between rounds makes the second round's 2800 come from the
			// default, not from the first round's result.
			new Config(app).LowerAudioTime(1000);
		}
	}

	private int Rows() {
		// Path 0 of the app's provider returns every log row, so the count is the size of the
		// whole log.
		Cursor c = app.getContentResolver().query(Uri.parse("content://" + app.getString(R.string.app_authority) + "/0"), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test public void clearLogAsksThenDeletesEveryRow() {
		// Two rows are added, five and three minutes old.
		Host.Row(app, 5, 70, 300);
		Host.Row(app, 3, 69, 300);
		Open();
		panel.findViewById(R.id.cid_cfg_clear).performClick();
		// Cancelling the confirmation leaves both rows in place.
		Press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, Rows());
		panel.findViewById(R.id.cid_cfg_clear).performClick();
		// The threads are captured before the confirming press, so Settle waits for the worker
		// that the deletion starts.
		Set<Thread> before = Host.Threads();
		Press(DialogInterface.BUTTON_POSITIVE);
		Host.Settle(before);
		assertEquals(0, Rows());
		assertTrue("observers hear of the deletion of the log's rows", shadowOf(app.getContentResolver()).getNotifiedUris().stream()
			.anyMatch(n -> n.uri.getPathSegments().isEmpty()));
		assertEquals(app.getString(R.string.cfg_logclear_result), shadowOf(Dialog()).getMessage().toString());
	}

	@Test public void exportWritesTheLogAsCsvOrReportsFailure() throws Exception {
		// One row is added at 300 tenths with Fahrenheit on. The CSV shows 30.0 °C as 86, and the
		// row's plug value from Host.Row is written as USB charger.
		Host.Row(app, 5, 70, 300);
		new Config(app).TempUnit(true);
		Open();
		// The export folder sits directly under external storage, and the confirmation dialog
		// names it.
		File folder = new File(Environment.getExternalStorageDirectory(), "BatteryMonitor3Log");
		panel.findViewById(R.id.cid_cfg_export).performClick();
		assertEquals(app.getString(R.string.cfg_export_detail, folder.toString()), shadowOf(Dialog()).getMessage().toString());
		Set<Thread> before = Host.Threads();
		Press(DialogInterface.BUTTON_POSITIVE);
		Host.Settle(before);
		assertEquals(app.getString(R.string.cfg_export_ok), shadowOf(Dialog()).getTitle().toString());
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		// The file name is the export time, written as year-month-day_hour-minute-second.csv.
		assertTrue(files[0].getName(), files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv"));
		List<String> lines = Files.readAllLines(files[0].toPath());
		assertEquals("date,level,temperature,status,plugged,health,technology", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,70,86,Discharging,USB charger,Good,Li-ion"));
		assertEquals(2, lines.size());
		// Deleting this file leaves only the next export in the folder, so files[0] below is that
		// export.
		files[0].delete();

		// a log longer than one cursor window
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("maindb2.db").getPath(), null, 0);
		String columns = "m_date,m_time,m_levl,m_temp,m_stat,m_plug,m_hlth,m_scle,m_tech";
		// Each insert-select doubles the table, so 15 rounds turn the single row into 2^15 = 32768
		// rows. With the header line the file has 32769 lines, which shows the export reads past
		// the first cursor window.
		for (int i = 0; i != 15; i++) db.execSQL("insert into t_logs2 (" + columns + ") select " + columns + " from t_logs2");
		db.close();
		panel.findViewById(R.id.cid_cfg_export).performClick();
		before = Host.Threads();
		Press(DialogInterface.BUTTON_POSITIVE);
		Host.Settle(before);
		files = folder.listFiles();
		assertEquals(32769, Files.readAllLines(files[0].toPath()).size());

		// Emptying and removing the folder lets a plain file take its name.
		for (File f : files) f.delete();
		folder.delete();
		assertTrue(folder.createNewFile()); // a file where the folder should be: nothing can be written
		panel.findViewById(R.id.cid_cfg_export).performClick();
		before = Host.Threads();
		Press(DialogInterface.BUTTON_POSITIVE);
		Host.Settle(before);
		assertEquals(app.getString(R.string.cfg_export_fail), shadowOf(Dialog()).getTitle().toString());
	}
}
