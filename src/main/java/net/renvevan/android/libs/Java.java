/*
 * Static helpers for unchecked generic casts between arrays and lists, for growing arrays by one
 * element, and a small holder that sorts a value by its boxed number or text type. Array casts
 * copy into arrays the caller supplies, and ArrayCast subclasses supply typed arrays for the
 * conversions.
 */
package net.renvevan.android.libs;

import java.util.ArrayList;
import java.util.List;

public abstract class Java {
	
	@SuppressWarnings("unchecked")
	public static final <_T, _Ts> _T[] Cast(_T[] o_caster, List<_Ts> i_list) {
		if(o_caster == null || i_list == null) return null;
		final int t = Math.min(o_caster.length, i_list.size());
		for(int i = 0; i != t; i++) {
			try { o_caster[i] = (_T)i_list.get(i); } catch(Throwable o_exception) { return null; }
		}
		return o_caster;
	}
	
	@SuppressWarnings("unchecked")
	public static final <_T> _T Cast(Object i_object) {
		return (_T) i_object;
	}
	
	@SuppressWarnings("unchecked")
	public static final <_Tb, _T extends _Tb> _T Cast(_T[] o_caster, _Tb i_object) {
		if(o_caster == null || i_object == null) return null;
		try { o_caster[0] = (_T)i_object; return o_caster[0]; } catch(Throwable o_exception) { return null; }
	}
	
	@SuppressWarnings("unchecked")
	public static final <_T, _Ts> _T[] Cast(_T[] o_caster, _Ts[] i_object) {
		if(o_caster == null || i_object == null) return null;
		final int t = Math.min(o_caster.length, i_object.length);
		for(int i = 0; i != t; i++) {
			try { o_caster[i] = (_T)i_object[i]; } catch(Throwable o_exception) { return null; }
		}
		return o_caster;
	}
	
	@SuppressWarnings("unchecked")
	public static final <_T, _Ts> List<_T> Cast(_Ts[] i_list) {
		if(i_list == null) return null;
		List<_T> list = new ArrayList<_T>();
		try { for(int i = 0; i != i_list.length; i++) list.add((_T)i_list[i]); } catch(Throwable o_exception) { return null; }
		return list;
	}
	
	/**
	 * Appends to a copy: {3, 7} with 9 gives {3, 7, 9}, and null gives {9}.
	 */
	public static final int[] IntegerArray(int[] i_org, int i_add) {
		if(i_org != null) {
			int[] i_new = new int[i_org.length + 1];
			for(int i = 0; i != i_org.length; i++) i_new[i] = i_org[i];
			i_new[i_org.length] = i_add;
			return i_new;
		}
		return new int[] { i_add };
	}
	
	public static interface NewArray<_T> { public _T[] New(int t); }
	
	/**
	 * The factory creates the typed array, which generic code cannot allocate itself.
	 */
	public static final <_T> _T[] ObjectArray(_T[] i_org, _T i_add, NewArray<_T> i_new) {
		if(i_org != null) {
			_T[] i_new_array = i_new.New(i_org.length + 1);
			for(int i = 0; i != i_org.length; i++) i_new_array[i] = i_org[i];
			i_new_array[i_org.length] = i_add;
			return i_new_array;
		}
		_T[] i_new_array = i_new.New(1);
		i_new_array[0] = i_add;
		return i_new_array;
	}
	
	public static abstract class ArrayCast<_T> {
		
		public abstract _T[] Array(final int t);
		
		public final <_T2 extends _T> _T[] DownCast(_T2[] i_array) {
			if(i_array == null) return null;
			_T[] o_new_array = Array(i_array.length);
			for(int i = 0; i != i_array.length; i++) o_new_array[i] = i_array[i];
			return o_new_array;
		}
		
		public final List<_T> Cast(_T[] i_array) {
			if(i_array == null) return null;
			ArrayList<_T> o_list = new ArrayList<_T>();
			for(_T array : i_array) o_list.add(array);
			return o_list;
		}
		
		/**
		 * toArray fills the correctly sized array in place, so the returned array is the one from
		 * Array.
		 */
		public final _T[] Cast(List<_T> i_list) {
			if(i_list == null) return null;
			_T[] i_array = Array(i_list.size());
			i_list.toArray(i_array);
			return i_array;
		}
	}
	
	/**
	 * At most one field is set, by the first matching type in the order tested, and CharSequence
	 * values are stored as their String form. Null or any other type sets none, so Unknown returns
	 * true.
	 */
	public static class Type {
		Byte v_byte;
		Short v_short;
		Integer v_int;
		Long v_long;
		Float v_float;
		Double v_double;
		CharSequence v_chars;
		public Type(Object i_value) {
			if(Byte.class.isInstance(i_value)) v_byte = (Byte)i_value;
			else if(Short.class.isInstance(i_value)) v_short = (Short)i_value;
			else if(Integer.class.isInstance(i_value)) v_int = (Integer)i_value;
			else if(Long.class.isInstance(i_value)) v_long = (Long)i_value;
			else if(Float.class.isInstance(i_value)) v_float = (Float)i_value;
			else if(Double.class.isInstance(i_value)) v_double = (Double)i_value;
			else if(CharSequence.class.isInstance(i_value)) v_chars = i_value.toString();
		}
		public boolean Unknown() {
			return v_byte == null && v_short == null && v_int == null && v_long == null &&
				v_float == null && v_double == null && v_chars == null;
		}
	}
}
