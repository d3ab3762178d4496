/*
 * Wraps an Intent together with a Context and an optional target class, offering chained setters,
 * start/stop helpers and PendingIntent builders. The target class decides what the generic Start,
 * Stop and Pending do: activity, service and broadcast receiver classes select the matching
 * platform call. Any other class, or none, falls back to a chooser, no stop, or a null
 * PendingIntent. Through the Variant interface, the intent's extras plus its action, type and data
 * under reserved keys can be read as a bundle and written back. ActivityResult receivers launch an
 * activity for a result and get the reply back wrapped as a StartAction.
 */
package net.renvevan.android.libs;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;

public class StartAction implements Variant.Provider {

	/**
	 * Reserved keys under which ThisInterface exposes the intent's action, type and data alongside
	 * its extras; writing these keys through PutInterface also updates the intent itself.
	 */
	public static final String STARTACTION_ROOT = "net.renvevan.android.libs.StartAction";
	public static final String INTENT_ACTION  = STARTACTION_ROOT + ".ACTION";
	public static final String INTENT_TYPE  = STARTACTION_ROOT + ".TYPE";
	public static final String INTENT_DATA  = STARTACTION_ROOT + ".DATA";

	public static final class Values extends Intent {
	}

	/**
	 * The class given here becomes the launch target in Start(ActivityResult), and the code
	 * derived from the receiver's own class name becomes the request code.
	 */
	public static abstract class ActivityResult extends Scope.ActivityResultReceiver {

		public ActivityResult(Class<?> i_class) {
			m_class = i_class;
		}

		/**
		 * A null reply intent reaches onActivityResult as a null action; any other reply is
		 * wrapped without copying.
		 */
		final void ProcessResult(Context o_context, int i_result_code, Intent i_intent) {

			onActivityResult(
				i_result_code,
				i_intent == null
				? null
				: new StartAction(o_context, i_intent, false)
			);
		}

		public abstract void onActivityResult(int i_result_code, StartAction o_action);

		final Class<?> m_class;

		/**
		 * Sets the result only when the action's context is an android Activity, passing the
		 * action's intent as the result data. For any other context nothing happens and null is
		 * returned.
		 */
		public static Activity Result(int i_result, StartAction i_action_must_not_be_null) {

			Activity a =
				!Activity.class.isInstance(i_action_must_not_be_null.m_context)
				? null
				: (Activity)i_action_must_not_be_null.m_context;

			if(a != null)
				a.setResult(i_result, i_action_must_not_be_null.Intent());
			return a;
		}

		/**
		 * Finishes only when Result found an activity, so a context that is not an activity is
		 * left untouched.
		 */
		public static Activity Finish(int i_result, StartAction i_action_must_not_be_null) {
			Activity a = Result(i_result, i_action_must_not_be_null);
			if(a != null) a.finish();
			return a;
		}
	}

	private enum ContextType {
		UNKNOWN,
		ACTIVITY,
		SERVICE,
		BROADCAST
	}

	/**
	 * Each helper builds a throwaway StartAction targeting the class and dispatches it at once.
	 */
	public static final void Start(Context o_c, Class<?> i_c) {
		new StartAction(o_c, i_c).Start();
	}

	public static final void StartActivity(Context o_c, Class<?> i_c) {
		new StartAction(o_c, i_c).StartActivity();
	}

	public static final void StartService(Context o_c, Class<?> i_c) {
		new StartAction(o_c, i_c).StartService();
	}

	public static final void StartService(ServiceConnection o_conn, Context o_c, Class<?> i_c) {
		new StartAction(o_c, i_c).Start(o_conn);
	}

	public static final void StopService(ServiceConnection o_conn, Context o_c, Class<?> i_c) {
		new StartAction(o_c, i_c).Stop(o_conn);
	}

	public static final void StopService(Context o_c, Class<?> i_c) {
		new StartAction(o_c, i_c).StopService();
	}

	//{ CONTRUCTOR ***********************************************************************************

	public static final StartAction NullAction(Context o_c) {
		// The only StartAction without an intent. For it, ThisInterface and PutInterface return
		// null and IsAction returns false.
		return new StartAction(o_c, (NullIntentClass)null);
	}

	/**
	 * Serves only as a parameter type, so that the cast null selects the private constructor over
	 * the public ones.
	 */
	private class NullIntentClass {}

	private StartAction(Context o_c, NullIntentClass i_ni) {

		m_context = o_c;
		m_intent = null;
	}

	public StartAction(Context o_c) {

		m_context = o_c;
		m_intent = new Intent();
	}

	/**
	 * With i_copy false the caller's Intent is shared, so later setters change it. The class stays
	 * null, so Start and Pending take their UNKNOWN paths until Class() is called.
	 */
	public StartAction(Context o_c, Intent i_intent, boolean i_copy) {

		m_context = o_c;
		m_intent =
			i_copy
			? new Intent(i_intent)
			: i_intent;
		m_class = null;
	}

