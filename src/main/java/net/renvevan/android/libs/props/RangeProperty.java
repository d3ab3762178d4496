/*
 * Integer property stored under PropertyName and clamped on read to the range from DefaultRange.
 */
package net.renvevan.android.libs.props;

import net.renvevan.android.libs.Variant;

public abstract class RangeProperty<_V> extends Property<_V>{
	
	
	//
	// XXX | Constructor / Destructor
	//
	public RangeProperty(final Variant.Provider o_provider){ super(o_provider); }


	//
	// XXX | Accessor
	//
	public final int Progress(){
		// Clamping applies only to the returned value and the stored number is left as is, e.g.
		// 150 with range 0..100 reads as 100; a null range disables clamping.
		int ret=m_get().Get(PropertyName(),DefaultProgress());
		Range range=DefaultRange();
		if(range!=null){
			do{
				if( ret<range.min ){ ret=range.min; break; }
				if( ret>range.max ){ ret=range.max; break; }
				}while(false);
			}
		return ret;
		}
	
	/**
	 * Stores the value unclamped.
	 */
	public final boolean Progress(final int i_value){
		m_put().Put(PropertyName(),i_value).PutFinish();
		return Updated();		
		}
	
	//
	// XXX | Abstracts
	//
	public abstract RangeProperty.Range DefaultRange();
	protected abstract int DefaultProgress(); 
	
	
	//
	// XXX | Structures
	//
	public static final class Range{
		public final int min;
		public final int max;
		public Range(int i_min,int i_max){ min=i_min; max=i_max; }
		}

	}
