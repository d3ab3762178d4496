/*
 * Exercises the main log screen: its row list and paging, the row detail dialog, and the five
 * graphs. It also checks how graph drawing threads behave across pause and destroy, the options
 * menu, and private graph helpers reached by reflection. Rows are written through Host.Row or
 * recorded by the running service, then the screen is opened through Host.Main. The static helpers
 * Texts, Tap, Find and Choose are shared with ConfigPanelTest. Find takes the first match in
 * depth-first order, and Choose acts on the latest dialog.
 */
package net.renvevan.android.battery_monitor3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import net.renvevan.android.libs.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogPanelTest {
	private Application app;
	private Host host;

	@Before public void setUp() {
		app = RuntimeEnvironment.getApplication();
		host = new Host(app);
	}

	private ActivityController<LogPanel> Open() { return host.Main(); }

	/** The texts of every row that the list's adapter builds, row by row. */
	static List<String> Rows(LogPanel panel) {
		ListView list = panel.findViewById(R.id.cid_graph_view);
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i != a.getCount(); i++) rows.add(Texts(a.getView(i, null, list)));
		return rows;
	}

	/**
	 * A leaf TextView gives its own text. A group joins its children's non-empty texts with " | "
	 * in child order. Any other view gives an empty string, so an image or spinner adds nothing.
	 */
	static String Texts(View v) {
		if (v instanceof TextView) return ((TextView)v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i != ((ViewGroup)v).getChildCount(); i++) {
				String s = Texts(((ViewGroup)v).getChildAt(i));
				if (!s.isEmpty()) sb.append(sb.length() == 0 ? "" : " | ").append(s);
			}
		return sb.toString();
	}

	@Test public void startListsTheRowsThatTheServiceWrote() {
		ActivityController<LogPanel> c = Open();
		// Two readings pass through the running service. Pausing and resuming the screen makes it
		// reload, and Settle waits for that load.
		host.Play(Host.Battery(80, 300, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		host.Play(Host.Battery(79, 310, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		c.pause().resume();
		Host.Settle(Host.Threads());
		List<String> rows = Rows(c.get());
		// Two log rows plus the end marker; 310 tenths shows as 31 °C.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("79 | [ "));
		assertTrue(rows.get(0), rows.get(0).contains("Temperature: 31 °C | Health: Good | Status: Discharging"));
		assertTrue(rows.get(1), rows.get(1).startsWith("80 | "));
		assertEquals("[ End of Records ]", rows.get(2));
	}

	private void Row(int i_minutes, int i_level, int i_temp) { Host.Row(app, i_minutes, i_level, i_temp); }

	static void Tap(View v) {
		// A down and an up event 50 ms apart at (5, 5) send the click through the view's touch
		// handling rather than performClick.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> T Find(View root, Class<T> cls) {
		// The root itself counts. Children are searched in order, the first match wins, and null
		// is returned when none matches.
		if (cls.isInstance(root)) return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i != ((ViewGroup)root).getChildCount(); i++) {
				T t = Find(((ViewGroup)root).getChildAt(i), cls);
				if (t != null) return t;
			}
		return null;
	}

	/** Picks entry i_index of the latest choice dialog as the user does: a click on its radio button. */
	static void Choose(int i_index) {
		ListView list = Find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// The row is built fresh by the adapter, and clicking its radio button selects that entry.
		View row = list.getAdapter().getView(i_index, null, list);
		Find(row, RadioButton.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test public void listPagesTwentyRowsAtATimeUntilTheEnd() throws Exception {
		// Rows from 45 down to 1 minute old, with levels 50 + i % 40, so the newest row, i = 44,
		// is at 54.
		for (int i = 0; i != 45; i++) Row(45 - i, 50 + i % 40, 300);
		// Simple mode is turned off so the rows carry the level icon.
		new Config(app).Simple(false);
		LogPanel p = Open().get();
		ListView list = p.findViewById(R.id.cid_graph_view);
		// The first page holds 20 rows plus the end marker.
		assertEquals(21, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		ImageView icon = Find(first, ImageView.class);
		assertEquals(R.drawable.v000 + 50 + 44 % 40, shadowOf(icon.getDrawable()).getCreatedFromResId());
		int[] expect = { 41, 46, 46 };
		boolean[] finished = { false, false, true };
		Field finish = LogPanel.class.getDeclaredField("m_data_finish");
		finish.setAccessible(true);
		for (int i = 0; i != expect.length; i++) {
			int total = list.getAdapter().getCount();
			// Each scroll reports the last three items as visible, which requests the next page.
			// 20 more rows give 41, the remaining 5 give 46, and a third request finds none and
			// sets m_data_finish.
			shadowOf(list).getOnScrollListener().onScroll(list, total - 3, 3, total);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expect[i], list.getAdapter().getCount());
			assertEquals("paging stops once a request brings no new row", finished[i], finish.getBoolean(p));
		}
		// Index 45 follows the 45 rows, so it holds the end marker.
		assertEquals("[ End of Records ]", Texts(list.getAdapter().getView(45, null, list)));
	}

	@Test public void tappingARowShowsItsDetail() {
		// Level 63 at 318 tenths, which the detail shows as 32 after rounding 31.8.
		Row(5, 63, 318);
		LogPanel p = Open().get();
		ListView list = p.findViewById(R.id.cid_graph_view);
		Tap(list.getAdapter().getView(0, null, list));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View v = d.getWindow().getDecorView();
		assertEquals(R.drawable.v063, shadowOf(((ImageView)v.findViewById(R.id.vid_detail_icon)).getDrawable()).getCreatedFromResId());
		String text = ((TextView)v.findViewById(R.id.vid_detail_text)).getText().toString();
		// The date is cut from characters 6 to 25 of the shown text and passed through GetSQLTime
		// and GetSQLDate. This makes the expectation use the same date formatting as the screen.
		assertEquals(p.getString(R.string.detail_text2, DateTime.GetSQLDate(DateTime.GetSQLTime(text.substring(6, 25))),
			32, "Good", "Discharging", "USB charger", "Li-ion", "°C"), text);
	}

	@Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachGraphIsDrawnFromTheLogAndListZeroGoesBack() {
		// Twelve hourly rows from 12 hours down to 1 hour old, with levels from 90 down to 35 in
		// steps of 5 and temperatures from 280 up to 357 in steps of 7.
		for (int i = 0; i != 12; i++) Row(12 * 60 - i * 60, 90 - i * 5, 280 + i * 7);
		LogPanel p = Open().get();
		ListView list = p.findViewById(R.id.cid_graph_view);
		String[] types = p.getResources().getStringArray(R.array.graph_types);
		// Index 0 is the list, which has no description; the temperature descriptions take the
		// unit.
		String[] desc = { null, p.getString(R.string.graph_desc_level_line), p.getString(R.string.graph_desc_level_hist),
			p.getString(R.string.graph_desc_temp_line2, "°C"), p.getString(R.string.graph_desc_temp_hist2, "°C"), p.getString(R.string.graph_desc_scat2, "°C") };
		for (int g = 1; g != 6; g++) {
			Tap(p.findViewById(R.id.cid_graph_type));
			// Choosing a graph starts a drawing thread, and this snapshot lets Settle wait for it.
			Set<Thread> before = Host.Threads();
			Choose(g);
			Host.Settle(before);
			assertEquals(g, new Config(app).Graph());
			assertEquals(types[g], Texts(p.findViewById(R.id.cid_graph_type)));
			// A graph mode shows two items: the image and its description.
			assertEquals(2, list.getAdapter().getCount());
			ImageView graph = Find(list.getAdapter().getView(0, null, list), ImageView.class);
			Bitmap b = ((BitmapDrawable)graph.getDrawable()).getBitmap();
			int dark = 0, white = 0, right = 0;
			for (int x = 0; x < b.getWidth(); x++)
				for (int y = 0; y < b.getHeight(); y++) {
					int px = b.getPixel(x, y);
					// Opaque white counts as background. An opaque pixel whose lowest byte is
					// below 0x80 counts as dark, and right ends as the rightmost column holding
					// one.
					if (px == 0xFFFFFFFF) white++;
					else if ((px >>> 24) == 0xFF && (px & 0xFF) < 0x80) { dark++; right = x; }
				}
			assertTrue(types[g] + ": " + white + " white, " + dark + " dark", white > 1000 && dark > 1000);
			// Keeping the last dark column at least four pixels from the edge shows that the
			// x-unit label is drawn inside the bitmap.
			assertTrue(types[g] + ": the x unit runs to column " + right, right < b.getWidth() - 4);
			assertEquals(desc[g], Texts(list.getAdapter().getView(1, null, list)));
		}
		Tap(p.findViewById(R.id.cid_graph_type));
		Choose(0);
		// Back in list mode: the 12 rows plus the end marker.
		assertEquals(13, list.getAdapter().getCount());
	}

	/**
	 * Counts pixels whose lowest byte, the blue channel, is below 0x80, whatever their alpha, as a
	 * rough measure of how much was drawn.
	 */
	static int Dark(ListView list) {
		ImageView graph = Find(list.getAdapter().getView(0, null, list), ImageView.class);
		Bitmap b = ((BitmapDrawable)graph.getDrawable()).getBitmap();
		int dark = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++) if ((b.getPixel(x, y) & 0xFF) < 0x80) dark++;
		return dark;
	}

	@Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pausingWhileAGraphDrawsRedrawsItAndClosingEndsIt() {
		// 150 rows keep the first graph still drawing right after opening, as the progress-bar
		// check confirms.
		for (int i = 0; i != 150; i++) Row(150 - i, 50 + i % 40, 300);
		new Config(app).Graph(1);
		// The snapshot is taken before opening, so Settle covers the drawing thread that opening
		// starts.
		Set<Thread> before = Host.Threads();
		ActivityController<LogPanel> c = Open();
		ListView list = c.get().findViewById(R.id.cid_graph_view);
		assertTrue("still drawing", Find(list.getAdapter().getView(0, null, list), ProgressBar.class) != null);
		// Pausing mid-draw and resuming must still end with a finished graph, and its dark-pixel
		// count becomes the reference.
		c.pause().resume();
		Host.Settle(before);
		int resumed = Dark(list);
		Tap(c.get().findViewById(R.id.cid_graph_type));
		Choose(0);
		Tap(c.get().findViewById(R.id.cid_graph_type));
		before = Host.Threads();
		Choose(1);
		Host.Settle(before);
		// Redrawing the same graph after list mode must give nearly the same image, within 20 dark
		// pixels.
		assertEquals(Dark(list), resumed, 20);
		Tap(c.get().findViewById(R.id.cid_graph_type));
		before = Host.Threads();
		// Graph 3 is chosen and the screen is destroyed straight away, while that graph is
		// drawing.
		Choose(3);
		c.pause().stop().destroy(); // returns only once the drawing thread has stopped
		Host.Settle(before);
	}

	@Test public void rangePaddingWidensNarrowSpansAndKeepsZero() throws Exception {
		Method pad = LogPanel.class.getDeclaredMethod("GetMinmaxRange", long[].class, long.class);
		pad.setAccessible(true);
		// Each case is min, max, the third argument (5 throughout), expected min and expected max.
		// So 20..22 becomes 19..23, 20..30 becomes 19..31 and 0..1 becomes -1..3. 0..10 keeps its
		// 0 and rises to 11, and 40..40 becomes 38..42.
		long[][] cases = { { 20, 22, 5, 19, 23 }, { 20, 30, 5, 19, 31 }, { 0, 1, 5, -1, 3 }, { 0, 10, 5, 0, 11 }, { 40, 40, 5, 38, 42 } };
		for (long[] k : cases) {
			long[] mm = { k[0], k[1] };
			// The method is static and widens the array in place.
			pad.invoke(null, mm, k[2]);
			assertArrayEquals(k[0] + ".." + k[1], new long[]{ k[3], k[4] }, mm);
		}
	}

	@Test public void graphScaleMapsValuesIntoThePaddedArea() {
		GraphScale.InitParam ip = new GraphScale.InitParam();
		// A character_count_height of 30 on a 150-pixel height gives a character height of 5.
		ip.screen_x = 200; ip.screen_y = 150; ip.character_count_height = 30;
		ip.x_min = 10; ip.x_max = 20; ip.y_min = 0; ip.y_max = 100;
		GraphScale s = new GraphScale(ip);
		// margins 10 % (x 20..180, y 15..135), padding 5 % (data x up to 170, y up to 22.5)
		assertEquals(20f, s.PointX(10), 1e-3f);
		// The midpoint 15 lands halfway between 20 and 170, at 95, and WidthX is 150 pixels over
		// 10 units, so 15 per unit.
		assertEquals(95f, s.PointX(15), 1e-3f);
		assertEquals(170f, s.PointX(20), 1e-3f);
		assertEquals(135f, s.PointY(0), 1e-3f);
		// The y axis runs downward: 0 sits at the bottom margin, 135, and 100 at 22.5, which is
		// 1.125 pixels per unit.
		assertEquals(22.5f, s.PointY(100), 1e-3f);
		assertEquals(15f, s.WidthX(), 1e-3f);
		assertEquals(5f, s.CharaHeight(), 1e-6f);
	}

	@Test public void optionsMenuOpensSettingsExitsShowsAboutAndBatteryUsage() {
		LogPanel p = Open().get();
		// Opening settings finishes the main screen.
		shadowOf(p).clickMenuItem(R.id.mid_setting);
		assertEquals(ConfigPanel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(p.isFinishing());

		p = Open().get();
		// About shows a tabbed dialog with ABOUT first and UPDATE, holding the change log, second.
		shadowOf(p).clickMenuItem(R.id.mid_about);
		AlertDialog about = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Battery Level Log", shadowOf(about).getTitle().toString());
		TabHost tabs = Find(about.getWindow().getDecorView(), TabHost.class);
		assertEquals("ABOUT", tabs.getCurrentTabTag());
		assertEquals("Battery Level Log\nversion 3.4", Find(tabs.getCurrentView(), TextView.class).getText().toString());
		tabs.setCurrentTab(1);
		assertEquals("UPDATE", tabs.getCurrentTabTag());
		String log = Find(tabs.getCurrentView(), TextView.class).getText().toString();
		assertTrue(log, log.startsWith("\n* 2012/06 : version 3.4\nSettings: alarm play time for looping sounds\n"));
		assertTrue(log, log.endsWith("\n* 2011/06 : version 3.0\nBattery log graphs\n"));
		about.dismiss();

		// The battery-usage item starts the system settings activity by class name.
		shadowOf(p).clickMenuItem(R.id.mid_list);
		assertEquals("com.android.settings.fuelgauge.PowerUsageSummary", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With activity checking on, that start cannot be resolved, and the screen shows its
		// not-found dialog instead.
		shadowOf(app).checkActivities(true);
		shadowOf(p).clickMenuItem(R.id.mid_list);
		assertEquals("Not found on this system", shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getTitle().toString());

		// Confirming exit stops the service and finishes the screen.
		shadowOf(p).clickMenuItem(R.id.mid_exit);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EventModule.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	/** The histogram's count axis: its labels come from GridLoop.StartLoop between 0 and the top. */
	@Test public void gridLoopPutsAtMostFourRoundedLinesStrictlyInsideTheRange() throws Exception {
		// The screen is opened only to get a LogPanel whose private fields can be replaced.
		LogPanel p = Open().get();
		List<String> labels = new ArrayList<>();
		GraphScale.InitParam ip = new GraphScale.InitParam();
		ip.screen_x = 200; ip.screen_y = 150; ip.character_count_height = 28;
		// The canvas records each drawText call instead of drawing, so labels holds every label in
		// draw order.
		Set("m_canvas", p, new Canvas() {
			@Override public void drawText(String i_text, float i_x, float i_y, Paint i_paint) { labels.add(i_text); }
		});
		Method times = LogPanel.class.getDeclaredMethod("m_grid_times");
		times.setAccessible(true);
		// Each case is the top of the range followed by the inner labels expected: 100 gets 25, 50
		// and 75; 12 gets 5; 7 and 4 get none. The draw order is 0, then the top, then the inner
		// labels, then the unit_time string.
		long[][] cases = { { 100, 25, 50, 75 }, { 12, 5 }, { 7 }, { 4 } };
		for (long[] k : cases) {
			ip.y_max = k[0];
			Set("m_graph_scale", p, new GraphScale(ip));
			Set("m_rage_y", p, new long[]{ 0, k[0] });
			labels.clear();
			times.invoke(p);
			List<String> expect = new ArrayList<>(List.of("0", String.valueOf(k[0])));
			for (int i = 1; i != k.length; i++) expect.add(String.valueOf(k[i]));
			expect.add(p.getString(R.string.unit_time));
			assertEquals(expect, labels);
		}
	}

	/**
	 * Only the target's own class is searched, not its superclasses, so the field must be declared
	 * in LogPanel itself.
	 */
	private static void Set(String i_field, Object o_target, Object i_value) throws Exception {
		Field f = o_target.getClass().getDeclaredField(i_field);
		f.setAccessible(true);
		f.set(o_target, i_value);
	}
}
