/*
 * Sends each activity result to the receiver registered under its request code. Receivers are held
 * in a SparseArray keyed by RequestCode(), and results with an unregistered code are ignored.
 */
package net.renvevan.android.libs;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

final class ActivityResultMap extends Scope.Activity.ActivityResultList {

	final Scope.ActivityResultReceiver  m_receiver;
	final SparseArray<Scope.ActivityResultReceiver> m_map = new SparseArray<Scope.ActivityResultReceiver>();

	ActivityResultMap(Scope.ActivityResultReceiver o_receiver) {
		m_receiver = o_receiver;
	}

	@Override
	void ProcessActivityResult(Context o_context, int i_request_code, int i_result_code, Intent i_intent) {

		Scope.ActivityResultReceiver r = m_map.get(i_request_code);
		if(r != null) r.ProcessResult(o_context, i_result_code, i_intent);
	}

	void Register(Scope.ActivityResultReceiver o_receiver) {
		// A receiver whose request code equals an earlier one's replaces it in the map.
		m_map.put(o_receiver.RequestCode(), o_receiver);
	}
}
