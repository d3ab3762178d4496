/*
 * Drives a repeating AlarmManager alarm that fires a fixed PendingIntent, with the clock type from
 * the SetType methods and timing from SetIntervals. Repeat replaces any alarm for the same intent
 * and records its start from the clock that matches the type; Stop cancels it. Destroying the
 * registering Scope stops the alarm and makes later Repeat calls do nothing.
 */
package net.renvevan.android.libs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

//********************************
// 定期実行ライブラリ
//********************************
public class TimerAction implements Scope.Destructor {
	// context pending
	private final PendingIntent m_action;
	// alarm type
	private int m_type;
	// start time
	private long m_start;
	// intervals
	private long m_initial;
	private long m_interval;
	// flag
	private boolean m_running;
	/**
	 * Set by onDestructor; afterwards Repeat does nothing while Stop still works.
	 */
	private boolean m_destructor;

	//********************************
	// 初期化
	//********************************
	public TimerAction(final Scope o_context, final Class<?> i_class, final String i_action) {
		this(o_context, new StartAction(o_context.Context(), i_class, i_action));
	}

	public TimerAction(final Scope o_context, final StartAction i_action) {
		this(o_context, i_action.Pending());
	}

	public TimerAction(final Scope o_context, final PendingIntent i_action) {
		m_type = AlarmManager.ELAPSED_REALTIME;
		// -1 until the first Repeat; StartTime returns it until then.
		m_start = -1;
		m_context = o_context.Register(this);
		m_action = i_action;
	}

	//********************************
	// 基点指定
	//********************************
	// 休止時間間隔(機器時間基準)
	public final TimerAction SetTypeSleep() {
		// RTC types do not wake a sleeping device; the _WAKEUP types do.
		m_type = AlarmManager.RTC;
		return this;
	}

	// スリープ時間関係なし(機器時間基準)
	public final TimerAction SetTypeWakup() {
		m_type = AlarmManager.RTC_WAKEUP;
		return this;
	}

	// 休止時間間隔(システム時間基準)
	public final TimerAction SetTypeSleepElapsed() {
		m_type = AlarmManager.ELAPSED_REALTIME;
		return this;
	}

	// スリープ時間関係なし(システム時間基準)
	public final TimerAction SetTypeWakupElapsed() {
		m_type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		return this;
	}

	//********************************
	// 実行処理
	//********************************
	// 間隔セット
	public final TimerAction SetIntervals(final long i_initial, final long i_interval) {
		// Stored only; takes effect on the next Repeat().
		m_initial = i_initial;
		m_interval = i_interval;
		return this;
	}

	// 状態チェック
	public final synchronized boolean Running() {
		return m_running;
	}

	// 定期実行開始
	public final synchronized void Repeat() {
		if(!m_destructor) {
			final AlarmManager o_alarm = m_alarm();
			// Cancelling first replaces any alarm already set for this PendingIntent.
			o_alarm.cancel(m_action);
			// Example: current time 1000, initial 5000, interval 60000 first fires at 6000, then
			// about every 60000.
			o_alarm.setRepeating(m_type, m_now() + m_initial, m_interval, m_action);
			m_running = true;
		}
	}

	// 引数で渡されたインターバル値で設定
	public final synchronized void Repeat(final long i_interval) {
		if(!m_destructor) {
			final AlarmManager o_alarm = m_alarm();
			o_alarm.cancel(m_action);
			// Starts at the current time, so the first alarm is due at once; m_initial and
			// m_interval are ignored.
			o_alarm.setRepeating(m_type, m_now(), i_interval, m_action);
			m_running = true;
		}
	}

	// 定期実行停止
	public final synchronized void Stop() {
		final AlarmManager o_alarm = m_alarm();
		o_alarm.cancel(m_action);
		m_running = false;
	}

	//********************************
	// 時間取得
	//********************************
	// 発動時間取得
	public final long StartTime() {
		return m_start;
	}

	// 現在時刻
	public final long CurrentTime() {
		// DateTime.GetTime for the RTC types, DateTime.GetTimeElapsed for the elapsed types,
		// matching the base each alarm type is measured against.
		return StartTimeRTC() ? DateTime.GetTime() : DateTime.GetTimeElapsed();
	}
	
	// 発動時間が機器時間基準かチェック
	public final boolean StartTimeRTC() {
		return m_type == AlarmManager.RTC || m_type == AlarmManager.RTC_WAKEUP;
	}

	// 発動時間がシステム時間基準かチェック
	public final boolean StartTimeElapsed() {
		return m_type == AlarmManager.ELAPSED_REALTIME || m_type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
	}
	
	//********************************
	// インターフェース
	//********************************
	// コンテキスト
	private final Context m_context;

	// コンテキスト取得
	protected final Context Context() {
		return m_context;
	}

	//********************************
	// 破棄イベント
	//********************************
	@Override public final synchronized void onDestructor(final Context o_context) {
		// Set before Stop so no later Repeat restarts the alarm; Stop re-enters this lock, which
		// Java allows.
		m_destructor = true;
		Stop();
	}

	//********************************
	// private
	//********************************
	// 開始時刻設定
	private final long m_now() {
		// Kept so StartTime reports when the latest Repeat began.
		m_start = CurrentTime();
		return m_start;
	}

	// alarm
	private final AlarmManager m_alarm() {
		return (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
	}
}
