/*
 * Relays updates from the system location service to a listener and tracks whether GPS has
 * started. The provider is chosen by a Provider, either by explicit name or by the best match for
 * its criteria. Resume starts updates and Pause stops them, each clearing the cached fix. The
 * object registers with a Scope, and its destructor pauses updates and removes the GPS status
 * listener added in the constructor.
 */
package net.renvevan.android.libs.sensor;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.List;

import net.renvevan.android.libs.Scope;

public class Location implements Scope.Destructor,LocationListener,GpsStatus.Listener {
    public static enum Status { DISABLED,TEMPORARILY_UNAVAILABLE,AVAILABLE }

    /**
     * Fields a caller sets before passing it to Resume or ProviderList. provider_name, when set,
     * bypasses the criteria entirely.
     */
    public static class Provider {
        public String provider_name = null;
        public boolean enabled_only = true;
        public boolean altitude = false;
        public boolean bearing = false;
        public boolean speed = false;
        public int accuracy = Values.ACCURACY_FINE;
        public int power_requirement = Values.POWER_MEDIUM;
        public long interval_hint = 0;
        public float min_distance_hint = 0;

        /**
         * Called before every provider lookup, so a subclass can fill the fields just in time.
         */
        protected void onProvider() { }

        Criteria Criteria() {
            Criteria result = new Criteria();

            result.setAccuracy(accuracy);
            result.setAltitudeRequired(altitude);
            result.setBearingRequired(bearing);
            // Cost is never allowed, whatever the fields say.
            result.setCostAllowed(false);
            result.setPowerRequirement(power_requirement);
            result.setSpeedRequired(speed);
            return result;
        }
        String GetProvider(Location i_location) {
            onProvider();
            // getBestProvider may return null when no provider matches, and Resume and Refs both
            // handle that case.
            return provider_name != null ? provider_name : i_location.m_manager().getBestProvider(Criteria(),enabled_only);
        }

        public final class Values extends Criteria { }
    }

    public interface Listener {
        public void onLocation(Location i_location);
        public void onLocation(Location i_location,Status i_status);
    }

    /**
     * The context returned by the scope is kept and used for every service lookup.
     */
    public Location(Scope o_scope,Listener o_listener) {
        m_listener = o_listener;
        m_context = o_scope.Register(this);
        m_manager().addGpsStatusListener(this);
    }

    /**
     * Prefers the fix delivered by updates. Otherwise it falls back to the last known fix of the
     * best enabled provider for default Provider criteria, which are fine accuracy and medium
     * power.
     */
    public final android.location.Location Refs() {
        if (m_location != null) return m_location;
        // With no provider enabled there is no last known fix.
        String provider = new Provider().GetProvider(this);
        return provider == null ? null : m_manager().getLastKnownLocation(provider);
    }
    /**
     * Unlike Refs, these read only the fix from updates, so they need an onLocationChanged since
     * the last Resume or Pause.
     */
    public final double RefsLatitude() { return m_location.getLatitude(); }
    public final double RefsLongitude() { return m_location.getLongitude(); }
    /**
     * Degrees scaled by one million but kept as doubles: 35.681 becomes 35681000.0.
     */
    public final double[] RefsGeoPoint() { return new double[] { RefsLatitude() * 1E6,RefsLongitude() * 1E6 }; }
    public final boolean RefsGpsEnabled() { return m_gps_enable; }

    public final List<String> ProviderList() { return m_manager().getAllProviders(); }
    public final List<String> ProviderList(Provider i_provider) { return m_manager().getProviders(i_provider.Criteria(),i_provider.enabled_only); }

    public final void Pause() {
        m_location = null;
        m_manager().removeUpdates(this);
    }
    public final String Resume() { return Resume(null); }
    /**
     * Without a Provider, the best enabled provider for empty criteria is used, with interval and
     * distance 0. Returns the chosen name, or null when none was found and no updates were
     * requested.
     */
    public final String Resume(Provider i_provider) {
        m_location = null;

        String pb = (i_provider == null ? m_manager().getBestProvider(new Criteria(),true) : i_provider.GetProvider(this));

        if (pb != null) {
            m_manager().requestLocationUpdates(pb,(i_provider == null ? 0 : i_provider.interval_hint),(i_provider == null ? 0 : i_provider.min_distance_hint),this);
        }
        return pb;
    }
    public final void onDestructor(Context o_context) { Pause(); m_manager().removeGpsStatusListener(this); }

    public final void onLocationChanged(android.location.Location i_location) { m_location = i_location; m_listener.onLocation(this); }
    public final void onProviderDisabled(String i_provider) { m_listener.onLocation(this,Status.DISABLED); }
    public final void onProviderEnabled(String i_provider) { m_listener.onLocation(this,Status.AVAILABLE); }
    public final void onStatusChanged(String i_provider,int i_status,Bundle i_bundle) {
        // OUT_OF_SERVICE and any unlisted code map to DISABLED.
        m_listener.onLocation(this,(i_status == LocationProvider.OUT_OF_SERVICE ? Status.DISABLED : i_status == LocationProvider.TEMPORARILY_UNAVAILABLE ? Status.TEMPORARILY_UNAVAILABLE : i_status == LocationProvider.AVAILABLE ? Status.AVAILABLE : Status.DISABLED));
    }
    /**
     * Other GPS events, such as a first fix or a satellite update, leave the flag unchanged.
     */
    public final void onGpsStatusChanged(int i_status) {
        if (i_status == GpsStatus.GPS_EVENT_STARTED) {
            m_gps_enable = true;
        } else if (i_status == GpsStatus.GPS_EVENT_STOPPED) {
            m_gps_enable = false;
        }
    }

    private android.location.Location m_location;
    private boolean m_gps_enable;
    private final Listener m_listener;
    private final Context m_context;

    /**
     * Looked up from the context on every call rather than cached.
     */
    private final LocationManager m_manager() { return (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE); }
}
