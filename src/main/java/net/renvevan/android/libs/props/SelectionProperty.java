/*
 * Property stored as an index into parallel subclass arrays of values, names and optional
 * descriptions; each read first normalizes the stored index against that array's length.
 */
package net.renvevan.android.libs.props;

import net.renvevan.android.libs.Variant;

public abstract class SelectionProperty<_T> extends Property<_T>{
	public SelectionProperty(final Variant.Provider o_provider){ super(o_provider); }
	
	
	//
	// Helpers
	//
	protected final  String GetIndexedDescription(){
		String ret=null;
		do{
			int desc_id=DescriptionID();
			if( desc_id==0 ) ret=null;
			else{
				String desc[]=GetStringArray(desc_id);
				m_index_normalize(desc.length);
				ret=desc[Index()];
				}
			}while(false);
		return ret;
		}

	
	// Property Base
	public final  _T Value(){
		_T value =null;
		do{
			_T vl[]=ItemValueList();
			if( vl==null ) value =null;
			else{
				m_index_normalize(vl.length);
				value =vl[Index()];
				}
			}while(false);
		return value;
		}
	
	public final  String ValueText(){
		String ret=null;
		do{
			String vl[]=ItemNameList();
			if( vl==null ) ret=null;
			else{
				m_index_normalize(vl.length);
				ret=vl[Index()];
				}
			}while(false);
		return ret;
		}
	
	
	// Accessor
	public final  int Index(){ return m_get().Get(PropertyName(),DefaultIndex()); }
	public final  boolean Index(int i_value){
		m_put().Put(PropertyName(),i_value).Finish();
		return Updated();
		}
	/**
	 * A negative index becomes 0, and one at or past i_max becomes DefaultIndex, e.g. 3 entries
	 * with 5 stored resets to the default; each correction is written back, which calls Updated.
	 */
	private final  void m_index_normalize(int i_max){
		if( Index()<0 ) Index(0);
		if( i_max<=Index() ) Index(DefaultIndex());		
		}
	
	
	// Abstracts
	protected abstract int DefaultIndex();
	protected abstract _T[] ItemValueList();
	public abstract String[] ItemNameList();
	}