	/**
	 * Sets an explicit component for the class and records the class so that m_type can classify
	 * it.
	 */
	public StartAction(Context o_c, Class<?> i_c) {

		m_context = o_c;
		m_class = i_c;
		m_intent = new Intent(o_c, i_c);
	}

	public StartAction(Context o_c, Class<?> i_c, String i_action) {

		m_context = o_c;
		m_class = i_c;
		m_intent = new Intent(o_c, i_c);
		Action(i_action);
	}

	public StartAction(Context o_c, String i_action) {

		m_context = o_c;
		m_intent = new Intent(i_action);
		m_class = null;
	}

	public StartAction(Context o_c, String i_action, Uri i_uri) {

		m_context = o_c;
		m_intent = new Intent(i_action, i_uri);
		m_class = null;
	}

	public StartAction(Context o_c, String i_action, String i_category) {

		m_context = o_c;
		m_intent = new Intent(i_action);
		Category(i_category);
		m_class = null;
	}

	//{ FLUSH ****************************************************************************************

	public final StartAction Class(Class<?> i_class) {

		// Updates the recorded class and the intent's component together, which keeps m_type in
		// step with the actual target.
		m_class = i_class;
		m_intent.setClass(m_context, i_class);
		return this;
	}

	public final StartAction Component(String i_package, String i_component) {

		// Sets the component without touching m_class, so m_type still reflects the previous
		// class, or UNKNOWN if there was none.
		m_intent.setComponent(new ComponentName(i_package, i_component));
		return this;
	}

	public final StartAction Flags(int i_flags) {

		// Replaces all existing flags rather than adding to them.
		m_intent.setFlags(i_flags);
		return this;
	}

	public final StartAction Action(String i_action) {

		m_intent.setAction(i_action);
		return this;
	}

	public final StartAction Action(String i_action, Class<?> i_class) {

		Class(i_class);
		return Action(i_action);
	}

	public final StartAction Category(String i_category) {

		m_intent.addCategory(i_category);
		return this;
	}

	public final StartAction TypeAndData(String i_type, Uri i_data) {

		// Sets both values in one call, because Intent's separate setData and setType each clear
		// the other value.
		m_intent.setDataAndType(i_data, i_type);
		return this;
	}

	//{ INQUIRE **************************************************************************************

	public final boolean IsAction(String i_action) {
		// Returns false when either the argument or the intent is null; otherwise it compares the
		// argument with the intent's action, which may itself be null.
		return i_action == null || m_intent == null ? false : i_action.equals(m_intent.getAction());
	}

	public final String Action() {
		return m_intent.getAction();
	}

	public final Class<?> Class() {
		return m_class;
	}

	//{ INTENT ***************************************************************************************

	public final Intent Intent() {
		return m_intent;
	}

	//{ INTERFACE ************************************************************************************

	@Override
	public final Context Context() {
		return m_context;
	}

	@Override
	public final Variant.PutInterface PutInterface() {
		Variant.Interface vi = ThisInterface();
		return vi == null ? null : vi.PutInterface();
	}

	/**
	 * Unrelated to this intent: returns a fresh, empty bundle interface.
	 */
	public final Variant.Interface NewInterface() {
		return new Variant.BundleInterface();
	}

	@Override
	public final Variant.Interface ThisInterface() {

		// Builds a new wrapper on every call, starting from the intent's extras, or from an empty
		// Bundle when it has none.
		return
			m_intent == null
			? null
			: new StartActionBundle(
				m_intent.getExtras() == null
				? new Bundle()
				: m_intent.getExtras()
			);
	}

	private final class StartActionBundle extends Variant.BundleInterface {

		/**
		 * Adds the action, type and data to the bundle under the reserved keys so that readers see
		 * them as ordinary values. If getDataString gives null, getData is checked as well.
		 */
		StartActionBundle(Bundle o_b) {
			super(o_b);

			String s;

			if((s = m_intent.getAction()) != null) m_bundle.putString(INTENT_ACTION, s);
			if((s = m_intent.getType()) != null) m_bundle.putString(INTENT_TYPE, s);

			if((s = m_intent.getDataString()) != null)
				m_bundle.putString(INTENT_DATA, s);
			else {

				Uri u = m_intent.getData();
				if(u != null) m_bundle.putString(INTENT_DATA, u.toString());
			}
		}

		@Override
		public Variant.PutInterface PutInterface() {
			// Each call returns a new writer, so edits made through separate writers are
			// independent until PutFinish.
			return new BundlePut();
		}

		final class BundlePut extends Variant.BundleInterface.PutInterface {

			BundlePut() {
				super();
			}

