/*
 * Wraps the preference store named "cfg2" through Package, exposing getter and setter pairs keyed
 * by short strings. Each getter returns a fixed default when its key has never been written. For
 * the upper and lower alarms it keeps an enable flag, a vibrate flag, a limit, an audio id with a
 * play time, and an "allow" latch. The latch is set by the FlagEnter methods and cleared by the
 * FlagLeave methods, and UpperFlag and LowerFlag require both the enable flag and the latch. The
 * class also converts temperatures into the chosen unit and builds the log retention condition
 * from Logday. BatteryData uses the public STATUS_BATT keys to persist its last reading.
 */
package net.renvevan.android.battery_monitor3d;

import android.content.Context;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Package;

public final class Config
extends Package
{
	/**
	 * These strings are the names stored on disk. Changing one makes any earlier value
	 * unreachable, and its getter then returns the default.
	 */
	private final static String STATUS_ICON = "icf";
	private final static String STATUS_SIMPLE = "smp";
	private final static String STATUS_TEMPUNIT = "tpu";
	private final static String STATUS_GRAPH = "gph";
	private final static String STATUS_TICKER = "tck";
	private final static String STATUS_AUTORUN = "atr";

	private final static String STATUS_UPPER_ALLOW = "upa";
	private final static String STATUS_LOWER_ALLOW = "lwa";
	private final static String STATUS_UPPER = "upf";
	private final static String STATUS_LOWER = "lwf";
	private final static String STATUS_UPPER_VIB = "upv";
	private final static String STATUS_LOWER_VIB = "lwv";
	private final static String STATUS_UPPER_LIMIT = "upl";
	private final static String STATUS_LOWER_LIMIT = "lwl";
	private final static String STATUS_UPPER_AUDIO = "upd";
	private final static String STATUS_LOWER_AUDIO = "lwd";
	private final static String STATUS_UPPER_TIME = "upt";
	private final static String STATUS_LOWER_TIME = "lwt";
	
	private final static String STATUS_LOGDAY = "lgd";

	/**
	 * These keys are public because BatteryData reads and writes the last reading directly through
	 * them.
	 */
	public final static String STATUS_BATT_HEAL = "bih";
	public final static String STATUS_BATT_STAT = "bia";
	public final static String STATUS_BATT_SCLE = "bis";
	public final static String STATUS_BATT_LEVEL = "bil";
	public final static String STATUS_BATT_TEMP = "bit";
	public final static String STATUS_BATT_TIME = "bie";
	
	/**
	 * No getter in this class reads these keys, but they are still listed in the debug array.
	 */
	public final static String STATUS_ESTI_GRAD = "etg";
	public final static String STATUS_ESTI_INTP = "eti";
	
	public Description NewDescription()
	{
		return new Description()
		{
			@Override public int AppNameID() { return R.string.app_name; }
			@Override public int AppIconID() { return R.drawable.icon; }
			@Override public int AppUpdateListID() { return R.xml.update_log; }
		};
	}
	
	public Config(Context c)
	{
		// Changing this store name would make every getter start from its default.
		super(c, "cfg2");
		// Only when GetDebug() is true is every key handed to TestID. A key left out of this array
		// is never passed to it.
		if(GetDebug())
		{
			final String[] id =
			{
					STATUS_ICON, STATUS_SIMPLE,
					STATUS_TEMPUNIT, STATUS_GRAPH,
					STATUS_AUTORUN, STATUS_TICKER,
					STATUS_UPPER, STATUS_UPPER_VIB, STATUS_UPPER_ALLOW,
					STATUS_UPPER_LIMIT, STATUS_UPPER_AUDIO, STATUS_UPPER_TIME,
					STATUS_LOWER, STATUS_LOWER_VIB, STATUS_LOWER_ALLOW,
					STATUS_LOWER_LIMIT, STATUS_LOWER_AUDIO, STATUS_LOWER_TIME,
					STATUS_LOGDAY, STATUS_ESTI_GRAD, STATUS_ESTI_INTP,
					STATUS_BATT_LEVEL, STATUS_BATT_TEMP, STATUS_BATT_HEAL,
					STATUS_BATT_STAT, STATUS_BATT_SCLE, STATUS_BATT_TIME,
			};
			TestID(id);
		}
	}
	
	public boolean Autorun()
	{ return this.Get(STATUS_AUTORUN, false); }
	public boolean Autorun(boolean b)
	{ return this.Put(STATUS_AUTORUN, b); }
	
	/**
	 * Simple and Icon default to true, while the other boolean switches default to false.
	 */
	public boolean Simple()
	{ return this.Get(STATUS_SIMPLE, true); }
	public boolean Simple(boolean b)
	{ return this.Put(STATUS_SIMPLE, b); }
	
	public boolean Ticker()
	{ return this.Get(STATUS_TICKER, false); }
	public boolean Ticker(boolean b)
	{ return this.Put(STATUS_TICKER, b); }

	public boolean Icon()
	{ return this.Get(STATUS_ICON, true); }
	public boolean Icon(boolean b)
	{ return this.Put(STATUS_ICON, b); }
	
	public int Graph()
	{ return this.Get(STATUS_GRAPH, 0); }
	public int Graph(int n)
	{ return this.Put(STATUS_GRAPH, n); }

	/**
	 * False means Celsius and true means Fahrenheit, as TempUnitString shows.
	 */
	public boolean TempUnit()
	{ return this.Get(STATUS_TEMPUNIT, false); }
	public boolean TempUnit(boolean b)
	{ return this.Put(STATUS_TEMPUNIT, b); }
	
	public float TempUnitConvert(float temperature)
	{
		// The input is scaled as tenths of a degree Celsius, since 9/50 is 9/5 divided by 10. For
		// example, 315 gives 31.5 °C or 88.7 °F.
		return
			TempUnit() ?
			9.0F * temperature / 50.0F + 32.0F :
			temperature / 10.0F;
	}
	
	public String TempUnitString()
	{
		return Context().getString(TempUnit() ?
				R.string.temperature_fahrenheit : R.string.temperature_celsius);
	}

	public boolean Upper()
	{ return this.Get(STATUS_UPPER, false); }
	public boolean Lower()
	{ return this.Get(STATUS_LOWER, false); }
	public boolean Upper(boolean b)
	{ return this.Put(STATUS_UPPER, b); }
	public boolean Lower(boolean b)
	{ return this.Put(STATUS_LOWER, b); }

	public boolean UpperVib()
	{ return this.Get(STATUS_UPPER_VIB, false); }
	public boolean LowerVib()
	{ return this.Get(STATUS_LOWER_VIB, false); }
	public boolean UpperVib(boolean b)
	{ return this.Put(STATUS_UPPER_VIB, b); }
	public boolean LowerVib(boolean b)
	{ return this.Put(STATUS_LOWER_VIB, b); }
	
	/**
	 * When nothing has been stored, the upper limit reads as 100 and the lower limit as 10.
	 */
	public int UpperLimit()
	{ return this.Get(STATUS_UPPER_LIMIT, 100); }
	public int LowerLimit()
	{ return this.Get(STATUS_LOWER_LIMIT, 10); }
	public int UpperLimit(int n)
	{ return this.Put(STATUS_UPPER_LIMIT, n); }
	public int LowerLimit(int n)
	{ return this.Put(STATUS_LOWER_LIMIT, n); }
	
	public long UpperAudio()
	{ return this.Get(STATUS_UPPER_AUDIO, (long)0); }
	public long LowerAudio()
	{ return this.Get(STATUS_LOWER_AUDIO, (long)0); }
	public long UpperAudio(long n, boolean loop)
	{
		// The audio id and the play time are written in one bracketed chain. With loop true the
		// play time is DEFAULT_PLAY_TIME, and with loop false it is 0. The method returns n either
		// way.
		Put().Put(STATUS_UPPER_AUDIO, n)
		.Put(STATUS_UPPER_TIME, loop ? DEFAULT_PLAY_TIME : 0).Put();
		return n;
	}
	public long LowerAudio(long n, boolean loop)
	{
		Put().Put(STATUS_LOWER_AUDIO, n)
		.Put(STATUS_LOWER_TIME, loop ? DEFAULT_PLAY_TIME : 0).Put();
		return n;
	}
	
	public boolean UpperFlagEnter(boolean f)
	{
		// A true argument sets the latch. The return value is the latch's current state, so
		// calling this with false only reads it.
		if(f) this.Put(STATUS_UPPER_ALLOW, true);
		return this.Get(STATUS_UPPER_ALLOW, false);
	}
	public boolean LowerFlagEnter(boolean f)
	{
		if(f) this.Put(STATUS_LOWER_ALLOW, true);
		return this.Get(STATUS_LOWER_ALLOW, false);
	}
	public boolean UpperFlag()
	{ return this.Upper() && this.Get(STATUS_UPPER_ALLOW, false); }
	public boolean LowerFlag()
	{ return this.Lower() && this.Get(STATUS_LOWER_ALLOW, false); }
	
	public void UpperFlagLeave(boolean f)
	{ if(f) this.Put(STATUS_UPPER_ALLOW, false); }
	public void LowerFlagLeave(boolean f)
	{ if(f) this.Put(STATUS_LOWER_ALLOW, false); }

	/**
	 * This value is also the default that the AudioTime getters return before any time is stored.
	 */
	public final static long DEFAULT_PLAY_TIME = 2800;
	public long UpperAudioTime()
	{ return this.Get(STATUS_UPPER_TIME, DEFAULT_PLAY_TIME); }
	public long LowerAudioTime()
	{ return this.Get(STATUS_LOWER_TIME, DEFAULT_PLAY_TIME); }
	public long UpperAudioTime(long n)
	{ return this.Put(STATUS_UPPER_TIME, n); }
	public long LowerAudioTime(long n)
	{ return this.Put(STATUS_LOWER_TIME, n); }
	
	/**
	 * When nothing has been stored, this reads as 3.
	 */
	public int Logday()
	{ return this.Get(STATUS_LOGDAY, 3); }
	public int Logday(int n)
	{ return this.Put(STATUS_LOGDAY, n); }
	
	/**
	 * Subtracts Logday days in milliseconds. Example: 3 days gives 259,200,000.
	 */
	public long LogdayTimeLimit(long n)
	{ return n - Logday() * DateTime.LONG_DAY; }
	/**
	 * Builds a condition on the same m_time column that BatteryData reads. For example, with n =
	 * 1,000,000,000 and Logday 3, it yields "m_time>=740800000".
	 */
	public String LogdayTimeLimitQuery(long n)
	{ return "m_time>=" + LogdayTimeLimit(n); }
}
