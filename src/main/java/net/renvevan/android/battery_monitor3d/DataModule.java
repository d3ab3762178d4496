/*
 * Turns each battery broadcast into a logged reading, a time-to-empty or time-to-full estimate,
 * optional level alarms and refreshed widgets and status-bar notification, and also serves the
 * reading log as a content provider. WriteBattData is the entry point: BatteryModifier updates or
 * appends the newest log row, prunes old rows, fits a line to recent levels and saves it under the
 * preference keys "etg" and "eti", then decides whether the upper or lower alarm fires. After
 * that, LimitNotification plays sound or vibrates, WidgetModifier.UpdateAll loads the saved line
 * back to compute minutes, and UpdateStatusbar formats those minutes. The provider overrides route
 * queries by URI path to the log table that MainDatabase builds.
 */
package net.renvevan.android.battery_monitor3d;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.gui.DialogManager;
import net.renvevan.android.libs.gui.NotificationBar;
import net.renvevan.android.libs.gui.WidgetManager;

public final class DataModule extends net.renvevan.android.libs.DataModule
{
	/**
	 * Vibrator pattern of alternating off and on times in milliseconds: no initial wait, then two
	 * 180 ms pulses 100 ms apart.
	 */
	public static final long[] VIBRATION_PATTERN = {
		0, 180, 100, 180
	}
	;

	/**
	 * UpdateStatusbar and RemoveStatusbar both use this id, so they address the same notification
	 * entry.
	 */
	public static final int STATUSBAR_ID
		= 201;
	/**
	 * Play time in milliseconds used when the ringtone list loops and no play time is configured.
	 */
	public static final long STATUSBAR_RINGTONE_TIME
		= 2800;

	public static final void AboutDialog(
		final Context ic, final boolean iu
		)
	{
		DialogManager.NewDialogABOUT(new Config(ic), iu).SetShrink().show();
	}

	public static final void RunVibrate(
		final Context ic
		)
	{
		// A repeat index of -1 plays the pattern once.
		GetSystemVibrator(ic).vibrate(DataModule.VIBRATION_PATTERN, (-1));
	}

	/**
	 * Clamps now into min..max; for example now 120 with 0..100 gives 100, and now -5 gives 0.
	 */
	public static final int DebugLoopClip(
		final int now, final int min, final int max
		)
	{
		final int clip = ((now >= min) ? now : min);
		return ((clip <= max) ? clip : max);
	}

	/**
	 * Draws a step count in -10..10 and shrinks it so that now plus the step stays within
	 * min..max, redrawing while it is zero; for example now 97, max 100 and a draw of 8 give 3.
	 */
	public static final long DebugLoopRnd(
		final int now, final int min, final int max
		)
	{
		for (;;)
		{
			long v;

				v = DataModule.DebugRand(-10, 10);
				if ((v < 0) && (v < (min - now)))
				{
					v = (min - now);
				}
				if ((v > 0) && (v > (max - now)))
				{
					v = (max - now);
				}
			if (v != 0)
			{
				return v;
			}
		}
	}

	public static final long DebugRand(
		final long min, final long max
		)
	{
		// Math.random() is in [0,1), so truncating it times (max - min + 1) gives every integer
		// from min to max inclusive; -10..10 yields 21 possible values.
		return (long)(Math.random() * (max - min + 1)) + min;
	}
	
	/**
	 * Builds a new table object on each call; the cast assumes that Database() returns the
	 * MainDatabase created by onDatabase.
	 */
	protected final net.renvevan.android.libs.DataModule.Database.Table LogTable(
		)
	{
		return ((MainDatabase)Database()).NewLogTable();
	}

	/**
	 * Copies every reading field except COLUMN_ID, so an insert gets a fresh row id and an update
	 * leaves the id alone; a null reading gives null.
	 */
	public static final ContentValues GetContentValues(
		final BatteryData bd
		)
	{
		ContentValues cv;

		if (bd != null)
		{
			cv = new ContentValues();
				cv.put(BatteryLog.COLUMN_DATE, bd.info_date);
				cv.put(BatteryLog.COLUMN_TIME, bd.info_time);
				cv.put(BatteryLog.COLUMN_LEVEL, bd.GetLevel());
				cv.put(BatteryLog.COLUMN_TEMP, bd.GetTemperature());
				cv.put(BatteryLog.COLUMN_STAT, bd.GetStatus());
				cv.put(BatteryLog.COLUMN_PLUG, bd.GetPlugged());
				cv.put(BatteryLog.COLUMN_HEALTH, bd.GetHealth());
				cv.put(BatteryLog.COLUMN_SCALE, bd.GetScale());
				cv.put(BatteryLog.COLUMN_TECH, bd.GetTechnology());
		}
		else
		{
			cv = null;
		}

		return cv;
	}

	/**
	 * Does all of its work in the constructor; WriteBattData only reads the resulting fields.
	 */
	private static final class BatteryModifier
	{
		public final boolean debug
			;
		public final BatteryData batt_new
			;
		public final BatteryData batt_old
			;
		public final BatteryLog data_log
			;
		public final boolean batt_changing
			;
		public final boolean flag_alarm_upper
			;
		public final boolean flag_alarm_lower
			;

