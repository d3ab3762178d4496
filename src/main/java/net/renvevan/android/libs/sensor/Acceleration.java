/*
 * Passes accelerometer readings on to the listener given at construction. SensorType names the
 * accelerometer as the sensor to use, and each change event is handed on with its raw values
 * array.
 */
package net.renvevan.android.libs.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import net.renvevan.android.libs.Scope;

public class Acceleration extends Sensors {
    public Acceleration(Scope o_scope, Listener o_listener) {
        super(o_scope);
        m_listener = o_listener;
    }
    public Acceleration(Scope o_scope, Listener o_listener, int i_delay) {
        super(o_scope, i_delay);
        m_listener = o_listener;
    }

    public interface Listener { public void onAcceleration(Acceleration i_provider,float[] i_data); }
    private final Listener m_listener;

    protected final int SensorType() { return Sensor.TYPE_ACCELEROMETER; }
    public final void onAccuracyChanged(Sensor i_sensor,int i_accuracy) { }
    public final void onSensorChanged(SensorEvent i_event) {
        // Events from any other sensor type are dropped. Accuracy changes are ignored entirely.
        if (i_event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { m_listener.onAcceleration(this,i_event.values); }
    }
}
