/*
 * Boolean-backed property whose value is picked from a two-entry list: entry 1 when the stored
 * flag is set, entry 0 otherwise, null when the list has fewer than two entries. Checked(boolean)
 * stores the flag, then reports through Updated.
 */
package net.renvevan.android.libs.props;

import net.renvevan.android.libs.Variant;

public abstract class CheckProperty<_T> extends Property<_T>{
	public CheckProperty(final Variant.Provider o_provider){ super(o_provider); }
	
	
	// Overrides
	@Override public final _T Value(){
		_T vl[]=CheckValueList();
		return vl==null || vl.length<2 ? null : vl[ Checked() ? 1 : 0 ]; 
		}
	
	
	// Property Base
	public final  boolean Checked(){ return m_get().Get(PropertyName(),DefaultChecked()); } 
	public final  boolean Checked(boolean i_checked){
		m_put().Put(PropertyName(),i_checked).PutFinish();
		return Updated();
		}
	
	
	// To override
	protected abstract _T[] CheckValueList();
	protected abstract boolean DefaultChecked();
	}