		public BatteryModifier(
			final Task.Status st, final Intent i
			)
		{
			final Config conf = new Config(st.Context());
				this.debug = conf.GetDebug();

				this.batt_new = new BatteryData(i);
				this.data_log = new BatteryLog(st.Scope());
					// Opens a cursor on the newest five rows by time, descending; GetLatest,
					// GetLatestID, GetCount and GetEstimate below all read this same cursor.
					this.data_log.QueryNum("5");
				// now_ms is used only as the fallback time for a row that has neither a stored
				// time nor a date.
				this.batt_old = this.data_log.GetLatest(DateTime.GetTime());
				// True only when a previous row exists and its level differs; the very first
				// reading counts as unchanged.
				this.batt_changing = ((this.batt_old == null)
					|| (this.batt_old.GetLevel() == this.batt_new.GetLevel()) ?
						false : true);

				if (this.debug)
				{
					Config.Debug("-- new batt --");
					this.batt_new.DebugPrint();
					if (this.batt_old != null)
					{
						Config.Debug("-- old batt --");
						this.batt_old.DebugPrint();
					}
					Config.Debug("-- last log num : " + this.data_log.GetCount());
				}

				// Runs before WidgetModifier.UpdateAll, which builds its BatteryData from the same
				// Config.
				this.batt_new.WriteLast(conf);

				// An unchanged level overwrites the newest row by id, so a run of equal levels
				// stays one row carrying the latest time; a level change or an empty log appends a
				// row.
				if (this.batt_old != null)
				{
					if (this.batt_changing == false)
					{
						this.data_log.UpdateLog(
							DataModule.GetContentValues(this.batt_new),
							this.data_log.GetLatestID()
							);
					}
					else
					{
						this.data_log.InsertLog(
							DataModule.GetContentValues(this.batt_new)
							);
					}
				}
				else
				{
					this.data_log.InsertLog(
						DataModule.GetContentValues(this.batt_new)
						);
				}
				// Deletes every row whose time is at or before the limit that Config derives from
				// the current time.
				this.data_log.DeleteLog(conf.LogdayTimeLimit(DateTime.GetTime()));

				// Only BATTERY_STATUS_CHARGING counts as charging; every other status selects the
				// discharging cutoff inside the fit.
				final BatteryLog.Estimate esti = this.data_log.GetEstimate(
					DateTime.GetTime(),
					((this.batt_new.GetStatus() == BatteryManager.BATTERY_STATUS_CHARGING) ?
						true : false)
					)
					;
				// A null estimate is saved as zeros, which Load reads back as no estimate.
				BatteryLog.Estimate.Save(st.Context(), esti);

				if (this.debug)
				{
					Config.Debug("===== pre alarm check =====");
					Config.Debug("new level : " + this.batt_new.GetLevel());
					if (this.batt_old != null)
					{
						Config.Debug("old level : " + this.batt_old.GetLevel());
					}
				}

			/* 充電池の状態が変化した(バッテリーレベルが上下した)場合 */
			boolean upok, lwok;
				if (this.batt_changing)
				{
					if (this.debug)
					{
						Config.Debug("===== alarm check =====");
					}

					final int level_new = this.batt_new.GetLevel();
					final int level_old = this.batt_old.GetLevel();
					// A falling level is passed to UpperFlagEnter and a rising level to
					// LowerFlagEnter; both run before the UpperFlag() and LowerFlag() reads below,
					// and their return values are only logged.
					final boolean uact = conf.UpperFlagEnter(level_new < level_old);
					final boolean lact = conf.LowerFlagEnter(level_new > level_old);

					// Upper fires only on a rise that reaches the limit while its flag is set;
					// with a limit of 90, old 89 and new 90 fire, but old 91 and new 90 is a fall
					// and does not. Lower mirrors this with a fall to or below LowerLimit, so the
					// two can never both fire.
					upok = (conf.UpperFlag()
						&& (level_new > level_old)
						&& (level_new >= conf.UpperLimit())
							) ? true : false;
					lwok = (conf.LowerFlag()
						&& (level_new < level_old)
						&& (level_new <= conf.LowerLimit())
							) ? true : false;

					// Each Leave call receives whether its alarm fired in this call.
					conf.UpperFlagLeave(upok);
					conf.LowerFlagLeave(lwok);

					if (this.debug)
					{
						Config.Debug("upper flag : " + conf.UpperFlag());
						Config.Debug("lower flag : " + conf.LowerFlag());
						Config.Debug("upper limit : " + conf.UpperLimit());
						Config.Debug("lower limit : " + conf.LowerLimit());
						Config.Debug("upper allow flag : " + uact);
						Config.Debug("lower allow flag : " + lact);
					}
				}
				else
				{
					// With no level change, neither alarm fires and none of the Enter or Leave
					// calls is made.
					upok = false;
					lwok = false;
				}
				this.flag_alarm_upper = upok;
				this.flag_alarm_lower = lwok;

				if (this.debug)
				{
					Config.Debug("-- ringtone upper : " + this.flag_alarm_upper);
					Config.Debug("-- ringtone lower : " + this.flag_alarm_lower);
				}
		}
	}

	@Override
	protected final Database onDatabase(
		final Database db
		)
	{
		// Keeps a database that is already supplied and creates a MainDatabase only when none is
		// given.
		return
			((db != null) ?
				db : new MainDatabase()
				)
			;
	}

	@Override
	protected final int onDelete(
		final Uri uri
		)
	{
		// The uri is not read; every delete goes to the log table.
		return
			this.LogTable().Write().Delete()
			;
	}

