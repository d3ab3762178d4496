/*
 * Keeps a battery snapshot as extras in a single Intent. Static Get/Set helpers read and write one
 * named extra on any intent, and the instance methods apply them to the held intent. CopyInfo
 * pulls every field from a source intent into that held intent. The Convert methods turn the
 * stored integer codes into caller-chosen values. A null intent makes every getter return its
 * default and every setter do nothing.
 */
package net.renvevan.android.libs.sensor;

import android.content.Intent;
import android.os.BatteryManager;

public class Battery {
    /**
     * Lets the BatteryManager constants be written as Values.X, as the Convert methods do.
     */
    public static final class Values extends BatteryManager { }

    /**
     * Starts with an empty intent, so each getter returns its default until a setter or CopyInfo
     * fills the field.
     */
    public Battery() { m_intent = new Intent(); }
    /**
     * The given intent is kept, not copied, so setters write straight into the caller's intent.
     */
    public Battery(Intent o_intent) { m_intent = o_intent; }

    /**
     * Copies all ten fields. A field missing from the source is written as that getter's default:
     * a missing health becomes BATTERY_HEALTH_UNSPECIFIED_FAILURE, and a missing technology is
     * stored as null. Returns this, for chaining.
     */
    public final Battery CopyInfo(Intent i_src) {
        SetHealth(GetHealth(i_src));
        SetIconSmall(GetIconSmall(i_src));
        SetLevel(GetLevel(i_src));
        SetPlugged(GetPlugged(i_src));
        SetPresent(GetPresent(i_src));
        SetScale(GetScale(i_src));
        SetStatus(GetStatus(i_src));
        SetTechnology(GetTechnology(i_src));
        SetTemperature(GetTemperature(i_src));
        SetVoltage(GetVoltage(i_src));
        return this;
    }
    public final Battery CopyInfo(Battery i_src) { return CopyInfo(i_src.m_intent); }

    /**
     * Each argument is kept only if its constant equals the current health and is otherwise
     * nulled, then the first non-null one is returned. With health GOOD the result is i_good. A
     * code not listed here, such as BATTERY_HEALTH_COLD, gives null, and so does a matching
     * argument that is itself null.
     */
    public final <T> T ConvertHealth(T i_dead,T i_good,T i_overheat,T i_overvoltage,T i_unknown,T i_failure) {
        int v = GetHealth();
        i_dead = (v == Values.BATTERY_HEALTH_DEAD ? i_dead : null);
        i_good = (v == Values.BATTERY_HEALTH_GOOD ? i_good : null);
        i_overheat = (v == Values.BATTERY_HEALTH_OVERHEAT ? i_overheat : null);
        i_overvoltage = (v == Values.BATTERY_HEALTH_OVER_VOLTAGE ? i_overvoltage : null);
        i_unknown = (v == Values.BATTERY_HEALTH_UNKNOWN ? i_unknown : null);
        i_failure = (v == Values.BATTERY_HEALTH_UNSPECIFIED_FAILURE ? i_failure : null);
        return i_dead != null ? i_dead : i_good != null ? i_good : i_overheat != null ? i_overheat : i_overvoltage != null ? i_overvoltage : i_unknown != null ? i_unknown : i_failure;
    }
    /**
     * Only AC and USB are mapped. Plugged 0, which is also the default when the extra is absent,
     * and any other source give null.
     */
    public final <T> T ConvertPlugged(T i_ac,T i_usb) {
        int v = GetPlugged();
        i_ac = (v == Values.BATTERY_PLUGGED_AC ? i_ac : null);
        i_usb = (v == Values.BATTERY_PLUGGED_USB ? i_usb : null);
        return i_ac != null ? i_ac : i_usb;
    }
    /**
     * Works like ConvertHealth. Because a missing status defaults to BATTERY_STATUS_UNKNOWN, an
     * empty intent returns i_unknown.
     */
    public final <T> T ConvertStatus(T i_charging,T i_discharging,T i_full,T i_notcharging,T i_unknown) {
        int v = GetStatus();
        i_charging = (v == Values.BATTERY_STATUS_CHARGING ? i_charging : null);
        i_discharging = (v == Values.BATTERY_STATUS_DISCHARGING ? i_discharging : null);
        i_full = (v == Values.BATTERY_STATUS_FULL ? i_full : null);
        i_notcharging = (v == Values.BATTERY_STATUS_NOT_CHARGING ? i_notcharging : null);
        i_unknown = (v == Values.BATTERY_STATUS_UNKNOWN ? i_unknown : null);
        return i_charging != null ? i_charging : i_discharging != null ? i_discharging : i_full != null ? i_full : i_notcharging != null ? i_notcharging : i_unknown;
    }

    /**
     * The key strings match the extra names of the platform's battery-changed broadcast, so such
     * an intent can be read directly.
     */
    static final String ID_HEALTH = "health";
    /**
     * Absent health reads as BATTERY_HEALTH_UNSPECIFIED_FAILURE, not 0.
     */
    protected static final int GetHealth(Intent i_i) { return i_i != null ? i_i.getIntExtra(ID_HEALTH,BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) : BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE; }
    public final int GetHealth() { return GetHealth(m_intent); }
    protected static final void SetHealth(Intent o_i,int i_v) { if (o_i != null) { o_i.putExtra(ID_HEALTH,i_v); } }
    public final Battery SetHealth(int i_v) { SetHealth(m_intent,i_v); return this; }