			@Override
			public Variant.PutInterface Put(String i_key, String i_value) {

				// Reserved keys are applied to the intent immediately and are still passed on to
				// the parent put. Because Intent.setType clears the data and setData clears the
				// type, when both keys are written only the later one survives on the intent.
				if(INTENT_ACTION.equals(i_key)) m_intent.setAction(i_value);
				if(INTENT_TYPE.equals(i_key)) m_intent.setType(i_value);
				if(INTENT_DATA.equals(i_key)) m_intent.setData(Uri.parse(i_value));

				return super.Put(i_key, i_value);
			}

			@Override
			public Variant.PutInterface Put(String i_key, Uri i_value) {
				if(INTENT_DATA.equals(i_key)) m_intent.setData(i_value);
				return super.Put(i_key, i_value);
			}

			@Override
			public long PutFinish() {
				// Merges the enclosing wrapper's bundle into the intent's extras.
				m_intent.putExtras(StartActionBundle.this.m_bundle);
				return 0;
			}
		}
	}

	//{ START/STOP **********************************************************************************

	public final StartAction Start() {
		return Start((CharSequence)null);
	}

	/**
	 * Points the intent at the receiver's class and uses the receiver's code as the request code.
	 * The context must be a Scope.Activity, and the receiver must also be registered there through
	 * StartActionList for the result to come back.
	 */
	public final StartAction Start(ActivityResult o_receiver) {
		Class(o_receiver.m_class);
		((Scope.Activity)m_context).startActivityForResult(m_intent, o_receiver.RequestCode());
		return this;
	}

	/**
	 * For example, with m_class a Service subclass, m_type gives SERVICE and startService is used.
	 * With no class, the intent is wrapped in a chooser titled i_title, which is null when called
	 * from Start().
	 */
	public final StartAction Start(CharSequence i_title) {

		StartAction action = this;
		ContextType t = m_type();
		if(t == ContextType.ACTIVITY)
			action = StartActivity();
		else if(t == ContextType.SERVICE)
			action = StartService();
		else if(t == ContextType.BROADCAST)
			action = StartBroadcast();
		else
			m_context.startActivity(Intent.createChooser(m_intent, i_title));
		return action;
	}

	public final StartAction Start(ServiceConnection o_conn) {

		// BIND_AUTO_CREATE creates the service if needed and keeps it alive for as long as the
		// binding lasts.
		m_context.bindService(m_intent, o_conn, Context.BIND_AUTO_CREATE);
		return this;
	}

	public final StartAction StartActivity() {

		m_context.startActivity(m_intent);
		return this;
	}

	public final StartAction StartService() {

		m_context.startService(m_intent);
		return this;
	}

	public final StartAction StartBroadcast() {

		m_context.sendBroadcast(m_intent);
		return this;
	}

	public final StartAction Stop() {

		// Only service targets are stopped; for any other type the call does nothing.
		ContextType t = m_type();
		return
			t == ContextType.SERVICE
			? StopService()
			: this
			;
	}

	public final StartAction Stop(ServiceConnection o_conn) {

		m_context.unbindService(o_conn);
		return this;
	}

	public final StartAction StopService() {

		m_context.stopService(m_intent);
		return this;
	}

	//{ PENDING ************************************************************************************

	public final PendingIntent Pending() {

		// Returns null when the class is missing or is not an activity, service or broadcast
		// receiver.
		ContextType t = m_type();
		return
			t == ContextType.ACTIVITY
			? PendingActivity()
			: t == ContextType.SERVICE
			? PendingService()
			: t == ContextType.BROADCAST
			? PendingBroadcast()
			: null;
	}

	public final PendingIntent PendingActivity() {
		// All three builders use request code 0 and FLAG_UPDATE_CURRENT, so a later pending intent
		// that matches an earlier one replaces that one's extras.
		return PendingIntent.getActivity(m_context, m_pending_code, m_intent, m_pending_flag);
	}

	public final PendingIntent PendingService() {
		return PendingIntent.getService(m_context, m_pending_code, m_intent, m_pending_flag);
	}

	public final PendingIntent PendingBroadcast() {
		return PendingIntent.getBroadcast(m_context, m_pending_code, m_intent, m_pending_flag);
	}

	//{ INTERNAL ***************************************************************************************

	private ContextType m_type() {

		// Checks activity, then service, then broadcast receiver; a class that matches none of
		// them, such as Object, gives UNKNOWN.
		return
			m_class == null
			? ContextType.UNKNOWN
			: Activity.class.isAssignableFrom(m_class )
			? ContextType.ACTIVITY
			: Service.class.isAssignableFrom(m_class)
			? ContextType.SERVICE
			: BroadcastReceiver.class.isAssignableFrom(m_class)
			? ContextType.BROADCAST
			: ContextType.UNKNOWN;
	}

	//
	// Context Data
	//

	private Class<?> m_class;
	private final Context m_context;

	//
	// Intent
	//

	private final Intent m_intent;

	//
	// PendingIntent
	//

	private int m_pending_code =   0;
	private int m_pending_flag =	PendingIntent.FLAG_UPDATE_CURRENT;
}
