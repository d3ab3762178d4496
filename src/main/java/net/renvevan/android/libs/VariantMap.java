/*
 * Keeps a list of mode/value pairs in two parallel arrays. The pairs come either from a stored
 * string property or from Bind entries or plain modes that the subclass supplies. When nothing is
 * found, a single default pair is used instead. Save and Load(Package) pass the pairs through a
 * Variant array stored under the subclass's property name. Load(List) and both LoadAll variants
 * each hand a different CheckModes callback to m_load, which walks BindList() or, when that is
 * null, the given modes. GetModes and GetValues return null until one of the loads has run.
 */
package net.renvevan.android.libs;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class VariantMap<ModeType,ValueType> {

	/**
	 * m_enumerated and m_values are index-aligned, so m_values[i] belongs to m_enumerated[i], and
	 * every loader replaces both arrays together.
	 */
	private ModeType[]		m_enumerated;
	private ValueType[]		m_values;
	/**
	 * True when the arrays hold only the BindDefault pair because nothing was stored, matched or
	 * supported.
	 */
	private boolean			m_none;

	public final boolean UnsupportedAll() {
		return m_none;
	}
	public final ModeType[] GetModes() {
		return m_enumerated;
	}
	public final ValueType[] GetValues() {
		return m_values;
	}

	/**
	 * Needs a prior load because it reads m_enumerated.length. Each array element is built from
	 * one mode and its value, and the whole array is stored as a string under PropertyName().
	 */
	public final void Save(Package o_prop) {
		int iN = m_enumerated.length;
		Variant.Array.PutInterface pi = Variant.Array.PutInterface();
		for ( int i = 0; i != iN; i ++ ) {
			Variant.PutInterface piE = Variant.PutInterface();
			ModeVariant(piE, m_enumerated[i]);
			// The value is written through an interface taken from the finished mode part, so mode
			// and value end up in the same element that Load(Package) reads back with
			// ModeVariant(p) and ValueVariant(p).
			piE = piE.Finish().PutInterface();
			ValueVariant(piE, m_values[i]);
			pi.Put(i, piE.Finish());
		}
		o_prop.PutInterface().Put(PropertyName(), pi.Finish().toString()).PutFinish();
	}

	/**
	 * When the property holds no elements, this installs the default pair and returns null rather
	 * than this, so callers can tell a missing save from a loaded one.
	 */
	public final VariantMap<ModeType, ValueType> Load(Package o_prop) {
		VariantMap<ModeType, ValueType> r = this;
		Variant.Array.Interface pi = Variant.Array.NewInterface(o_prop.ThisInterface().Get(PropertyName(), (String)null));
		int iN = pi.Size();
		if ( iN == 0 ) {
			m_none();
			r = null;
		} else {
			m_none = false;
			m_enumerated = ModeMemory(iN);
			m_values = ValueMemory(iN);
			for ( int i = 0; i != iN; ++ i ) {
				Variant.Interface p = pi.Variant(i);
				m_enumerated[i] = ModeVariant(p);
				m_values[i] = ValueVariant(p);
			}
		}
		return r;
	}

	/**
	 * Callback for m_load. It appends any pairs for one candidate to the two lists, and returning
	 * true stops the walk over later candidates.
	 */
	private abstract class GetSupportedModes {
		public abstract boolean CheckModes(List<ModeType> o_mode, List<ValueType> o_value, Object i_bind_mode);
	}

	/**
	 * Keeps only the Bind entries whose mode equals a member of i_supported_list, each with its
	 * own value. A null list drops every Bind entry. When BindList() is null, the listed modes
	 * themselves are tried through BindModeValue.
	 */
	public final VariantMap<ModeType, ValueType> Load(List<ModeType> i_supported_list) {
		m_load(
			new GetSupportedModes() {
				@Override
				public boolean CheckModes(List<ModeType> o_mode, List<ValueType> o_value, Object i_bind_mode) {
					if ( Bind.class.isInstance(i_bind_mode) ) {
						Bind b = Java.Cast(i_bind_mode);
						if ( i_supported_list != null ) {
							for ( ModeType m : i_supported_list ) {
								if ( m.equals(b.bind_mode) ) {
									o_mode.add(m);
									o_value.add(b.bind_value);
									// Leaves only the search of the supported list; the outer walk
									// over BindList() goes on to the next Bind.
									return false;
								}
							}
						}
					} else {
						m_mode_value(o_mode, o_value, i_bind_mode);
					}
					return false;
				}
			},
			i_supported_list
		);
		return this;
	}

	/**
	 * Takes every Bind entry as it stands. When BindList() is null there are no modes to try, so
	 * the default pair is installed.
	 */
	public final VariantMap<ModeType, ValueType> LoadAll() {
		m_load(
			new GetSupportedModes() {
				@Override
				public boolean CheckModes(List<ModeType> o_mode, List<ValueType> o_value, Object i_bind_mode) {
					if ( Bind.class.isInstance(i_bind_mode) ) {
						Bind b = Java.Cast(i_bind_mode);
						o_mode.add(b.bind_mode);
						o_value.add(b.bind_value);
					} else {
						m_mode_value(o_mode, o_value, i_bind_mode);
					}
					return false;
				}
			},
			null
		);
		return this;
	}

	/**
	 * Uses only the first Bind entry: its value is paired with every mode in i_supported_list and
	 * the walk stops. For example, supported [A, B] with binds [(X,1), (Y,2)] gives A→1 and B→1.
	 */
	public final VariantMap<ModeType, ValueType> LoadAll(List<ModeType> i_supported_list) {
		m_load(
			new GetSupportedModes() {
				@Override
				public boolean CheckModes(List<ModeType> o_mode, List<ValueType> o_value, Object i_bind_mode) {
					if ( Bind.class.isInstance(i_bind_mode) ) {
						Bind b = Java.Cast(i_bind_mode);
						if ( i_supported_list != null ) {
							for ( ModeType m : i_supported_list ) {
								o_mode.add(m);
								o_value.add(b.bind_value);
							}
						}
						// Stops after the first Bind even when the list is null and nothing was
						// added; that empty result then falls back to the default pair.
						return true;
					} else {
						m_mode_value(o_mode, o_value, i_bind_mode);
						return false;
					}
				}
			},
			i_supported_list
		);
		return this;
	}

	/**
	 * Casts an unbound mode and asks the subclass for its value; a null value means the mode is
	 * unsupported, so it is skipped.
	 */
	private final void m_mode_value(List<ModeType> o_mode, List<ValueType> o_value, Object i_mode) {
		ModeType m = Java.Cast(i_mode);
		ValueType v = BindModeValue(m);
		if ( v != null ) {
			o_mode.add(m);
			o_value.add(v);
		}
	}

	/**
	 * Replaces both arrays with the single BindDefault pair and sets m_none.
	 */
	private final void m_none() {
		Bind b = BindDefault();
		m_none = true;
		m_enumerated = ModeMemory(1);
		m_values = ValueMemory(1);
		m_enumerated[0] = b.bind_mode;
		m_values[0] = b.bind_value;
	}

	/**
	 * BindList() takes precedence over i_modes, and null entries in i_modes are skipped. Returns
	 * the number of pairs loaded, or 0 when the default pair was installed instead.
	 */
	private final int m_load(GetSupportedModes o_modes, List<ModeType> i_modes) {
		List<ModeType> o_mode = new LinkedList<ModeType>();
		List<ValueType> o_value = new LinkedList<ValueType>();
		Bind[] bl = BindList();
		if ( bl != null ) {
			for ( Bind be : bl ) {
				if ( o_modes.CheckModes(o_mode, o_value, be) ) {
					break;
				}
			}
		} else if ( i_modes != null ) {
			for ( ModeType me : i_modes ) {
				if ( me != null && o_modes.CheckModes(o_mode, o_value, me) ) {
					break;
				}
			}
		}
		int r = 0;
		if ( o_mode.size() == 0 ) {
			m_none();
		} else {
			r = o_mode.size();
			m_none = false;
			m_enumerated = ModeMemory(r);
			m_values = ValueMemory(r);
			// Every callback adds to both lists together, so they have equal length and ev.next()
			// never runs out.
			Iterator<ModeType> em = o_mode.iterator();
			Iterator<ValueType> ev = o_value.iterator();
			int i = 0;
			while ( em.hasNext() ) {
				m_enumerated[i] = em.next();
				m_values[i] = ev.next();
				i ++;
			}
		}
		return r;
	}

	/**
	 * Immutable mode/value pair, which BindList() and BindDefault() return.
	 */
	public final class Bind {
		public final ModeType bind_mode;
		public final ValueType bind_value;
		public Bind(ModeType i_mode, ValueType i_value) {
			bind_mode = i_mode;
			bind_value = i_value;
		}
	}

	protected abstract Bind BindDefault();
	protected abstract Bind[] BindList();
	protected abstract ValueType BindModeValue(ModeType i_mode);

	protected abstract String PropertyName();
	/**
	 * Typed array factories, needed because Java cannot create generic arrays with new.
	 */
	protected abstract ModeType[] ModeMemory(int i_count);
	protected abstract ValueType[] ValueMemory(int i_count);

	protected abstract ModeType ModeVariant(Variant.Interface i_variant);
	protected abstract void ModeVariant(Variant.PutInterface o_pi, ModeType i_mode);

	protected abstract ValueType ValueVariant(Variant.Interface i_variant);
	protected abstract void ValueVariant(Variant.PutInterface o_pi, ValueType i_value);

	/**
	 * Maps the current m_values into an array of another element type through ValueElement. It
	 * reads the outer instance's values at the time of the call, so call toArray after a load.
	 */
	public abstract class ConvertValueList<ElementTypeOfModeValue> {
		public final ElementTypeOfModeValue[] toArray() {
			int iN = m_values.length;
			ElementTypeOfModeValue[] r = ValueMemory(iN);
			for ( int i = 0; i != iN; ++ i ) {
				r[i] = ValueElement(m_values[i]);
			}
			return r;
		}
		protected abstract ElementTypeOfModeValue[] ValueMemory(int i_count);
		protected abstract ElementTypeOfModeValue ValueElement(ValueType i_value);
	}

}
