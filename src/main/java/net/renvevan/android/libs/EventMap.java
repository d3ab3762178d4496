/*
 * Broadcast receiver that routes intent actions through a table of mappings. Register listens for
 * every mapped action on an EventManager and records itself with that manager's Scope, whose
 * destructor callback unregisters it. On receipt the first mapping with a matching action is used:
 * an optional filter may drop the intent. Then either a StartAction carrying the mapping's event
 * id is started against a target class, or the mapping's task is handed to the task manager.
 */
package net.renvevan.android.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class EventMap extends BroadcastReceiver implements Scope.Destructor {
	
	public static abstract class Filter {
		public abstract boolean onEventFilter(StartAction o_action);
	}
	
	public static final class Mapping {
		public final String event;
		public final String action;
		public final Filter filter;
		public final Class<?> target;
		public final Task task;
		public Mapping(String i_id) {
			event = i_id;
			action = i_id;
			filter = null;
			target = null;
			task = null;
		}
		public Mapping(String i_id, Filter i_filter) {
			event = i_id;
			action = i_id;
			filter = i_filter;
			target = null;
			task = null;
		}
		public Mapping(String i_id, String i_action) {
			event = i_id;
			action = i_action;
			filter = null;
			target = null;
			task = null;
		}
		public Mapping(String i_id, String i_action, Filter i_filter) {
			event = i_id;
			action = i_action;
			filter = i_filter;
			target = null;
			task = null;
		}
		/**
		 * Task mappings have no event id; onReceive runs the task instead of starting an action.
		 */
		public Mapping(String i_action, Task i_task) {
			event = null;
			action = i_action;
			filter = null;
			target = null;
			task = i_task;
		}
	}
	
	public EventMap Register(EventManager o_event) {
		IntentFilter o_filter = new IntentFilter();
		for(int i = 0, t = m_map_action.length; i != t; i++) o_filter.addAction(m_map_action[i]);
		o_event.Scope().Register(this);
		o_event.registerReceiver(this, o_filter);
		return this;
	}

	@Override
	public void onDestructor(Context o_context) {
		// Failures, including a context that is not an EventManager, are ignored.
		try { ((EventManager)o_context).unregisterReceiver(this); } catch(Throwable o_exception) { }
	}
	
	/**
	 * Splits the mappings into parallel arrays that share one index. Every Mapping constructor
	 * leaves target null, so actions always go to the default class.
	 */
	public EventMap(Class<?> i_default_event_class, Mapping ... i_mapping) {
		m_default = i_default_event_class;
		final int t = i_mapping.length;
		m_map_event = new String[t];
		m_map_action = new String[t];
		m_map_filter = new Filter[t];
		m_map_target = new Class<?>[t];
		m_map_task = new Task[t];
		for(int i = 0; i != t; i++) {
			m_map_event[i] = i_mapping[i].event;
			m_map_action[i] = i_mapping[i].action;
			m_map_filter[i] = i_mapping[i].filter;
			m_map_target[i] = i_mapping[i].target;
			m_map_task[i] = i_mapping[i].task;
		}
	}
	
	@Override
	public void onReceive(Context o_context, Intent o_intent) {
		if(o_context == null || o_intent == null) return;
		final String s_action = o_intent.getAction();
		if(s_action == null) return;
		for(int i = 0, t = m_map_event.length; i != t; i++) {
			if(s_action.equals(m_map_action[i])) {
				StartAction o_start = new StartAction(o_context, o_intent, false);
				Filter o_filter = m_map_filter[i];
				// A filter rejection ends handling; later mappings for the same action are not
				// tried.
				if(o_filter != null && !o_filter.onEventFilter(o_start)) return;
				onEventMap(o_start);
				if(m_map_task[i] == null) {
					Class<?> o_target = m_map_target[i];
					String s_event = m_map_event[i];
					o_start.Action(s_event, o_target == null ? m_default : o_target).Start();
				} else {
					Task o_task = m_map_task[i];
					if(o_task != null) Task.Manager.NewContextTask(o_context, o_task);
				}
				return;
			}
		}
	}

	/**
	 * Hook called after the filter passes and before the action or task starts.
	 */
	protected void onEventMap(StartAction o_action) { }

	private final Class<?> m_default;
	private final String[] m_map_event;
	private final String[] m_map_action;
	private final Filter[] m_map_filter;
	private final Class<?>[] m_map_target;
	private final Task[] m_map_task;
}