	@Override
	protected final long onInsert(
		final Uri uri
		)
	{
		final long res = this.LogTable().Write().Insert();
			if (Config.GetDebug(this.getContext()))
			{
				Config.Debug("insert result : " + res);
			}
		return res;
	}

	@Override
	protected final int onUpdate(
		final Uri uri
		)
	{
		final int res = this.LogTable().Write().Update();
			if (Config.GetDebug(this.getContext()))
			{
				Config.Debug("update result : " + res);
			}
		return res;
	}

	@Override
	protected final Cursor onQuery(
		final Uri uri
		)
	{
			final boolean debug = Config.GetDebug(this.getContext());
			if (debug)
			{
				Config.Debug("query path : " + uri.getPath());
				Config.Debug("query where : " + this.DatabaseWhere());
				Config.Debug("query order : " + this.DatabaseOrder());
				if (this.DatabaseColumns() != null)
				{
					Config.Debug("query column : " + this.DatabaseColumns()[0]);
				}
			}

		Cursor cu;

		// The path comes with a leading slash, so the text after it is either a row count or the
		// word "histgram".
		final String path = uri.getPath(); /* ex. "/0" "/histgram" */
		final String num = path.substring(1);
		int query_num = 0;
			try
			{
				// Integer.decode also accepts forms such as "0x10"; text that is not a number,
				// such as "histgram", leaves query_num at 0.
				query_num = Integer.decode(num);
			}
			catch (Throwable tro)
			{
			}
			if (debug)
			{
				Config.Debug("query num : " + query_num);
			}

		// A nonzero number, as sent by QueryNum, selects a limited query; "histgram" together with
		// columns selects a grouped query on the first column; anything else reads the whole
		// table.
		if (query_num != 0)
		{
			cu = this.LogTable().Read().Query(query_num + "");
		}
		else if (num.equals("histgram")
			&& (this.DatabaseColumns() != null)
			)
		{
			// QueryXY sends the column and its count for this path; only the first column is
			// forwarded here.
			cu = this.LogTable().Read().Query(this.DatabaseColumns()[0], null);
		}
		else
		{
			cu = this.LogTable().Read().Query();
		}

			if (debug)
			{
				Config.Debug("cursor count : " + cu.getCount());
			}

		return cu;
	}

	public static final void UpdateStatusbar(
		final Context c
		)
	{
		// Redraws from the reading stored in Config, with no ticker and no estimate.
		DataModule.UpdateStatusbar(c, new BatteryData(new Config(c)), null, 0);
	}

	public static final void UpdateStatusbar(
		final Context c, final BatteryData bd, final String ticker, final long esti_time
		)
	{
		final Config conf = new Config(c);
			// Nothing is posted when the icon option is off.
			if (conf.Icon())
			{
				final String unit_str = conf.TempUnitString();
				final String esti_str;
				if (esti_time > 0)
				{
					// esti_time is in minutes; 135 gives hours 2 and mins 15, shown as hours then
					// minutes, while 45 gives hours 0 and is shown as plain minutes. A value of
					// zero or less gives no estimate text.
					final long mins = esti_time % 60;
					final long hours = esti_time / 60;
					if (hours == 0)
					{
						esti_str = esti_time + c.getString(R.string.widget_minute);
					}
					else
					{
						esti_str = hours + c.getString(R.string.widget_hour) + mins +
							c.getString(R.string.widget_minute);
					}
				}
				else
				{
					esti_str = null;
				}

			// Normalizes with conf before any value is read for display.
			bd.Normalize(conf);
			final String temp_string = bd.GetTemperature() + "";
			final String health_string = bd.StringHealth(c);
			final String battery_string = bd.StringStatus(c);
			final NotificationBar bar = new NotificationBar(c, STATUSBAR_ID, LogPanel.class);
				bar.icon = bd.GetIconSmall();
				// An explicit ticker, which is the alarm text from WriteBattData, wins over the
				// ticker setting; when there is neither, tickerText is left unset.
				if (ticker != null)
				{
					bar.tickerText = ticker;
				}
				else if (conf.Ticker())
				{
					bar.tickerText = ((esti_str == null) ?
						c.getString(R.string.bar_ticker2,
							temp_string,
							battery_string,
							unit_str
							) :
						c.getString(R.string.bar_ticker_esti2,
							temp_string,
							battery_string,
							esti_str,
							unit_str
							)
						);
				}
				bar.flags = Notification.FLAG_ONGOING_EVENT;

			final NotificationBar.Widget widget = bar.Layout(R.layout.status);
				widget.SetImage(R.id.sbid_icon, bd.GetIconSmall());

				widget.SetText(R.id.sbid_temp, R.string.bar_temp2,
					bd.GetTemperature(), unit_str);
				widget.SetText(R.id.sbid_cond, R.string.bar_cond,
					health_string);
				widget.SetText(R.id.sbid_stat, R.string.bar_stat,
					battery_string);
				// The stored reading's date is shown in brackets.
				widget.SetText(R.id.sbid_time, "[ " + bd.StringDate() + " ]");

				if (esti_str == null)
				{
					// With no estimate, the field is blanked instead of hidden.
					widget.SetText(R.id.sbid_esti, "");
				}
				else
				{
					widget.SetText(R.id.sbid_esti, R.string.bar_esti,
						esti_str);
				}

				// The notification is posted only after all the fields have been set.
				widget.FlushModification();
			}
	}

