package net.renvevan.android.battery_monitor3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogPanelTest {
	private Application app;
	private Host host;

	@Before public void setUp() {
		app = RuntimeEnvironment.getApplication();
		host = new Host(app);
	}

	private ActivityController<LogPanel> Open() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<LogPanel> c = Robolectric.buildActivity(LogPanel.class, launcher).setup().visible();
		host.RunServices();
		return c;
	}

	/** The texts of every row that the list's adapter builds, row by row. */
	static List<String> Rows(LogPanel panel) {
		ListView list = panel.findViewById(R.id.cid_graph_view);
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i != a.getCount(); i++) rows.add(Texts(a.getView(i, null, list)));
		return rows;
	}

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
		host.Play(Host.Battery(80, 300, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		host.Play(Host.Battery(79, 310, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		c.pause().resume();
		Host.Settle(Host.Threads());
		List<String> rows = Rows(c.get());
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("79 | [ "));
		assertTrue(rows.get(0), rows.get(0).contains("Temperature: 31 °C | Health: Good | Status: Discharging"));
		assertTrue(rows.get(1), rows.get(1).startsWith("80 | "));
		assertEquals("[ End of Records ]", rows.get(2));
	}
}
