/*
 * Wraps Android sensor registration for one sensor type: subclasses supply the type through
 * SensorType and receive events as the SensorEventListener. SensorList chooses the sensors, and
 * Resume registers each of them with the stored delay. Pause unregisters them, and m_register
 * keeps either step from running twice. The constructors register the object with a Scope, whose
 * destructor callback calls Pause.
 */
package net.renvevan.android.libs.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import net.renvevan.android.libs.Scope;

/**
 * 複数のセンサー情報（加速度,角速度,xyz軸）をまとめて取り扱うためのクラス
 */
abstract public class Sensors implements Scope.Destructor, SensorEventListener {

	public final static int TYPE_ACCELEROMETER = Sensor.TYPE_ACCELEROMETER;
	public final static int TYPE_GYROSCOPE = Sensor.TYPE_GYROSCOPE;

	public final static int DELAY_FASTEST = SensorManager.SENSOR_DELAY_FASTEST;
	public final static int DELAY_GAME = SensorManager.SENSOR_DELAY_GAME;
	public final static int DELAY_UI = SensorManager.SENSOR_DELAY_UI;
	public final static int DELAY_NORMAL = SensorManager.SENSOR_DELAY_NORMAL;

	/** Context */
	private final Context m_context;

	/** Register state */
	private boolean m_register;

	/** Delay. */
	private final int m_delay;

	/**
	 * センサーの種別を取得するメソッド
	 */
	abstract protected int SensorType();
	/**
	 * オーバーライドすると、適用するセンサーを絞り込むことができる
	 */
	protected List<Sensor> SensorSelected(List<Sensor> i_list) {
		// A null result tells SensorList to fall back to the default sensor.
		return null;
	}

	final protected List<Sensor> SensorList() {
		// The full list for the type is offered for filtering; returning it unchanged keeps every
		// sensor.
		List<Sensor> list = SensorSelected(Manager().getSensorList(SensorType()));
		if (list == null) {
			list = new ArrayList<Sensor>();
			Sensor sensor = Manager().getDefaultSensor(SensorType());
			// 端末にセンサーが無い場合は空のリストを返す
			if (sensor != null) {
				list.add(sensor);
			}
		}
		return list;
	}

	/** @return SensorManager */
	final protected SensorManager Manager() {
		return (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	final public void onDestructor(Context o_context) {
		Pause();
	}

	/**
	 *
	 * @param o_scope コンテキスト
	 */
	public Sensors(Scope o_scope) {
		m_context = o_scope.Register(this);
		m_delay = DELAY_NORMAL;
	}

	/**
	 *
	 * @param o_scope コンテキスト
	 * @param i_delay センサの検出間隔(少ない方がエネルギーを消費)
	 */
	public Sensors(Scope o_scope, int i_delay) {
		m_context = o_scope.Register(this);
		m_delay = i_delay;
	}

	/** @return サポートされるセンサーかどうかが返される。 */
	public final boolean IsSuppoerted() {

		int t = SensorType();
		int r = 0;
		for (Sensor o : SensorList()) {
			// Bits are ORed over the masked types, e.g. t=4 with one type-4 sensor gives r=4, so
			// true; an empty list leaves r=0, so false unless t is 0.
			r |= o.getType() & t;
		}

		return r == t;
	}

	/**
	 * センサーの一時停止
	 * onPause,onStopで実行すること。
	 */
	public final void Pause() {
		if (m_register) {
			m_register = false;

			// One call removes this listener from every sensor registered in Resume.
			Manager().unregisterListener(this);
		}
	}

	/**
	 * センサーの再開
	 * onResumeで実行すること。
	 */
	public final void Resume() {
		if (!m_register) {
			// Set even when SensorList is empty, so a later Resume does nothing until Pause runs.
			m_register = true;
			for (Sensor o : SensorList()) {
				Manager().registerListener(this, o, m_delay);
			}
		}
	}
}