	public static final void RemoveStatusbar(
		final Context c
		)
	{
		// Flushes a bar that has the same id but no content set.
		new NotificationBar(c, STATUSBAR_ID).FlushModification();
	}

	/**
	 * Silent mode gives no sound and no vibration; with no ringtone id, only the configured
	 * pattern is used, and it may be null. When the ringer is audible with a nonzero volume, the
	 * ringtone plays plus the configured pattern; in vibrate mode or at volume 0,
	 * VIBRATION_PATTERN is used whatever the vibration setting.
	 */
	public static final void LimitNotification(
		final int ringer_mode, final int ringer_volume,
		final Context c, final RingList rlst,
		final long ringtone_id, final long ringtone_time, final long[] vibrate_pt
		)
	{
		long[] vpat;
		if (ringer_mode == AudioManager.RINGER_MODE_SILENT)
		{
			vpat = null;
		}
		else if (ringtone_id != 0)
		{
			if ((ringer_mode != AudioManager.RINGER_MODE_VIBRATE) && (ringer_volume > 0))
			{
				// The sign of the id selects the source: 12 gives id 12 with kind 0, and -12 gives
				// id 12 with kind 1.
				final Uri uri = rlst.GetContentUri(
					Math.abs(ringtone_id),
					(ringtone_id >= 0) ? 0 : 1
					);
					// Only a looping list replaces a zero play time with STATUSBAR_RINGTONE_TIME;
					// a non-looping list receives the configured time unchanged, even when it is
					// zero.
					RingList.InstantPlay(c, uri, rlst.GetDlgLooping() ?
						((ringtone_time == 0) ? DataModule.STATUSBAR_RINGTONE_TIME : ringtone_time) :
						ringtone_time
						);
				vpat = vibrate_pt;
			}
			else
			{
				vpat = DataModule.VIBRATION_PATTERN;
			}
		}
		else
		{
			vpat = vibrate_pt;
		}

		if (vpat != null)
		{
			GetSystemVibrator(c).vibrate(vpat, -1);
		}
	}

	public static final void WriteBattData(
		final Task.Status st, final Intent i
		)
	{
		// Constructing BatteryModifier already logs the reading, saves the estimate and decides
		// the alarms, so everything below sees the saved state.
		final BatteryModifier bm = new BatteryModifier(st, i);
		final Config conf = new Config(st.Context());

		// The ring list is created only when an alarm fires, at most once, and is shared by both
		// alarm branches.
		RingList creg = null;
		String ticker = null;

		final AudioManager audio = DataModule.GetSystemAudio(conf.Context());
		// The ringer state is read once, before either alarm runs.
		final int ringer_mode = audio.getRingerMode();
		final int ringer_volume = audio.getStreamVolume(AudioManager.STREAM_RING);

			if (bm.flag_alarm_upper)
			{
				if (creg == null)
				{
					creg = new RingList(st.Scope());
				}
				ticker = conf.Context().getString(R.string.bar_level_upper);
				DataModule.LimitNotification(
					ringer_mode, ringer_volume,
					conf.Context(), creg,
					conf.UpperAudio(), conf.UpperAudioTime(),
					(conf.UpperVib() ? DataModule.VIBRATION_PATTERN : null)
					);
			}

			if (bm.flag_alarm_lower)
			{
				if (creg == null)
				{
					creg = new RingList(st.Scope());
				}
				ticker = conf.Context().getString(R.string.bar_level_lower);
				DataModule.LimitNotification(
					ringer_mode, ringer_volume,
					conf.Context(), creg,
					conf.LowerAudio(), conf.LowerAudioTime(),
					(conf.LowerVib() ? DataModule.VIBRATION_PATTERN : null)
					);
			}

			// UpdateAll returns the estimated minutes or -1; a value of zero or less makes
			// UpdateStatusbar show no estimate.
			final long esti_m = new WidgetModifier(conf.Context()).UpdateAll();
			DataModule.UpdateStatusbar(conf.Context(), bm.batt_new, ticker, esti_m);
	}

	/**
	 * Resolver over the app authority that keeps one cursor: the query methods open it, and the
	 * Get methods move over it and read it.
	 */
	public static final class BatteryLog extends net.renvevan.android.libs.DataModule.Resolver
	{
		public static final String TABLE_NAME_V1 = "t_logs2";

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_DATE = "m_date";
		public static final String COLUMN_TIME = "m_time";
		public static final String COLUMN_LEVEL = "m_levl";
		public static final String COLUMN_TEMP = "m_temp";
		public static final String COLUMN_STAT = "m_stat";
		public static final String COLUMN_PLUG = "m_plug";
		public static final String COLUMN_HEALTH = "m_hlth";
		public static final String COLUMN_SCALE = "m_scle";
		public static final String COLUMN_TECH = "m_tech";

		@Override
		public final TableName[] TableNameList()
		{
			return new TableName[]{
				new TableName(
					BatteryLog.TABLE_NAME_V1,
					100
					),
			}
			;
		}

