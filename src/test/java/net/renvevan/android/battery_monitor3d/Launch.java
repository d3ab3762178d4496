/*
 * Renders the app as a user would first see it after a short battery history, for inspection
 * rather than assertion. It opens whatever activity the manifest's launcher intent names, runs the
 * service that screen starts and plays four falling readings. It then cycles the screen through
 * stop and restart so the screen reloads the log. Finally it draws the decor view into a bitmap,
 * saves it as PNG and prints every visible non-empty text in view-tree order.
 */
package net.renvevan.android.battery_monitor3d;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, plays the battery to the service that it starts, brings
 * the main screen back to the front and writes target/screen.png. Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.Media();
		Host.Sound(app, false, "Chime", false);
		Host.Sound(app, false, "Bell", true);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher intent's class is loaded by name, so the run follows the manifest instead
		// of naming LogPanel.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(main, launcher).setup().visible();
		Host host = new Host(app);
		host.RunServices();
		int[] levels = { 80, 79, 77, 76 };
		for (int i = 0; i != levels.length; i++) {
			// Temperatures of 305, 312, 319 and 326 tenths go with levels 80, 79, 77 and 76.
			host.Play(Host.Battery(levels[i], 305 + 7 * i, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
			Thread.sleep(1100); // readings a second apart: the log's dates have one-second resolution
		}
		screen.pause().stop().restart().start().resume();
		Host.Settle(Host.Threads());
		View v = screen.get().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// PNG is lossless, so the quality argument of 100 has no effect.
		try (FileOutputStream o = new FileOutputStream("target/screen.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		Print(v, "");
		System.out.println("screen " + v.getWidth() + "x" + v.getHeight() + " written to target/screen.png");
	}

	private static void Print(View v, String indent) {
		// An invisible view hides its whole subtree, and newlines become " | " so each text stays
		// on one output line.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView)v).getText().length() != 0)
			System.out.println(indent + ((TextView)v).getText().toString().replace("\n", " | "));
		if (v instanceof ViewGroup)
			for (int i = 0; i != ((ViewGroup)v).getChildCount(); i++) Print(((ViewGroup)v).getChildAt(i), indent);
	}
}