    static final String ID_ICON_SMALL = "icon-small";
    protected static final int GetIconSmall(Intent i_i) { return i_i != null ? i_i.getIntExtra(ID_ICON_SMALL,0) : 0; }
    public final int GetIconSmall() { return GetIconSmall(m_intent); }
    protected static final void SetIconSmall(Intent o_i,int i_v) { if (o_i != null) { o_i.putExtra(ID_ICON_SMALL,i_v); } }
    public final Battery SetIconSmall(int i_v) { SetIconSmall(m_intent,i_v); return this; }

    static final String ID_LEVEL = "level";
    /**
     * Level is relative to GetScale: level 45 with scale 100 is 45 percent. Both default to 0, so
     * a caller dividing by the scale must check it for zero first.
     */
    protected static final int GetLevel(Intent i_i) { return i_i != null ? i_i.getIntExtra(ID_LEVEL,0) : 0; }
    public final int GetLevel() { return GetLevel(m_intent); }
    protected static final void SetLevel(Intent o_i,int i_v) { if (o_i != null) { o_i.putExtra(ID_LEVEL,i_v); } }
    public final Battery SetLevel(int i_v) { SetLevel(m_intent,i_v); return this; }

    static final String ID_PLUGGED = "plugged";
    protected static final int GetPlugged(Intent i_i) { return i_i != null ? i_i.getIntExtra(ID_PLUGGED,0) : 0; }
    public final int GetPlugged() { return GetPlugged(m_intent); }
    protected static final void SetPlugged(Intent o_i,int i_v) { if (o_i != null) { o_i.putExtra(ID_PLUGGED,i_v); } }
    public final Battery SetPlugged(int i_v) { SetPlugged(m_intent,i_v); return this; }

    static final String ID_PRESENT = "present";
    /**
     * An absent flag reads as false, the same as a battery reported missing.
     */
    protected static final boolean GetPresent(Intent i_i) { return i_i != null ? i_i.getBooleanExtra(ID_PRESENT,false) : false; }
    public final boolean GetPresent() { return GetPresent(m_intent); }
    protected static final void SetPresent(Intent o_i,boolean i_v) { if (o_i != null) { o_i.putExtra(ID_PRESENT,i_v); } }
    public final Battery SetPresent(boolean i_v) { SetPresent(m_intent,i_v); return this; }

    static final String ID_SCALE = "scale";
    protected static final int GetScale(Intent i_i) { return i_i != null ? i_i.getIntExtra(ID_SCALE,0) : 0; }
    public final int GetScale() { return GetScale(m_intent); }
    protected static final void SetScale(Intent o_i,int i_v) { if (o_i != null) { o_i.putExtra(ID_SCALE,i_v); } }
    public final Battery SetScale(int i_v) { SetScale(m_intent,i_v); return this; }

    static final String ID_STATUS = "status";
    /**
     * Absent status reads as BATTERY_STATUS_UNKNOWN, which ConvertStatus maps to i_unknown.
     */
    protected static final int GetStatus(Intent i_i) { return i_i != null ? i_i.getIntExtra(ID_STATUS,BatteryManager.BATTERY_STATUS_UNKNOWN) : BatteryManager.BATTERY_STATUS_UNKNOWN; }
    public final int GetStatus() { return GetStatus(m_intent); }
    protected static final void SetStatus(Intent o_i,int i_v) { if (o_i != null) { o_i.putExtra(ID_STATUS,i_v); } }
    public final Battery SetStatus(int i_v) { SetStatus(m_intent,i_v); return this; }

    static final String ID_TECHNOLOGY = "technology";
    /**
     * Unlike the numeric fields, an absent technology gives null.
     */
    protected static final String GetTechnology(Intent i_i) { return i_i != null ? i_i.getStringExtra(ID_TECHNOLOGY) : null; }
    public final String GetTechnology() { return GetTechnology(m_intent); }
    protected static final void SetTechnology(Intent o_i,String i_v) { if (o_i != null) { o_i.putExtra(ID_TECHNOLOGY,i_v); } }
    public final Battery SetTechnology(String i_v) { SetTechnology(m_intent,i_v); return this; }

    static final String ID_TEMPERATURE = "temperature";
    /**
     * The platform reports temperature in tenths of a degree Celsius, so 312 means 31.2 degrees.
     * An absent value reads as 0.
     */
    protected static final int GetTemperature(Intent i_i) { return i_i != null ? i_i.getIntExtra(ID_TEMPERATURE,0) : 0; }
    public final int GetTemperature() { return GetTemperature(m_intent); }
    protected static final void SetTemperature(Intent o_i,int i_v) { if (o_i != null) { o_i.putExtra(ID_TEMPERATURE,i_v); } }
    public final Battery SetTemperature(int i_v) { SetTemperature(m_intent,i_v); return this; }

    static final String ID_VOLTAGE = "voltage";
    protected static final int GetVoltage(Intent i_i) { return i_i != null ? i_i.getIntExtra(ID_VOLTAGE,0) : 0; }
    public final int GetVoltage() { return GetVoltage(m_intent); }
    protected static final void SetVoltage(Intent o_i,int i_v) { if (o_i != null) { o_i.putExtra(ID_VOLTAGE,i_v); } }
    public final Battery SetVoltage(int i_v) { SetVoltage(m_intent,i_v); return this; }

    /**
     * The only state. The reference is fixed but the intent's extras change with every setter.
     */
    private final Intent m_intent;
}