		@Override
		public final String[] ColumnList()
		{
			// Alternating pairs of column name and SQL type.
			return new String[]{
				BatteryLog.COLUMN_ID, "INTEGER PRIMARY KEY",
				BatteryLog.COLUMN_DATE, "TEXT",
				BatteryLog.COLUMN_TIME, "INTEGER", /* 1970/01/01 00:00:00 からのミリ秒(long) */
				BatteryLog.COLUMN_LEVEL, "INTEGER",
				BatteryLog.COLUMN_TEMP, "INTEGER",
				BatteryLog.COLUMN_STAT, "INTEGER",
				BatteryLog.COLUMN_PLUG, "INTEGER",
				BatteryLog.COLUMN_HEALTH, "INTEGER",
				BatteryLog.COLUMN_SCALE, "INTEGER",
				BatteryLog.COLUMN_TECH, "TEXT",
			}
			;
		}

		public BatteryLog(
			final Scope c
			)
		{
			super(c, R.string.app_authority);
		}

		public final void QueryNum(
			final String num
			)
		{
			// The number is sent as the path, which onQuery decodes as a row limit.
			final String qnum = num + "";
				this.Cursor(
					qnum,
					null,
					null,
					BatteryLog.COLUMN_TIME + " desc"
					);
				if (Config.GetDebug(this.Context()))
				{
					Config.Debug("query latest (" + qnum + ") cursor count : " + this.CursorCount());
				}
		}

		public final void QueryXY(
			final long lm_time, final String[] columns
			)
		{
			final Config conf = new Config(this.Context());
				// A single column asks for the "histgram" path, selecting each value with its
				// count; otherwise the given columns are read newest first. Both are limited by
				// the Config time window.
				if (columns.length == 1)
				{
					this.Cursor(
						"histgram",
						new String[]{
							columns[0],
							"count(" + columns[0] + ")",
						}
						,
						conf.LogdayTimeLimitQuery(lm_time)
						);
				}
				else
				{
					this.Cursor(
						(String)null,
						columns,
						conf.LogdayTimeLimitQuery(lm_time),
						BatteryLog.COLUMN_TIME + " desc"
						);
				}
				if (Config.GetDebug(this.Context()))
				{
					Config.Debug("query list cursor count : " + this.CursorCount());
				}
		}

		public final void ClearLog(
			)
		{
			// Passes no selection.
			this.Delete((String)null, null);
		}

		public final void InsertLog(
			final ContentValues cv
			)
		{
			this.Insert(null, cv);
		}

		public final void UpdateLog(
			final ContentValues cv, final long id
			)
		{
			// Only UpdateLog is matched by row id.
			this.Update(
				null,
				cv,
				BatteryLog.COLUMN_ID + "=" + id
				);
		}

		public final void DeleteLog(
			final long before_time
			)
		{
			this.Delete(
				(String)null,
				BatteryLog.COLUMN_TIME + "<=" + before_time
				);
		}

		/**
		 * Empties the log, then walks backwards in time from bdata and inserts cnt synthetic rows
		 * 5 to 30 minutes apart. Level moves by 1 and temperature by 10 per row, in runs of random
		 * length. The result is always false.
		 */
		public final boolean DebugDataCreate(
			final BatteryData bdata, int cnt
			)
		{
			this.ClearLog();

			BatteryData prv, current;

				current = bdata;
				prv = new BatteryData(current.info_time);
					prv.CopyInfo(current);
					// Sets the starting temperature for the synthetic series.
					prv.SetTemperature(300);

			long level_rnd = 0, temp_rnd = 0;
				while (cnt != 0)
				{
					// Math.random() * 25 + 0.5 truncates to 0..25, so the gap is 5 to 30 minutes.
					final long minutes =
						(long)(Math.random() * 25.0 + 0.5) + 5;
					final BatteryData obj = new BatteryData(
						prv.info_time - (minutes * DateTime.LONG_MINUTE)
						)
						;
						obj.CopyInfo(prv);

					final int lv0 = DataModule.DebugLoopClip(prv.GetLevel(), 0, 100);
					final int tv0 = DataModule.DebugLoopClip(prv.GetTemperature(), 100, 500);

					// A run counter counts the steps left in one direction; when it reaches zero,
					// a new nonzero run is drawn that stays within range, so lv0 97 with a draw of
					// 8 gives three rising steps to 100.
					if (level_rnd == 0)
					{
						level_rnd = DataModule.DebugLoopRnd(lv0, 0, 100);
					}
					if (temp_rnd == 0)
					{
						temp_rnd = DataModule.DebugLoopRnd(tv0, 100, 1000);
					}

					if (level_rnd < 0)
					{
						obj.SetLevel(lv0 - 1);
						level_rnd++;
					}
					else
					{
						obj.SetLevel(lv0 + 1);
						level_rnd--;
					}

					if (temp_rnd < 0)
					{
						obj.SetTemperature(tv0 - 10);
						temp_rnd++;
					}
					else
					{
						obj.SetTemperature(tv0 + 10);
						temp_rnd--;
					}

					this.InsertLog(DataModule.GetContentValues(obj));

					cnt--;
					prv = obj;
				}

		return false;
		}

		public final int GetCount(
			)
		{
			return
				this.CursorCount()
				;
		}

		public final BatteryData GetLatest(
			final long now_ms
			)
		{
			// Moves the cursor to its first row, which is the newest when the cursor was opened by
			// QueryNum; an empty cursor gives null.
			return (this.CursorFirst() ? this.GetBatteryData(now_ms) : null);
		}

		public final long GetLatestID(
			)
		{
			// An empty cursor gives 0.
			return (this.CursorFirst() ? this.ReadID().longValue() : 0L);
		}

