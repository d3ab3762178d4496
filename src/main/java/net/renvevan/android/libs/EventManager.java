/*
 * Service base that turns starts and binds into onEvent calls carrying a StartAction, with the
 * bind flag telling them apart. It brackets the service's life with onEventRun after creation and
 * onEventEnd after destruction.
 */
package net.renvevan.android.libs;

import android.content.Intent;
import android.os.IBinder;

public abstract class EventManager extends Scope.Service {
	
	public final void onStart(Intent i_i, int i_sid) {
		super.onStart(i_i, i_sid);
		synchronized(this) {
			// Event compares against this action during onEvent; a null intent leaves it null, so
			// Event returns false.
			m_action = i_i == null ? null : i_i.getAction();
			String s = m_action;
			onEvent(i_i == null ? new StartAction(this) : new StartAction(this, i_i, true), false);
			m_action = s;
		}
	}
	
	protected final boolean Event(String i_action_id) { return i_action_id.equals(m_action); }
	
	public final void onCreate() {
		super.onCreate();
		onEventRun();
	}
	
	public final void onDestroy() {
		super.onDestroy();
		onEventEnd();
	}
	
	public final IBinder onBind(Intent i_i) {
		synchronized(this) {
			m_action = i_i.getAction();
			return onEvent(new StartAction(this, i_i, true), true);
		}
	}
	
	protected abstract IBinder onEvent(StartAction o_action, boolean i_bind);
	protected abstract void onEventRun();
	protected abstract void onEventEnd();
	
	private String m_action;
}
