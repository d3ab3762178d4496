/*
 * Scope keeps an ordered list of destructor callbacks tied to a weakly held Context, runs them
 * when onDestroy is called, and then clears the list. Task.Section wraps one task in a temporary
 * Scope and returns whatever the task threw instead of rethrowing it. The Activity and Service
 * bases each create one Scope and one task provider lazily, and they destroy that Scope in their
 * own onDestroy before the platform's. The Activity base also sends creation through a Variant
 * interface, forwards context-menu and option-menu callbacks to pluggable handlers, and dispatches
 * activity results to receivers by request code.
 */
package net.renvevan.android.libs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class Scope {

	public interface ContextMenu {
		public void onContextMenuCreate(android.view.ContextMenu o_menu, View i_view);
		public boolean onContextMenuSelected(MenuItem i_item);
	}

	public interface Destructor {
		public void onDestructor(Context o_context);
	}

	public interface OptionMenu {
		public void onOptionMenuAttach(Activity o_activity);
		public boolean onOptionMenuCreate(Menu o_menu, boolean i_first);
		public boolean onOptionMenuSelected(MenuItem i_item);
	}

	public interface Task {
		public void onTask(Scope o_scope) throws Throwable;

		public final class Section {

			public static Throwable Start(Context o_context, Task o_task) {
				return Start(o_context, o_task, true);
			}

			/**
			 * Destructors run even when the task throws, because the catch takes any Throwable
			 * before onDestroy is called. The result is the caught Throwable, or null on success.
			 * With i_reverse true, the last-registered destructor runs first.
			 */
			public static Throwable Start(Context o_context, Task o_task, boolean i_reverse) {

				Throwable r = null;
				Scope sc = new Scope(o_context);

				try {
					o_task.onTask(sc);
				} catch (Throwable e) {
					r = e;
				}
				sc.onDestroy(i_reverse);
				return r;
			}

			public Section(Task o_task) {
				m_task = o_task;
			}

			public Throwable Start(Context o_context) {
				return Start(o_context, true);
			}

			public Throwable Start(Context o_context, boolean i_reverse) {
				return Start(o_context, m_task, i_reverse);
			}

			private final Task m_task;
		}
	}

	public static abstract class Activity extends android.app.Activity implements net.renvevan.android.libs.Task.Provider, Variant.Base {

		public static abstract class ActivityResultReceiver {

			abstract void Register(Activity o_activity);
		}

		/**
		 * Wraps the launching Intent without copying it, so setters on the returned StartAction
		 * change getIntent()'s object. Returns null when the activity has no intent.
		 */
		public final StartAction StartAction() {
			Intent i = getIntent();
			return i == null ? null : new StartAction(this, i, false);
		}

		public final void StartActionList(ActivityResultReceiver... o_recvs) {
			for(ActivityResultReceiver r : o_recvs)
				r.Register(this);
		}

		@Override
		public final Variant.Interface ThisInterface() {
			return StartAction().ThisInterface();
		}

		@Override
		public final Variant.PutInterface PutInterface() {
			return StartAction().PutInterface();
		}

		@Override
		public final Context Context() {
			return this;
		}

		@Override
		public final net.renvevan.android.libs.Task.Controller.Starter NewContextTask(net.renvevan.android.libs.Task o_task) {
			return m_task().NewContextTask(o_task);
		}

		@Override
		public final net.renvevan.android.libs.Task.Controller.Starter NewThreadTask(net.renvevan.android.libs.Task o_task) {
			return m_task().NewThreadTask(o_task);
		}

		/**
		 * The field is read under the lock, but the destructors run outside it, so callbacks do
		 * not hold the activity's monitor. m_scope is not reset, so a later Scope() call returns
		 * the same emptied instance.
		 */
		@Override
		public void onDestroy() {

			Scope sc = null;

			synchronized(this) {
				sc = m_scope;
			}
			if(sc != null) sc.onDestroy(true);
			super.onDestroy();
		}

		/**
		 * Final, so subclasses receive creation through the abstract onCreate(Variant.Interface).
		 * The saved state arrives as null on a first launch and is wrapped in a BundleInterface
		 * otherwise.
		 */
		@Override
		public final void onCreate(Bundle i_bundle) {

			super.onCreate(i_bundle);
			onCreate(
				i_bundle == null
				? null
				: new Variant.BundleInterface(i_bundle)
				);
		}

		protected abstract void onCreate(Variant.Interface o_i);

		/**
		 * Dispatch happens only after StartActionList has registered some receiver, because that
		 * is what creates m_result_list.
		 */
		@Override
		protected final void onActivityResult(int i_request_code, int i_result_code, Intent i_intent) {
			super.onActivityResult(i_request_code, i_result_code, i_intent);
			if(m_result_list != null)
				m_result_list.ProcessActivityResult(this, i_request_code, i_result_code, i_intent);
		}

		/**
		 * Created on first use and kept for the activity's lifetime; synchronized so that
		 * concurrent callers share one instance.
		 */
		public final synchronized Scope Scope() {
			if(m_scope == null) m_scope = new Scope(this);
			return m_scope;
		}

		// Context Menus

		public final void onContextMenuShow(View i_view, ContextMenu i_menu) {
			// The handler is stored before the menu opens so that the creation and selection
			// callbacks below can reach it. It stays set until the next show replaces it.
			m_context_menu = i_menu;
			registerForContextMenu(i_view);
			openContextMenu(i_view);
		}

		@Override
		public final void onCreateContextMenu(android.view.ContextMenu o_m, View i_v, android.view.ContextMenu.ContextMenuInfo i_i) {

			super.onCreateContextMenu(o_m, i_v, i_i);
			if(m_context_menu != null)
				m_context_menu.onContextMenuCreate(o_m, i_v);
		}

		@Override
		public final boolean onContextItemSelected(MenuItem i_item) {

			// A handler that returns true consumes the item; otherwise the default handling
			// decides.
			return
				(m_context_menu != null && m_context_menu.onContextMenuSelected(i_item))
				? true
				: super.onContextItemSelected(i_item)
				;
		}

		// Option Menus

		@Override
		public final boolean onCreateOptionsMenu(Menu o_menu) {

			// Attach Option Menu

			m_option_menu = onOptionMenu();

			// The handler is fetched from onOptionMenu() each time the menu is created and
			// receives the activity before any menu callback. When a handler exists, its result
			// replaces the parent's return value.
			if(m_option_menu != null)
				m_option_menu.onOptionMenuAttach(this);

			// First Parent

			boolean b = super.onCreateOptionsMenu(o_menu);

			// First Creation

			if(m_option_menu != null)
				b = m_option_menu.onOptionMenuCreate(o_menu, true);

			return b;
		}

		@Override
		public final boolean onPrepareOptionsMenu(Menu o_menu) {

			boolean b = super.onPrepareOptionsMenu(o_menu);

			// The handler is called again on every prepare with i_first false, so it can update
			// items it created when i_first was true.
			if(m_option_menu != null)
				b = m_option_menu.onOptionMenuCreate(o_menu, false);

			return b;
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem i_item) {

			return
				(m_option_menu != null && m_option_menu.onOptionMenuSelected(i_item))
				? true
				: super.onOptionsItemSelected(i_item)
				;
		}

		/**
		 * Subclasses override this to supply an option menu handler; null leaves only the default
		 * menu behaviour.
		 */
		protected OptionMenu onOptionMenu() {
			return null;
		}

		// Internal

		private final net.renvevan.android.libs.Task.Provider m_task() {
			// Created once on demand under the activity's lock and reused for all later context
			// and thread tasks.
			synchronized(this) {
				if(m_task == null)
					m_task = net.renvevan.android.libs.Task.Manager.New(this);
				return m_task;
			}
		}

		// Internal

		abstract static class ActivityResultList {
			abstract void ProcessActivityResult(Context o_context, int i_request_code, int i_result_code, Intent i_intent);
		}

		private Scope m_scope;
		private net.renvevan.android.libs.Task.Provider m_task;

		ActivityResultList m_result_list;	// Initialize on Demand
		ContextMenu m_context_menu;
		OptionMenu m_option_menu;
	}

	static abstract class ActivityResultReceiver extends Activity.ActivityResultReceiver {

		abstract void ProcessResult(Context o_context, int i_result_code, Intent i_intent);

		/**
		 * Derived from the class name, so all instances of one receiver class share a code. For
		 * example, a hash of -5 gives 5. Math.abs returns Integer.MIN_VALUE unchanged, so that one
		 * hash stays negative.
		 */
		int RequestCode() {
			return Math.abs(getClass().getName().hashCode());
		}

		@Override
		final void Register(Activity o_activity) {

			// The first registration creates the map. Its constructor stores this receiver but
			// does not put it in the map, so the Register call that follows is what adds every
			// receiver, the first included.
			if(o_activity.m_result_list == null)
				o_activity.m_result_list = new ActivityResultMap(this);
			((ActivityResultMap)o_activity.m_result_list).Register(this);
		}
	}

	public static abstract class Service extends android.app.Service implements net.renvevan.android.libs.Task.Provider {

		/**
		 * Same lazy, synchronized creation as the activity's Scope().
		 */
		public final synchronized Scope Scope() {
			if(m_scope == null) m_scope = new Scope(this);
			return m_scope;
		}

		@Override
		public final Context Context() {
			return this;
		}

		@Override
		public final net.renvevan.android.libs.Task.Controller.Starter NewContextTask(net.renvevan.android.libs.Task o_task) {
			return m_task().NewContextTask(o_task);
		}

		@Override
		public final net.renvevan.android.libs.Task.Controller.Starter NewThreadTask(net.renvevan.android.libs.Task o_task) {
			return m_task().NewThreadTask(o_task);
		}

		@Override
		public void onDestroy() {

			Scope sc = null;

			// Destructors run outside the service's lock and before the platform's teardown, as in
			// the activity base.
			synchronized(this) {
				sc = m_scope;
			}
			if(sc != null) sc.onDestroy(true);
			super.onDestroy();
		}

		// Internal

		private final net.renvevan.android.libs.Task.Provider m_task() {
			synchronized(this) {
				if(m_task == null)
					m_task = net.renvevan.android.libs.Task.Manager.New(this);
				return m_task;
			}
		}

		private Scope m_scope;
		private net.renvevan.android.libs.Task.Provider m_task;
	}

	/**
	 * Only a weak reference is kept, so a Scope does not keep its activity or service alive.
	 * Context() returns null once the context has been collected.
	 */
	public Scope(Context o_context) {
		m_context = new WeakReference<Context>(o_context);
	}

	public Context Context() {
		return m_context.get();
	}

	/**
	 * The identity check makes a second registration of the same object a no-op. Either way the
	 * current context, which may be null, is returned.
	 */
	public synchronized Context Register(Destructor o_destructor) {

		for(ListIterator<Destructor> i = m_list.listIterator(); i.hasNext(); )
			if(i.next() == o_destructor)
				return Context();
		m_list.add(o_destructor);
		return Context();
	}

	public synchronized void Unregister(Destructor o_destructor) {
		// List.remove compares with equals and drops the first matching entry; a destructor that
		// is not present is ignored.
		m_list.remove(o_destructor);
	}

	/**
	 * Each destructor receives the context as it is when that destructor runs, which may be null.
	 * The lock is held throughout, and because the list is cleared afterwards, a second call does
	 * nothing until new registrations arrive.
	 */
	public synchronized void onDestroy(boolean i_reverse) {

		if(i_reverse) {

			for(ListIterator<Destructor> i = m_list.listIterator(m_list.size()); i.hasPrevious(); )
				i.previous().onDestructor(Context());
		}
		else {

			for(ListIterator<Destructor> i = m_list.listIterator(); i.hasNext(); )
				i.next().onDestructor(Context());
		}

		m_list.clear();
	}

	/**
	 * Keeps registration order so that onDestroy can walk it forwards or backwards.
	 */
	private final List<Destructor> m_list = new ArrayList<Destructor>();
	private final WeakReference<Context> m_context;
}