		public final int GetMinMax(
			final long[] min, final long[] max,
			final String[] columns
			)
		{
			return
				this.GetMinMax(min, max, this.CursorColumn(columns))
				;
		}

		/**
		 * Scans every cursor row: the first row seeds both arrays and later rows widen them. Both
		 * arrays need at least columns.length slots. Null columns or an empty cursor leave them
		 * untouched, and the result is always 0.
		 */
		public final int GetMinMax(
			final long[] min, final long[] max,
			final int[] columns
			)
		{
			int index, i;
			long k;
			if (columns != null)
			{
				if (this.CursorFirst())
				{
					index = 0;
						do
						{
							if (index == 0)
							{
								for (i = 0; i != columns.length; i++)
								{
									max[i] = min[i] = this.ReadLong(columns[i]);
								}
							}
							else
							{
								for (i = 0; i != columns.length; i++)
								{
									if (min[i] > (k = this.ReadLong(columns[i])))
									{
										min[i] = k;
									}
									if (max[i] < k)
									{
										max[i] = k;
									}
								}
							}
							index++;
						}
						while (this.CursorNext());
				}
			}

		return 0;
		}

		public final int GetMinMax01(
			final long[] col0, final long[] col1
			)
		{
			// col0 receives the minima and col1 the maxima; index 0 and 1 of each array refer to
			// cursor columns 0 and 1.
			return
				this.GetMinMax(col0, col1, new int[]{0, 1})
				;
		}

		public final long[][] GetArray01(
			)
		{
			long[][] array;

				// Returns one row of the first two cursor columns for each cursor row, or null
				// when there are no rows.
				if (this.CursorFirst())
				{
					final int rows = this.CursorCount();
						if (rows > 0)
						{
							array = new long[rows][2];
							
							int index = 0;
								do
								{
									array[index][0] = this.ReadLong(0);
									array[index][1] = this.ReadLong(1);
									index++;
								}
								while (this.CursorNext());
						}
						else
						{
							array = null;
						}
				}
				else
				{
					array = null;
				}

		return array;
		}

		public final BatteryData GetBatteryData(
			final long now_ms
			)
		{
			// The time is taken first from the stored milliseconds, then by parsing the date text,
			// and last from now_ms.
			final Long l_time = this.ReadLong(BatteryLog.COLUMN_TIME);
			final String f_date;
				final BatteryData bdata = ((l_time != null) ?
					new BatteryData(l_time) :
						(((f_date = this.ReadString(BatteryLog.COLUMN_DATE)) != null) ?
							new BatteryData(f_date) :
								new BatteryData(now_ms)
							)
					)
					;

			// Only columns that are not null override the defaults of the new reading.
			Integer i_val;
				if ((i_val = this.ReadInteger(BatteryLog.COLUMN_LEVEL)) != null)
				{
					bdata.SetLevel(i_val);
				}

				if ((i_val = this.ReadInteger(BatteryLog.COLUMN_TEMP)) != null)
				{
					bdata.SetTemperature(i_val);
				}

				if ((i_val = this.ReadInteger(BatteryLog.COLUMN_STAT)) != null)
				{
					bdata.SetStatus(i_val);
				}

				if ((i_val = this.ReadInteger(BatteryLog.COLUMN_PLUG)) != null)
				{
					bdata.SetPlugged(i_val);
				}

				if ((i_val = this.ReadInteger(BatteryLog.COLUMN_HEALTH)) != null)
				{
					bdata.SetHealth(i_val);
				}

				if ((i_val = this.ReadInteger(BatteryLog.COLUMN_SCALE)) != null)
				{
					bdata.SetScale(i_val);
				}

			final String tech;
				if ((tech = this.ReadString(BatteryLog.COLUMN_TECH)) != null)
				{
					bdata.SetTechnology(tech);
				}

		return bdata;
		}

