/*
 * Holds one battery reading together with the moment it belongs to, kept both as a numeric time
 * (info_time) and as a date string (info_date). A snapshot can be built from a live broadcast
 * Intent, a stored log row, a bare time or date, or the last reading saved in Config. WriteLast
 * stores exactly the six values that the Config constructor reads back. Normalize rescales the
 * level to a percentage, picks the gauge icon from it and converts the temperature into the user's
 * chosen unit. The String* methods turn the stored codes into display text.
 */
package net.renvevan.android.battery_monitor3d;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.sensor.Battery;

public final class BatteryData extends Battery
{
	//=====================================================================
	//	Members
	//=====================================================================
	public final long info_time;
	/**
	 * StringDate drops the first five characters of this string, so it must be at least five
	 * characters long or substring throws.
	 */
	public final String info_date;
	
	public final void DebugPrint()
	{
		Config.Debug("***** battery info debug *****");
		Config.Debug("date : " + info_date);
		Config.Debug("health : " + GetHealth());
		Config.Debug("level : " + GetLevel());
		// Integer division truncates, so a stored 315 prints as 31.
		Config.Debug("temp : " + GetTemperature() / 10);
	}
	
	//=====================================================================
	//	Constructors
	//=====================================================================
	public BatteryData(DataModule.BatteryLog log)
	{
		// These column keys must match the ones the log row was written with. The icon is never
		// read here, so it keeps its superclass default.
		info_time = log.ReadInteger("m_time");
		info_date = log.ReadString("m_date");
		SetLevel(log.ReadInteger("m_levl"));
		SetPlugged(log.ReadInteger("m_plug"));
		SetScale(log.ReadInteger("m_scle"));
		SetStatus(log.ReadInteger("m_stat"));
		SetHealth(log.ReadInteger("m_hlth"));
		SetTechnology(log.ReadString("m_tech"));
		SetTemperature(log.ReadInteger("m_temp"));
	}
	
	public BatteryData(Intent intent)
	{
		// The battery fields are left to the superclass constructor. The time is taken when this
		// object is built, not when the broadcast was sent.
		super(intent);
		info_time = DateTime.GetTime();
		info_date = DateTime.GetSQLDate(info_time);
	}
	
	/**
	 * Only the timestamp is set. The battery fields keep whatever the superclass default
	 * constructor leaves.
	 */
	public BatteryData(long time)
	{
		info_time = time;
		info_date = DateTime.GetSQLDate(info_time);
	}
	
	public BatteryData(String date)
	{
		info_time = DateTime.GetSQLTime(date);
		info_date = date;
	}

	public BatteryData(Config c)
	{
		// Keys that are absent read as 0, and technology and plugged state are not restored
		// because WriteLast never saves them.
		SetLevel(c.GetInt(Config.STATUS_BATT_LEVEL, 0));
		SetHealth(c.GetInt(Config.STATUS_BATT_HEAL, 0));
		SetStatus(c.GetInt(Config.STATUS_BATT_STAT, 0));
		SetScale(c.GetInt(Config.STATUS_BATT_SCLE, 0));
		SetTemperature(c.GetInt(Config.STATUS_BATT_TEMP, 0));
		info_time = c.GetLong(Config.STATUS_BATT_TIME, 0);
		info_date = DateTime.GetSQLDate(info_time);
	}
	
	//=====================================================================
	//	Utilities
	//=====================================================================
	public void WriteLast(Config c)
	{
		// The bare Put() calls bracket the chain, the same pattern Config uses for its audio
		// setters.
		c.Put()
		.Put(Config.STATUS_BATT_LEVEL, GetLevel())
		.Put(Config.STATUS_BATT_TEMP, GetTemperature())
		.Put(Config.STATUS_BATT_HEAL, GetHealth())
		.Put(Config.STATUS_BATT_STAT, GetStatus())
		.Put(Config.STATUS_BATT_SCLE, GetScale())
		.Put(Config.STATUS_BATT_TIME, info_time)
		.Put();
	}
	
	public String StringDate()
	{ return info_date.substring(5); }
	
	public String StringHealth(Context c)
	{
		// The argument order must match the order ConvertHealth expects. A null result means the
		// health code matched none of them, which falls back to the unknown text.
		final Integer res_id = ConvertHealth(
				R.string.batt_health_dead,
				R.string.batt_health_good,
				R.string.batt_health_overheat,
				R.string.batt_health_overvoltage,
				R.string.batt_health_unknown,
				R.string.batt_health_failure);
		return res_id == null ? c.getString(R.string.batt_health_unknown)
							  : c.getString(res_id);
	}
	
	public String StringStatus(Context c)
	{
		final Integer res_id = ConvertStatus(
				R.string.batt_status_charging,
				R.string.batt_status_discharging,
				R.string.batt_status_full,
				R.string.batt_status_not_charging,
				R.string.batt_status_unknown);
		return res_id == null ? c.getString(R.string.batt_status_unknown)
							  : c.getString(res_id);
	}
	
	public String StringPlugged(Context c)
	{
		// The Context is not used, and the two labels are fixed English literals rather than
		// resources.
		final String str = ConvertPlugged("AC charger", "USB charger");
		return str == null ? "unknown" : str;
	}
	
	public boolean Normalize(Context c)
	{
		return Normalize(new Config(c));
	}
	
	public boolean Normalize(Config c)
	{
		// For example, level 7 with scale 8 gives 87.5, which rounds to 88. Negative values are
		// clamped to 0, but nothing caps values above 100. A scale of 0 makes this a float
		// division by zero.
		float level = 100.0F * (float)GetLevel() / (float)GetScale();
		if(level < 0.0F)
		{
			level = 0.0F;
		}
		// Once the scale is 100, the level is a percentage, so a second call leaves the level as
		// it is. A second call would still convert the temperature again, though.
		SetScale(100);
		SetLevel((int)(level + 0.5F));
		// Picks one drawable per percent. This relies on the gauge images having consecutive ids
		// starting at v000.
		SetIconSmall(R.drawable.v000 + GetLevel());
		// A raw 315 becomes 31.5, which rounds to 32 °C, or 88.7, which rounds to 89 °F.
		SetTemperature((int)(c.TempUnitConvert((float)GetTemperature()) + 0.5F));
		return GetStatus() == BatteryManager.BATTERY_STATUS_CHARGING;
	}
}