		/**
		 * Least-squares fit of battery percent against minutes relative to new_time over the
		 * cursor rows, newest first. Reading backwards, it stops at the first row where the trend
		 * reverses against the newest value: a row higher than the newest while charging, or lower
		 * while discharging. Rows whose date does not parse to a nonzero time are skipped and not
		 * counted. The fit needs at least two cursor rows and at least two rows actually used.
		 */
		public final Estimate GetEstimate(
			final long new_time, final boolean is_charging
			)
		{
			Estimate estimate;

				if ((this.CursorCount() >= 2) && this.CursorFirst())
				{
					final boolean debug = Config.GetDebug(this.Context());
					if (debug)
					{
						Config.Debug("!!");
						Config.Debug("!! estimate start !!");
						Config.Debug("charging : " + is_charging);
					}

					// Measuring x from new_time makes the intercept the level at new_time, and
					// older rows get negative x.
					final double mm_time = (double)new_time / DateTime.LONG_MINUTE;
					double count, row, col, mm, mul, col0;
						count = row = col = mm = mul = col0 = 0;
					int index;
						index = 0;
					// x comes from the date text column, not from the millisecond time column.
					final int columnX = this.CursorColumn(BatteryLog.COLUMN_DATE);
					final int columnY = this.CursorColumn(BatteryLog.COLUMN_LEVEL);
					final int scale_n = this.CursorColumn(BatteryLog.COLUMN_SCALE);
						if ((columnX >= 0) && (columnY >= 0))
						{
								do
								{
									final long datetime = DateTime.GetSQLTime(this.ReadString(columnX));
										if (datetime != 0)
										{
											final double pos = ((double)datetime / DateTime.LONG_MINUTE) - mm_time;
											// Level is scaled to a percent of the row's scale, for
											// example 50 of 200 gives 25; when there is no scale
											// column, 100 is used.
											final double percent = ((double)this.ReadInteger(columnY)
												/ (double)((scale_n < 0) ? 100 : this.ReadInteger(scale_n))) * 100.0
												;		if (debug)
													{
														Config.Debug("index : " + index);
														Config.Debug("level : " + percent);
													}

											if (index == 0)
											{
												col0 = percent;
											}
											else if (is_charging ? (percent > col0) : (percent < col0))
											{
												break;
											}

											// Accumulates count = Σx², row = Σxy, col = Σx and mm
											// = Σy, with index as n.
											count += pos * pos;
											row += pos * percent;
											col += pos;
											mm += percent;
											index++;
										}
								}
								while (this.CursorNext());

								if (debug)
								{
									Config.Debug("!! estimate counts : " + index);
								}
								if (index >= 2)
								{
									// n·Σx² − (Σx)² is zero when every x is equal, for example
									// when all rows share the same date.
									final double denom = count * index - col * col;
										if (denom != 0.0D)
										{
											if (debug)
											{
												Config.Debug("!! estimate t : " + denom);
											}

											estimate = new Estimate();
												// For the points (-60 min, 60%) and (0, 50%): Σx =
												// -60, Σx² = 3600, Σy = 110, Σxy = -3600, denom =
												// 3600, so the gradient is -600/3600 = -1/6 and the
												// intercept is 50.
												estimate.gradient = (float)((row * index - col * mm) / denom);
												estimate.intercepts = (float)((count * mm - row * col) / denom);
												if (debug)
												{
													Config.Debug("!! estimate gradient : " + estimate.gradient);
													Config.Debug("!! estimate intercepts : " + estimate.intercepts);
												}

												if (estimate.gradient == 0)
												{
													/* 予想不可能 */
													estimate = null;
												}
										}
										else
										{
											estimate = null;
										}
								}
								else
								{
									estimate = null;
								}
						}
						else
						{
							estimate = null;
						}
				}
				else
				{
					estimate = null;
				}

		return estimate;
		}

		public static final class Estimate
		{
			/*
				y = ax + b (y = メモリ%, x = 時刻(分))
				0 = ax + b (メモリ%が 0 %となる x を求める)
				0 = ax     (説明用：aが負数の時のみ用いれる)
				0 / a = x
				x = ( 0 / a) - (b / a) | 0 / a は、後ろがマイナスの時データが無いことを意味する。
				x = (-b / a)
					 ^^^^^^ここだけを使う。
			*/
			public float gradient;
			public float intercepts;

			/**
			 * Minutes after the fit's reference time until the line reaches 0%; the example above
			 * gives -50 / (-1/6) = 300.
			 */
			public final float GetRest0(
				)
			{
				return
					-this.intercepts / this.gradient;
			}

			/**
			 * Minutes until the line reaches 100%; a gradient of 0.5 with an intercept of 40 gives
			 * 120.
			 */
			public final float GetRest1(
				)
			{
				return
					(100 - this.intercepts) / this.gradient;
			}

			/**
			 * Writes zeros for null, matching Load, which treats a zero gradient as no estimate;
			 * GetEstimate never returns a zero gradient.
			 */
			public static final void Save(
				final Context c, final Estimate est
				)
			{
				if (est == null)
				{
					new Config(c).Get().edit()
						.putFloat("etg", 0)
						.putFloat("eti", 0)
						.commit()
					;
				}
				else
				{
					new Config(c).Get().edit()
						.putFloat("etg", est.gradient)
						.putFloat("eti", est.intercepts)
						.commit()
					;
					if (Config.GetDebug(c))
					{
						Config.Debug("save gradient : " + est.gradient);
						Config.Debug("save intercepts : " + est.intercepts);
					}
				}
			}

			public static final Estimate Load(
				final Context c
				)
			{
				final boolean debug = Config.GetDebug(c);
				final SharedPreferences prefs = new Config(c).Get();
				// The intercept is read only when the gradient is nonzero.
				final float gradient = prefs.getFloat("etg", 0);

					if (debug)
					{
						Config.Debug("load gradient : " + gradient);
					}

				Estimate est;
					if (gradient != 0)
					{
						est = new Estimate();
							est.gradient = gradient;
							est.intercepts = prefs.getFloat("eti", 0);
							if (debug)
							{
								Config.Debug("load intercepst : " + est.intercepts);
							}
					}
					else
					{
						est = null;
					}

			return est;
			}
		}
	}

	/**
	 * Binds both widget provider classes to their own layouts; the Set calls made below are pushed
	 * out by UpdateWidget.
	 */
	public static final class WidgetModifier extends WidgetManager.Modifier
	{
		public WidgetModifier(
			final Context c
			)
		{
			super(
				c,
				new WidgetManager.Modifier.Bind[]{
					new WidgetManager.Modifier.Bind(
						EventModule.WidgetEvents.class,
						R.layout.widget
						),
					new WidgetManager.Modifier.Bind(
						EventModule.WidgetEventsNoBG.class,
						R.layout.widget_nobg
						),
				}
				);
		}

		/**
		 * Shows placeholders and hides the hour fields.
		 */
		public final void UpdateRemove(
			)
		{
			this.SetImage(R.id.vid_widget_icon, R.drawable.widget_none);
			this.SetText(R.id.vid_widget_level, "--");
			this.SetText(R.id.vid_widget_temperature, "--");
			this.SetText(R.id.vid_widget_minute, "--");
			this.SetText(R.id.vid_widget_temp_unit, new Config(this.Context()).TempUnitString());
			this.SetVisivility(R.id.vid_widget_hour, View.GONE);
			this.SetVisivility(R.id.vid_widget_hour_tail, View.GONE);
			this.UpdateWidget();
		}

		/**
		 * Returns the estimated minutes, or -1 when no estimate fits the current charging state.
		 */
		public final long UpdateAll(
			)
		{
			final Config conf = new Config(this.Context());
			final boolean debug = Config.GetDebug(this.Context());

			final BatteryData bdata = new BatteryData(new Config(this.Context()));
			final BatteryLog.Estimate valid_esti = BatteryLog.Estimate.Load(this.Context());

			// Normalize returns the charging state that decides both the icon and which end of the
			// fitted line is used.
			final boolean charging = bdata.Normalize(conf);
			final long level = bdata.GetLevel();

				if (debug)
				{
					Config.Debug("widget level : " + level);
					Config.Debug("widget charging : " + charging);
					Config.Debug("widget temperature : " + bdata.GetTemperature());
				}

			/* ウィジェット画像を設定 */
			this.SetImage(
				R.id.vid_widget_icon,
				((charging) ?
					R.drawable.widget_plus :
					((level < 0 + 21) ? R.drawable.widget_0 : ((level < 0 + 51) ? R.drawable.widget_1 : ((level < 0 + 81) ? R.drawable.widget_2 : R.drawable.widget_3)))
					)
				)
				;
			this.SetText(R.id.vid_widget_level, bdata.GetLevel() + "");
			this.SetText(R.id.vid_widget_temperature, bdata.GetTemperature() + "");

				long total_min;
			long hours, mins;

				hours = -1;
				mins = -1;
				total_min = -1;

				if (valid_esti != null)
				{
					/*
						0 = ax + b (メモリ%が 0 %となる x を求める)
						0 = ax     (説明用：aが負数の時のみ用いれる)
						0 / a = x
						x = ( 0 / a) - (b / a) | 0 / a は、後ろがマイナスの時データが無いことを意味する。
						x = (-b / a)
					*/
						if (charging && (valid_esti.gradient > 0))
						{
							total_min = (long)(valid_esti.GetRest1() + 0.5F);
						}
						else if (!charging && (valid_esti.gradient < 0))
						{
							total_min = (long)(valid_esti.GetRest0() + 0.5F);
						}
							// For example 135 gives hours 2 and mins 15; hours are capped at 99
							// for display only.
							mins = total_min % 60;
							hours = total_min / 60;
							if (hours > 99)
							{
								hours = 99;
							}

							if (debug)
							{
								Config.Debug("estimate ok");
								Config.Debug("estimate gradiend : " + valid_esti.gradient);
								Config.Debug("estimate total : " + total_min);
								Config.Debug("estimate hour : " + hours);
								Config.Debug("estimate minutes : " + mins);
							}
				}

				// Hours are shown only when they are nonzero; minutes are always shown once the
				// split is valid.
				if ((hours >= 0) && (mins >= 0))
				{
					if (hours != 0)
					{
						this.SetVisivility(R.id.vid_widget_hour, View.VISIBLE);
						this.SetVisivility(R.id.vid_widget_hour_tail, View.VISIBLE);
						this.SetText(R.id.vid_widget_hour, hours + "");
					}
					else
					{
						this.SetVisivility(R.id.vid_widget_hour, View.GONE);
						this.SetVisivility(R.id.vid_widget_hour_tail, View.GONE);
					}
						this.SetText(R.id.vid_widget_minute, mins + "");
				}
				else
				{
					this.SetVisivility(R.id.vid_widget_hour, View.GONE);
					this.SetVisivility(R.id.vid_widget_hour_tail, View.GONE);
					this.SetText(R.id.vid_widget_minute, "--");
				}

			this.SetText(R.id.vid_widget_temp_unit, conf.TempUnitString());
			// Tapping the widget opens LogPanel.
			this.SetClick(R.id.vid_widget, new StartAction(this.Context(), LogPanel.class).PendingActivity());
			this.UpdateWidget();

		// total_min is returned uncapped, so the status bar can show more than 99 hours.
		return total_min;
		}
	}

	/**
	 * Inner class bound to the DataModule instance, opening the database file named here.
	 */
	public final class MainDatabase extends net.renvevan.android.libs.DataModule.Database
	{
		public MainDatabase(
			)
		{
			super("maindb2.db");
		}

		/**
		 * Each table built here gives a fresh BatteryLog on this database's scope whenever its
		 * resolver is requested.
		 */
		public final Table NewLogTable(
			)
		{
			return
				new net.renvevan.android.libs.DataModule.Database.Table(){
					@Override
					public final Resolver Resolver(
						)
					{
						return
							new BatteryLog(MainDatabase.this.Scope())
							;
					}
				}
				;
		}

		@Override
		public final void onRegister(
			)
		{
			// Registers the log table when the database is registered.
			MainDatabase.this.NewLogTable().Register(false);
		}
	}
}
