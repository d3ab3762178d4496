/*
 * Gives one read and write API over JSON objects and arrays, Android Bundles and Bundle arrays,
 * and SharedPreferences. Keyed data is read through Interface, and indexed data through
 * Array.Interface, whose integer keys are offsets from a cursor that Enum and the Move methods
 * advance. Writes go through a PutInterface builder taken from an interface; the builder writes
 * into that same store and hands the interface back from Finish. A Put given a nested value from
 * another backend first copies it through the static Clone methods, which replay an Enum walk by
 * runtime type. CastToObject picks a type by trying typed readers in a fixed order.
 */
package net.renvevan.android.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

//=========================================================================================================================================================================
/**
 *	可変値.
 *
 */
public
abstract
class Variant
{
	/**
	 * In this file it serves only as the prefix of ARRAY_ROOT.
	 */
	public	static	final String		RENVEVAN_VARIANT_ROOT		= "net.renvevan.android.libs.Variant";
	/**
	 * Key under which each element Bundle of a Bundle-backed array keeps its single value. For
	 * example, element 2 holding int 7 is a Bundle whose one mapping is this key to 7. Every
	 * Bundle array reader and builder uses this key.
	 */
	public	static	final String		ARRAY_ROOT					= RENVEVAN_VARIANT_ROOT + ".Array";

//=========================================================================================================================================================================
/**
 * 更新結果
 *
 */
	public
	interface Refresher
	{
		/**
		 * The JSON, Bundle and preference interfaces in this file report NOT_SUPPORTED_OR_NEED
		 * from Refresh, and RefresherProxy reports SUCCESS.
		 */
		enum Result
		{
			NOT_SUPPORTED_OR_NEED,
			SUCCESS,
			FAIL,
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 更新.
 *
 */
		Result
		Refresh();
	}

//=========================================================================================================================================================================
/**
 * 複数の更新をまとめて実行.
 *
 */
	public
	static
	final
	class RefresherProxy
		implements Refresher
	{
		/**
		 * Keeps the caller's array itself, so later changes to its slots are seen by Refresh.
		 */
		public RefresherProxy(Refresher[] o_refreshers)
		{
			m_refreshers	= o_refreshers;
		}

		@Override
		public
		Refresher.Result
		Refresh()
		{
			// Runs the members in array order and skips null slots. It ignores each member's
			// result, so the proxy reports SUCCESS even when a member returns FAIL.
			for ( Refresher r : m_refreshers )
			{
				if ( r != null )
				{
					r.Refresh();
				}
			}
			return Refresher.Result.SUCCESS;
		}

		private final	Refresher[]	m_refreshers;
	}

//=========================================================================================================================================================================
/**
 * 登録インタフェース.
 *
 */
	public
	interface PutInterface
	{
/**
 * キーと値の組み合わせセットを登録.
 *
 *	同じキーが存在した場合は、以前の値を破棄し、新しい値で置き換えます。
 *
 * @param i_key 値セットのキー.
 * @param i_value 値.
 */
		public
		PutInterface
		Put(String i_key, boolean i_value);

		/**
		 * Each overload follows the replace-on-duplicate rule above. The Bundle builders always
		 * return themselves for chaining. The JSON and preference builders return null when a
		 * write fails, so chained calls on them must check the result.
		 */
		public
		PutInterface
		Put(String i_key, int i_value);

		public
		PutInterface
		Put(String i_key, long i_value);

		public
		PutInterface
		Put(String i_key, float i_value);

		public
		PutInterface
		Put(String i_key, double i_value);

		public
		PutInterface
		Put(String i_key, String i_value);

		public
		PutInterface
		Put(String i_key, Uri i_value);

		/**
		 * A value from the builder's own backend is stored through its underlying object rather
		 * than a copy made here. Any other kind is first copied into a fresh object of the
		 * builder's kind with Variant.Clone. Preference builders store the nested value as JSON
		 * text.
		 */
		public
		PutInterface
		Put(String i_key, Interface i_value);

		public
		PutInterface
		Put(String i_key, Array.Interface i_value);

		/**
		 * The builders shown return a builder over a new, separate object. It joins this one only
		 * when its Finish result is passed to Put.
		 */
		public
		PutInterface
		Variant();

		public
		Array.PutInterface
		Array();

/**
 * 登録完了.
 *
 * @return 登録後の項目数.
 */
		long
		PutFinish();

		/**
		 * Runs PutFinish and returns the interface the builder writes into. For preferences this
		 * is the step that commits the queued edits.
		 */
		Interface
		Finish();
	}

//=========================================================================================================================================================================
/**
 * Arrayインタフェース.
 *
 */
	public
	static
	final
	class Array
	{
//=====================================================================================================================================================================
/**
 * PutInterfaceを生成.
 *
 * @return PutInterfaceオブジェクト.
 */
		public
		static
		PutInterface
		PutInterface()
		{
			// Builds into a new, empty JSON array; Finish returns it as an Array.Interface.
			return new JsonInterface().PutInterface();
		}

//=====================================================================================================================================================================
/**
 * JSON形式の文字列からArrayInterfaceを生成.
 *
 * @param i_serialized JSON形式の文字列.
 *
 * @return ArrayInterfaceオブジェクト.
 */
		public
		static
		Interface
		NewInterface(String i_serialized)
		{
			// Null or malformed text gives an empty array rather than null, through the
			// constructor's catch.
			return new JsonInterface(i_serialized);
		}

//=====================================================================================================================================================================
/**
 * JSON形式の文字列からArrayInterfaceを生成.
 *
 * @param i_serialized JSON形式の文字列.
 * @param i_default 失敗した場合のデフォルトオブジェクト.
 *
 * @return ArrayInterfaceオブジェクト.
 */
		public
		static
		Interface
		NewInterface(String i_serialized, Interface i_default)
		{
			if ( i_serialized != null )
			{
				try
				{
					// A parse failure is swallowed and the given default, which may itself be
					// null, is returned. Null text skips parsing altogether.
					i_default	= new JsonInterface(new JSONArray(i_serialized));
				}
				catch ( Throwable e )
				{
				}
			}
			return i_default;
		}

//=====================================================================================================================================================================
/**
 * 列挙インタフェース.
 *
 */
		public
		static
		abstract
		class Interface
			implements Cloneable, Variant.Refresher
		{
			/**
			 * Callbacks receive each element as Object would return it, together with the
			 * element's absolute index.
			 */
			interface Enum
			{
				void
				Object(Object i_value, int i_key);
			}

/**
 * オブジェクトのクローンを作成.
 *
 * @return クローンオブジェクト.
 */
			public abstract
			Interface
			Clone();
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * オブジェクトのクローンを作成.
 *
 * @return クローンオブジェクト.
 *
 * @exception CloneNotSupportedException クローンが作成できない
 */
			@Override
			public final
			Object
			clone()
				throws CloneNotSupportedException
			{
				// Bridges Java cloning to Clone. A null from Clone becomes
				// CloneNotSupportedException.
				Interface	o_this	= Clone();
				if ( o_this == null )
				{
					throw new CloneNotSupportedException("fail to clone object");
				}
				return o_this;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * PutInterfaceを生成.
 *
 */
			public abstract
			PutInterface
			PutInterface();
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙.
 *
 * @param o_enum 処理インタフェース.
 */
			public abstract
			void
			Enum(Enum o_enum);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			public abstract
			boolean
			MoveNext();
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			public abstract
			boolean
			MoveFirst();
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			public abstract
			int
			MoveIndex();
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			public abstract
			boolean
			MoveIndex(int i_index);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			public
			void
			MoveFinish()
			{
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * サイズを取得.
 *
 * @return 要素数.
 */
			public abstract
			int
			Size();
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * ボリュームサイズを取得.
 *
 * @return 指定列のボリュームサイズ.
 */
			public abstract
			int
			Size(String i_column);

/**
 * boolean値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Boolean
			Boolean(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * boolean値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @param i_default 無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
			public final
			boolean
			Get(int i_key, boolean i_default)
			{
				// Typed readers return null only for an absent element, so the default replaces
				// absence alone. An element holding 0 still returns 0, not the default.
				Boolean	v	= Boolean(i_key);
				return v != null ? v : i_default; 
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * integer値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Integer
			Integer(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * integer値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @param i_default 無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
			public final
			int
			Get(int i_key, int i_default)
			{
				Integer	v	= Integer(i_key);
				return v != null ? v : i_default; 
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * long値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Long
			Long(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * long値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @param i_default 無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
			public final
			long
			Get(int i_key, long i_default)
			{
				Long	v	= Long(i_key);
				return v != null ? v : i_default; 
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * float値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Float
			Float(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * float値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @param i_default 無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
			public final
			float
			Get(int i_key, float i_default)
			{
				Float	v	= Float(i_key);
				return v != null ? v : i_default; 
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * double値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Double
			Double(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * double値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @param i_default 無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
			public final
			double
			Get(int i_key, double i_default)
			{
				Double	v	= Double(i_key);
				return v != null ? v : i_default; 
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * String値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			String
			String(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * String値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @param i_default 無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
			public final
			String
			Get(int i_key, String i_default)
			{
				String	v	= String(i_key);
				return v != null ? v : i_default; 
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Uri値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Uri
			Uri(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Uri値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @param i_default 無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
			public final
			Uri
			Get(int i_key, Uri i_default)
			{
				Uri	v	= Uri(i_key);
				return v != null ? v : i_default; 
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Object値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Object
			Object(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Variant値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Variant.Interface
			Variant(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Array値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合はnull.
 */
			public abstract
			Interface
			Array(int i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * InputStream値で取得.
 *
 * @param i_key キー値. テーブルの場合は列位置.
 * @return 登録情報. 無かった場合と失敗した場合はnull.
 */
			public final
			InputStream
			Get(int i_key, Context i_context)
			{
				// Reads the Uri at the key and passes it, possibly null, with the context to
				// ContentModule.UriInputStream, which produces the stream.
				return ContentModule.UriInputStream(i_context, Uri(i_key));
			}
		}

//=====================================================================================================================================================================
/**
 * 登録インタフェース.
 *
 */
		public
		static
		interface PutInterface
		{
/**
 * キーと値の組み合わせセットを登録.
 *
 *	同じキーが存在した場合は、以前の値を破棄し、新しい値で置き換えます。
 *
 * @param i_key 値セットのキー.
 * @param i_value 値.
 */
			public
			PutInterface
			Put(int i_key, boolean i_value);

			/**
			 * Both the JSON and the Bundle builders treat the key as an offset from the target
			 * array's cursor. A Put past the end grows the array.
			 */
			public
			PutInterface
			Put(int i_key, int i_value);

			public
			PutInterface
			Put(int i_key, long i_value);

			public
			PutInterface
			Put(int i_key, float i_value);

			public
			PutInterface
			Put(int i_key, double i_value);

			public
			PutInterface
			Put(int i_key, String i_value);

			public
			PutInterface
			Put(int i_key, Uri i_value);

			public
			PutInterface
			Put(int i_key, Interface i_value);

			public
			PutInterface
			Put(int i_key, Variant.Interface i_value);

			public
			Variant.PutInterface
			Variant();

			public
			PutInterface
			Array();

/**
 * 登録完了.
 *
 * @return 登録後の項目数.
 */
			long
			PutFinish();

			Interface
			Finish();
		}

//=====================================================================================================================================================================
/**
 * JsonArray用.
 *
 */
		static
		final
		class JsonInterface
			extends IndexInterface
		{
			@Override
			public final
			String
			toString()
			{
				// JSON text of the whole array, independent of where the cursor stands.
				return m_json == null ? null : m_json.toString();
			}

			/**
			 * Starts with an empty array.
			 */
			JsonInterface()
			{
				m_json	= new JSONArray();
			}

			JsonInterface(JSONArray o_json)
			{
				// Keeps the given JSONArray itself, so elements written through this interface
				// appear in the caller's array.
				m_json	= o_json;
			}

			JsonInterface(String i_serialized)
			{
				JSONArray	a;
				try
				{
					// Null or malformed text gives an empty array. NewInterface(String, Interface)
					// parses before constructing, so it can return its default instead.
					a	= new JSONArray(i_serialized);
				}
				catch ( Throwable e )
				{
					a	= new JSONArray();
				}
				m_json	= a;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public final
			Refresher.Result
			Refresh()
			{
				// JSON storage has nothing to reload, so the Refresh call made by MoveFirst does
				// no work for this backend.
				return Refresher.Result.NOT_SUPPORTED_OR_NEED;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			int
			Size(String i_column)
			{
				// Arrays have no named columns: a null column gives 0 and any name gives -1.
				return i_column == null ? 0 : -1;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			int
			Size()
			{
				// Counts every element, including null padding, regardless of the cursor.
				return m_json.length();
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Interface
			Clone()
			{
				// Top-level elements go into a new array as the objects get returns them, so
				// nested JSONObjects and JSONArrays are shared with the source. The clone's cursor
				// starts at 0 whatever this array's cursor is.
				JSONArray		ja	= new JSONArray();
				for ( int i = 0; i != m_json.length(); ++ i )
				{
					try
					{
						ja.put(m_json.get(i));
					}
					catch ( Throwable e )
					{
					}
				}
				return new JsonInterface(ja);
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Variant.Interface
			Variant(int i_key)
			{
				// The key is an offset from the cursor. A missing or non-object element gives
				// null, and the wrapper shares the element, so Puts through its builder change
				// this array.
				JSONObject		jo	= m_json.optJSONObject(m_index(i_key));
				return jo == null ? null : new Variant.JsonInterface(jo);
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Interface
			Array(int i_key)
			{
				// Same as Variant but for a nested JSONArray, which the wrapper shares.
				JSONArray		jo	= m_json.optJSONArray(m_index(i_key));
				return jo == null ? null : new JsonInterface(jo);
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Array.PutInterface
			PutInterface()
			{
				// Each builder writes into m_json, using keys offset from this array's cursor.
				return new JsonInterface.PutInterface();
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Boolean
			Boolean(int i_key)
			{
				int	i	= m_index(i_key);
				// isNull is true past the end and for JSON null, and both give null. Other
				// elements are coerced by optBoolean, so a number such as 3 reads as false rather
				// than null.
				return m_json.isNull(i) ? null : Boolean.valueOf(m_json.optBoolean(i));
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Integer
			Integer(int i_key)
			{
				int	i	= m_index(i_key);
				// optInt truncates, so an element 2.7 reads as 2. A non-numeric string reads as 0,
				// because only absence and JSON null give null.
				return m_json.isNull(i) ? null : Integer.valueOf(m_json.optInt(i));
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Long
			Long(int i_key)
			{
				int	i	= m_index(i_key);
				// Same coercion as Integer, with the range of long.
				return m_json.isNull(i) ? null : Long.valueOf(m_json.optLong(i));
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Float
			Float(int i_key)
			{
				int	i	= m_index(i_key);
				// Read as double and then narrowed, so an element 1e40 reads as Infinity.
				return m_json.isNull(i) ? null : Float.valueOf((float)m_json.optDouble(i));
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Double
			Double(int i_key)
			{
				int	i	= m_index(i_key);
				return m_json.isNull(i) ? null : Double.valueOf(m_json.optDouble(i));
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			String
			String(int i_key)
			{
				int	i	= m_index(i_key);
				// optString turns non-string elements into text, so the number 5 reads as the
				// string 5. Only absent elements and JSON null give null.
				return m_json.isNull(i) ? null : m_json.optString(i);
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Uri
			Uri(int i_key)
			{
				int		i	= m_index(i_key);
				Uri		u	= null;
				try
				{
					// The cast succeeds only for a Uri object put in memory. A text element makes
					// the cast throw, which leaves null.
					u	= m_json.isNull(i) ? null : (Uri)m_json.get(i); 
				}
				catch ( Throwable e )
				{
				}

				return u;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Object
			Object(int i_key)
			{
				// Tries a nested array, then a nested object, then the raw element from opt. The
				// raw element is null past the end and the JSON null marker for null entries.
				Object		o	= Array(i_key);
				if ( o == null )
				{
					Variant.Interface	vi	= Variant(i_key);
					if ( vi != null )
					{
						o	= vi;
					}
					else
					{
						o	= null;
						try
						{
							o	= m_json.opt(m_index(i_key));
						}
						catch ( Throwable e )
						{
						}
					}
				}

				return o;
			}

//=====================================================================================================================================================================
/**
 * 登録インタフェース.
 *
 */
			private	class PutInterface
				implements Array.PutInterface
			{
				PutInterface()
				{
				}

				@Override
				public
				Variant.PutInterface
				Variant()
				{
					// Detached builder; nothing joins this array until its Finish result is passed
					// to Put.
					return new Variant.JsonInterface().PutInterface();
				}

				@Override
				public
				Array.PutInterface
				Array()
				{
					return new Array.JsonInterface().PutInterface();
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, Variant.Interface i_value)
				{
					PutInterface		p	= this;

					Variant.JsonInterface	jo;
					// JSON values contribute their own JSONObject, so later writes through them
					// show up here. Other kinds are copied into a new JSON object first.
					if ( Variant.JsonInterface.class.isInstance(i_value) )
					{
						jo	= (Variant.JsonInterface)Java.Cast(i_value);
					}
					else
					{
						jo	= new Variant.JsonInterface();
						Variant.Clone(jo.PutInterface(), i_value);
					}
					try
					{
						// Putting past the end pads the gap with nulls. For example, with 1
						// element and key 3, slots 1 and 2 become null and the length becomes 4.
						// Any exception makes the method return null instead of the builder.
						m_json.put(m_index(i_key), jo.m_json);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, Array.Interface i_value)
				{
					PutInterface		p	= this;

					JsonInterface	ja;
					if ( JsonInterface.class.isInstance(i_value) )
					{
						ja	= (JsonInterface)Java.Cast(i_value);
					}
					else
					{
						ja	= new JsonInterface();
						Variant.Clone(ja.PutInterface(), i_value);
					}
					try
					{
						// Same storage rule as the nested object case, using the argument's own
						// JSONArray when it is JSON-backed.
						m_json.put(m_index(i_key), ja.m_json);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, boolean i_value)
				{
					PutInterface		p	= this;

					try
					{
						m_json.put(m_index(i_key), i_value);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, int i_value)
				{
					PutInterface		p	= this;

					try
					{
						m_json.put(m_index(i_key), i_value);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, long i_value)
				{
					PutInterface		p	= this;

					try
					{
						m_json.put(m_index(i_key), i_value);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, float i_value)
				{
					PutInterface		p	= this;

					try
					{
						m_json.put(m_index(i_key), i_value);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, double i_value)
				{
					PutInterface		p	= this;

					try
					{
						// A NaN or infinite double makes put throw, so the method returns null.
						m_json.put(m_index(i_key), i_value);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, String i_value)
				{
					PutInterface		p	= this;

					try
					{
						m_json.put(m_index(i_key), i_value);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, Uri i_value)
				{
					PutInterface		p	= this;

					try
					{
						// The Uri object itself is stored, and Uri(key) casts it back. Once the
						// array has been reparsed from text, the element is plain text and
						// Uri(key) gives null.
						m_json.put(m_index(i_key), i_value);
					}
					catch ( Throwable e )
					{
						p	= null; 
					}
					return p;
				}

				@Override
				public
				long
				PutFinish()
				{
					// Length including any null padding made by out-of-range Puts.
					return m_json.length();
				}

				@Override
				public
				Interface
				Finish()
				{
					PutFinish();
					// Returns the array this builder wrote into, not a copy.
					return JsonInterface.this;
				}
			}

//=====================================================================================================================================================================
/**
 * JSONオブジェクト.
 *
 */
			final	JSONArray	m_json;
		};

//=====================================================================================================================================================================
/**
 * Bundle型配列専用.
 *
 */
		static
		final
		class BundleInterface
			extends IndexInterface
		{
			@Override
			public final
			String
			toString()
			{
				// A Bundle[] prints as Java's array type-and-hash text rather than its contents. A
				// read-only int view has no Bundle array and gives null.
				return m_bundle == null ? null : m_bundle.toString(); 
			}

			BundleInterface()
			{
				// Starts with no elements; Puts grow the array.
				m_bundle	= new Bundle[0];
			}

			BundleInterface(Bundle[] i_bundle)
			{
				// Uses the given array itself until a Put grows it. After that m_bundle is a new
				// array, and the caller's array no longer sees the additions.
				m_bundle	= i_bundle;
			}

			BundleInterface(int[] i_int)
			{
				// Read-only view of an int array. m_bundle stays null, Size and the Integer and
				// Object readers use the ints, the other readers give null, and PutInterface gives
				// null.
				m_readonly_int	= i_int;
			}

			private boolean
			m_readonly()
			{
				return m_readonly_int != null;
			}

			private Bundle
			m_bundle_get(int i_index)
			{
				// The key is an offset from the cursor. A key outside the array throws
				// ArrayIndexOutOfBoundsException, which every reader catches to give null.
				return m_bundle[m_index(i_index)];
			}

			// 足りない分は空のBundleで拡張する
			private Bundle
			m_bundle_new(int i_index)
			{
				// Example: with 2 elements and an effective index of 4, a new array of 5 is made.
				// Slots 0 and 1 keep their Bundles, slots 2 to 4 get empty ones, and slot 4 is
				// returned. An index inside the array returns the existing Bundle; a negative
				// index throws out of the calling Put.
				int		index	= m_index(i_index); 
				if ( index >= m_bundle.length )
				{
					Bundle[]	na	= new Bundle[index + 1];
					int			i;
					for ( i = 0; i != m_bundle.length; ++ i )
					{
						na[i]	= m_bundle[i];
					}
					for ( i = m_bundle.length; i != index + 1; ++ i )
					{
						na[i]	= new Bundle();
					}
					m_bundle	= na;
					return na[index];
				}
				return m_bundle[index];
			}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public final
			Refresher.Result
			Refresh()
			{
				return Refresher.Result.NOT_SUPPORTED_OR_NEED;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			int
			Size(String i_column)
			{
				return i_column == null ? 0 : -1;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			int
			Size()
			{
				// Uses the int array's length when read-only; otherwise counts the Bundles,
				// including empty padding ones.
				return m_readonly_int != null ? m_readonly_int.length : m_bundle.length;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Interface
			Clone()
			{
				// Each element Bundle is copied with Bundle's copy constructor. The new array can
				// then be grown, and its elements' values replaced, without affecting this one. A
				// read-only view clones its int array instead.
				if ( m_readonly_int == null )
				{
					Bundle[]	ba	= new Bundle[m_bundle.length];
					for ( int i = 0; i != m_bundle.length; ++ i )
					{
						ba[i]	= new Bundle(m_bundle[i]);
					}
					return new BundleInterface(ba);
				}
				return new BundleInterface(m_readonly_int.clone());
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Variant.Interface
			Variant(int i_key)
			{
				Variant.BundleInterface	bi	= null;
				try
				{
					// Wraps the nested Bundle stored under ARRAY_ROOT, so writes through the
					// returned interface change that object. An element without one, or an
					// out-of-range key, gives null.
					Bundle	b	= m_bundle_get(i_key).getBundle(ARRAY_ROOT);
					bi	= b == null ? null : new Variant.BundleInterface(b);
				}
				catch ( Throwable e )
				{
				}
				return bi;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Interface
			Array(int i_key)
			{
				Array.BundleInterface	bi	= null;
				try
				{
					// The nested array sits as a parcelable array under ARRAY_ROOT in the
					// element's Bundle. A read-only view arrives here with m_bundle null; the
					// resulting exception is caught and gives null.
					Parcelable[]	pa	= m_bundle_get(i_key).getParcelableArray(ARRAY_ROOT);
					if ( pa != null )
					{
						Bundle[]		ba	= Java.Cast(new Bundle[pa.length], pa);
						if ( ba != null  )
						{
							bi	= new Array.BundleInterface(ba);
						}
					}
				}
				catch ( Throwable e )
				{
				}
				return bi;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Array.PutInterface
			PutInterface()
			{
				// A read-only int view cannot be written, so callers get null instead of a
				// builder.
				return m_readonly() ? null : new Array.BundleInterface.PutInterface();
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Boolean
			Boolean(int i_key)
			{
				Boolean		b	= null;
				try
				{
					// Only Bundle elements carry booleans, so a read-only view gives null.
					// containsKey is needed because getBoolean returns false for an absent key,
					// which would look the same as a stored false.
					if ( m_readonly_int == null )
					{
						Bundle	b1	= m_bundle_get(i_key);
						if ( b1.containsKey(ARRAY_ROOT) )
						{
							b	= b1.getBoolean(ARRAY_ROOT);
						}
					}
				}
				catch ( Throwable e )
				{
				}
				return b;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Integer
			Integer(int i_key)
			{
				Integer		i	= null;
				try
				{
					if ( m_readonly_int != null )
					{
						// Read-only views read the int at the cursor-relative index. With ints 4
						// and 5 and the cursor at 1, key 0 gives 5; key 1 is out of range, and the
						// exception is caught to give null.
						i	= m_readonly_int[m_index(i_key)];
					}
					else
					{
						Bundle	b	= m_bundle_get(i_key);
						// getInt returns 0 when the element holds another type, so an element
						// holding a String reads as 0 here rather than null.
						if ( b.containsKey(ARRAY_ROOT) )
						{
							i	= b.getInt(ARRAY_ROOT);
						}
					}
				}
				catch ( Throwable e )
				{
				}
				return i;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Long
			Long(int i_key)
			{
				Long		i	= null;
				try
				{
					// Read-only int views give null here even though their values would fit a
					// long; only Integer and Object read them.
					if ( m_readonly_int == null )
					{
						Bundle	b	= m_bundle_get(i_key);
						if ( b.containsKey(ARRAY_ROOT) )
						{
							i	= b.getLong(ARRAY_ROOT);
						}
					}
				}
				catch ( Throwable e )
				{
				}
				return i;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Float
			Float(int i_key)
			{
				Float		i	= null;
				try
				{
					if ( m_readonly_int == null )
					{
						Bundle	b	= m_bundle_get(i_key);
						if ( b.containsKey(ARRAY_ROOT) )
						{
							i	= b.getFloat(ARRAY_ROOT);
						}
					}
				}
				catch ( Throwable e )
				{
				}
				return i;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Double
			Double(int i_key)
			{
				Double		i	= null;
				try
				{
					if ( m_readonly_int == null )
					{
						Bundle	b	= m_bundle_get(i_key);
						if ( b.containsKey(ARRAY_ROOT) )
						{
							i	= b.getDouble(ARRAY_ROOT);
						}
					}
				}
				catch ( Throwable e )
				{
				}
				return i;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			String
			String(int i_key)
			{
				String		i	= null;
				try
				{
					if ( m_readonly_int == null )
					{
						Bundle	b	= m_bundle_get(i_key);
						if ( b.containsKey(ARRAY_ROOT) )
						{
							i	= b.getString(ARRAY_ROOT);
						}
					}
				}
				catch ( Throwable e )
				{
				}
				return i;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Uri
			Uri(int i_key)
			{
				Uri		u	= null;
				try
				{
					if ( m_readonly_int == null )
					{
						Bundle	b	= m_bundle_get(i_key);
						// An element holding another kind of parcelable fails the cast, which is
						// caught and gives null.
						u = b.containsKey(ARRAY_ROOT) ? (Uri)b.getParcelable(ARRAY_ROOT) : null; 
					}
				}
				catch ( Throwable e )
				{
				}
				return u;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
			@Override
			public
			Object
			Object(int i_key)
			{
				Object		o	= null;
				try
				{
					if ( m_readonly_int == null )
					{
						// The order is nested array, then nested object, then raw value, so nested
						// data comes back wrapped. Read-only views give the boxed int.
						Interface	ai	= Array(i_key);
						if ( ai != null )
						{
							o	= ai;
						}
						else
						{
							Variant.Interface	vi	= Variant(i_key);
							if ( vi != null )
							{
								o	= vi;
							}
							else
							{
								Bundle	b	= m_bundle_get(i_key);
								if ( b.containsKey(ARRAY_ROOT) )
								{
									o	= b.get(ARRAY_ROOT); 
								}
							}
						}
					}
					else
					{
						o	= Integer(i_key);
					}
				}
				catch ( Throwable e )
				{
				}
				return o;
			}

//=====================================================================================================================================================================
/**
 * 登録インタフェース.
 *
 */
			private
			final
			class PutInterface
				implements Array.PutInterface
			{
				@Override
				public
				Variant.PutInterface
				Variant()
				{
					// Detached builder; its Finish result must be passed to Put before anything is
					// stored in an element.
					return new Variant.BundleInterface().PutInterface();
				}

				@Override
				public
				Array.PutInterface
				Array()
				{
					return new Array.BundleInterface().PutInterface();
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, Variant.Interface i_value)
				{
					Variant.BundleInterface	bi;
					// A Bundle-backed value is stored as its own Bundle. Any other kind is first
					// copied into a new Bundle through Variant.Clone.
					if ( Variant.BundleInterface.class.isInstance(i_value) )
					{
						bi	= (Variant.BundleInterface)Java.Cast(i_value);
					}
					else
					{
						bi	= new Variant.BundleInterface();
						Variant.Clone(bi.PutInterface(), i_value);
					}

					// Stored as a parcelable under the element's ARRAY_ROOT, which Variant(key)
					// reads back with getBundle. m_bundle_new creates the element, growing the
					// array first when needed.
					m_bundle_new(i_key).putParcelable(ARRAY_ROOT, bi.m_bundle);

					return this;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, Interface i_value)
				{
					BundleInterface	ba;
					if ( Array.BundleInterface.class.isInstance(i_value) && ((BundleInterface)i_value).m_readonly_int == null )
					{
						// An Array.BundleInterface argument is used directly. Any other array, and
						// a read-only int array, is first copied into a fresh one through
						// Variant.Clone.
						ba	= (BundleInterface)Java.Cast(i_value);
					}
					else
					{
						ba	= new BundleInterface();
						Variant.Clone(ba.PutInterface(), i_value);
					}

					// Stored as a parcelable array under ARRAY_ROOT, and read back by Array(key)
					// through getParcelableArray.
					m_bundle_new(i_key).putParcelableArray(ARRAY_ROOT, ba.m_bundle);

					return this;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, boolean i_value)
				{
					// An element keeps one value: putting a boolean where an int was replaces it,
					// because both live under ARRAY_ROOT.
					m_bundle_new(i_key).putBoolean(ARRAY_ROOT, i_value);
					return this;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, int i_value)
				{
					m_bundle_new(i_key).putInt(ARRAY_ROOT, i_value);
					return this;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, long i_value)
				{
					m_bundle_new(i_key).putLong(ARRAY_ROOT, i_value);
					return this;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, float i_value)
				{
					m_bundle_new(i_key).putFloat(ARRAY_ROOT, i_value);
					return this;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, double i_value)
				{
					m_bundle_new(i_key).putDouble(ARRAY_ROOT, i_value);
					return this;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, String i_value)
				{
					m_bundle_new(i_key).putString(ARRAY_ROOT, i_value);
					return this;
				}

				@Override
				public
				Array.PutInterface
				Put(int i_key, Uri i_value)
				{
					m_bundle_new(i_key).putParcelable(ARRAY_ROOT, i_value);
					return this;
				}

				@Override
				public
				long
				PutFinish()
				{
					// Counts slots including empty padding Bundles, which read back as null
					// through every typed reader.
					return m_bundle.length;
				}

				@Override
				public
				Interface
				Finish()
				{
					PutFinish();
					// Returns the interface whose array this builder grew, so it sees every
					// replacement array made by m_bundle_new.
					return BundleInterface.this;
				}
			}

//=====================================================================================================================================================================
/**
 * Bundleオブジェクト.
 *
 */
			private Bundle[]	m_bundle;
			/**
			 * When non-null, this array is the source for Size, Integer and Object, and m_bundle
			 * stays null.
			 */
			private int[]		m_readonly_int;
		};

//=====================================================================================================================================================================
/**
 * インデックスのなる配列.
 *
 */
		private
		static
		abstract
		class IndexInterface
			extends Interface
		{
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙処理.
 *
 * @param o_enum 処理インタフェース.
 */
			@Override
			public final
			void
			Enum(Enum o_enum)
			{
				// MoveFirst calls Refresh and resets the cursor to 0. Each pass reads Object(0),
				// which is the element under the cursor because keys are offsets, and reports
				// MoveIndex as the absolute position. With 3 elements, the callbacks receive
				// indices 0, 1 and 2.
				if ( MoveFirst() )
				{
					do
					{
						o_enum.Object(Object(0), MoveIndex());
					} while ( MoveNext() );
				}
				// Resets the cursor to 0 so that later reads with small keys address the start of
				// the array again. An exception thrown by the callback skips this reset.
				MoveFirst();
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			@Override
			public final
			boolean
			MoveFirst()
			{
				// Refresh runs before the reset, so a backend that reloads can change Size first.
				// Returns false for an empty array, in which case Enum makes no callbacks.
				Refresh();
				m_index	= 0;
				return Size() > 0;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			@Override
			public final
			boolean
			MoveNext()
			{
				// The first test keeps the cursor from passing Size. With 3 elements, calls from 0
				// move it to 1 and 2 and return true; the third moves it to 3 and returns false;
				// later calls leave it at 3 and return false.
				return m_index < Size() && ++ m_index < Size();
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			@Override
			public final
			int
			MoveIndex()
			{
				// Absolute cursor position, which stays between 0 and Size when moved by MoveFirst
				// and MoveNext.
				return m_index;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			@Override
			public final
			boolean
			MoveIndex(int i_index)
			{
				// With 3 elements, MoveIndex(1) sets the cursor to 1 and returns true, while
				// MoveIndex(5) clamps it to 3 and returns false. Negative values are not clamped:
				// MoveIndex(-1) sets -1 and returns true.
				boolean		b	= i_index < Size();
				m_index	= Math.min(i_index, Size());
				return b;
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙問合せ.
 *
 */
			@Override
			public final
			void
			MoveFinish()
			{
			}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Indexを取得.
 *
 */
			protected final
			int
			m_index(int i_index)
			{
				// Every typed read and every Put in the JSON and Bundle arrays maps its key
				// through here. With the cursor at 2, key 0 means element 2 and key 1 means
				// element 3.
				return m_index + i_index;
			}

//=====================================================================================================================================================================
/**
 * Index.
 *
 */
			private int		m_index;
		};
////////////////////////////////////////////////////////////////////////////////////
	}
//=========================================================================================================================================================================
/**
 * Variantインタフェース.
 *
 */
	public
	interface Base
	{
		/**
		 * The JSON, Bundle and preference interfaces create a new builder on each call.
		 */
		Variant.PutInterface	PutInterface();

		/**
		 * The JSON, Bundle and preference interfaces return themselves.
		 */
		Variant.Interface		ThisInterface();
	}

//=========================================================================================================================================================================
/**
 * Variantインタフェース.
 *
 */
	public
	static
	abstract
	class Interface
		implements Cloneable, Refresher, Base
	{
		/**
		 * Callbacks receive each value as Object(key) would return it, together with its key.
		 */
		interface Enum
		{
			void
			Object(Object i_value, String i_key);
		}

/**
 * オブジェクトのクローンを作成.
 *
 * @return クローンオブジェクト.
 */
		public abstract
		Interface
		Clone();
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * オブジェクトのクローンを作成.
 *
 * @return クローンオブジェクト.
 *
 * @exception CloneNotSupportedException クローンが作成できない
 */
		@Override
		public final
		Object
		clone()
			throws CloneNotSupportedException
		{
			Interface	o_this	= Clone();
			if ( o_this == null )
			{
				throw new CloneNotSupportedException("fail to clone object");
			}
			return o_this;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		public abstract
		void
		Enum(Enum o_enum);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * boolean値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Boolean
		Boolean(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * boolean値で取得.
 *
 * @param i_key キー値.
 * @param i_default 登録情報が無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
		public abstract
		boolean
		Get(String i_key, boolean i_default);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * integer値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Integer
		Integer(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * integer値で取得.
 *
 * @param i_key キー値.
 * @param i_default 登録情報が無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
		public abstract
		int
		Get(String i_key, int i_default);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * long値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Long
		Long(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * long値で取得.
 *
 * @param i_key キー値.
 * @param i_default 登録情報が無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
		public abstract
		long
		Get(String i_key, long i_default);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * float値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Float
		Float(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * float値で取得.
 *
 * @param i_key キー値.
 * @param i_default 登録情報が無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
		public abstract
		float
		Get(String i_key, float i_default);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * double値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Double
		Double(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * double値で取得.
 *
 * @param i_key キー値.
 * @param i_default 登録情報が無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
		public abstract
		double
		Get(String i_key, double i_default);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * String値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		String
		String(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * String値で取得.
 *
 * @param i_key キー値.
 * @param i_default 登録情報が無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
		public abstract
		String
		Get(String i_key, String i_default);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Uri値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Uri
		Uri(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Uri値で取得.
 *
 * @param i_key キー値.
 * @param i_default 登録情報が無かった場合のデフォルト値.
 * @return 登録情報. 無かった場合はi_default.
 */
		public abstract
		Uri
		Get(String i_key, Uri i_default);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Object値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Object
		Object(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Variant値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Interface
		Variant(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * Array値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合はnull.
 */
		public abstract
		Array.Interface
		Array(String i_key);
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * InputStream値で取得.
 *
 * @param i_key キー値.
 * @return 登録情報. 無かった場合と失敗した場合はnull.
 */
		public final
		InputStream
		Get(String i_key, Context i_context)
		{
			// Same as the array form, but the Uri is read by string key.
			return ContentModule.UriInputStream(i_context, Uri(i_key));
		}
	}

//=========================================================================================================================================================================
/**
 * JSON型.
 *
 */
	static
	final
	class JsonInterface
		extends Interface
	{
/**
 * コンストラクタ
 *
 */
		JsonInterface()
		{
			// Starts from an empty object.
			m_json	= new JSONObject();
		}

		/**
		 * Wraps the given JSONObject itself, so Puts through this interface change the caller's
		 * object.
		 */
		JsonInterface(JSONObject o_json)
		{
			m_json	= o_json;
		}

		JsonInterface(String i_serialized)
		{
			JSONObject	j;
			try
			{
				// Text that is null or not a JSON object yields an empty object instead of an
				// error, so a parse failure looks the same as empty input afterwards.
				j	= new JSONObject(i_serialized);
			}
			catch ( Throwable e )
			{
				j	= new JSONObject();
			}
			m_json	= j;
		}

		@Override
		public final
		Refresher.Result
		Refresh()
		{
			return Refresher.Result.NOT_SUPPORTED_OR_NEED;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		String
		toString()
		{
			// JSON text of the whole object.
			return m_json == null ? null : m_json.toString();
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		final
		void
		Enum(Enum o_enum)
		{
			// A null from the cast helper means nothing is enumerated. Each key's value goes
			// through Object, so nested objects and arrays reach the callback wrapped.
			Iterator<String>	it	= (Iterator<String>)Java.Cast(m_json.keys());
			if ( it != null )
			{
				for ( ; it.hasNext(); )
				{
					String	k	= it.next();
					o_enum.Object(Object(k), k);
				}
			}
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		boolean
		Get(String i_key, boolean i_default)
		{
			// An absent key gives the default. optBoolean also accepts the text true or false.
			return m_json.optBoolean(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		int
		Get(String i_key, int i_default)
		{
			// optInt coerces numbers and numeric text, truncating, so 2.9 and the string 2.9 both
			// give 2. Anything else gives the default.
			return m_json.optInt(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		long
		Get(String i_key, long i_default)
		{
			return m_json.optLong(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		float
		Get(String i_key, float i_default)
		{
			// Read as double and then narrowed, so a stored 0.1 comes back as 0.1f.
			return (float)m_json.optDouble(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		double
		Get(String i_key, double i_default)
		{
			return m_json.optDouble(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		String
		Get(String i_key, String i_default)
		{
			return m_json.optString(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Uri
		Get(String i_key, Uri i_default)
		{
			// Uri(key) only finds Uri objects put in memory, so text from parsed JSON falls back
			// to the default.
			Uri		u	= Uri(i_key); 
			return u != null ? u : i_default;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Interface
		Clone()
		{
			JsonInterface	ji	= new JsonInterface();
			// Values are replayed through Object, which wraps nested JSON, and through Put, which
			// stores a JSON-backed wrapper's own object. As a result, the clone shares nested
			// objects and arrays with this one and copies only the top level.
			Variant.Clone(ji.PutInterface(), this);
			return ji;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Interface
		Variant(String i_key)
		{
			// Only a JSONObject value is wrapped, and the wrapper shares it, so writes through it
			// land in this object.
			JSONObject		o	= m_json.optJSONObject(i_key);
			return o == null ? null : new JsonInterface(o);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Array.Interface
		Array(String i_key)
		{
			// A JSONArray value is wrapped the same way; the wrapper's cursor starts at 0.
			JSONArray		o	= m_json.optJSONArray(i_key);
			return o == null ? null : new Array.JsonInterface(o);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Variant.PutInterface
		PutInterface()
		{
			// Each call returns a new builder, and every builder writes into this m_json.
			return new JsonInterface.PutInterface();
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Variant.Interface
		ThisInterface()
		{
			return this;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 登録インタフェース.
 *
 */
		private final
		class PutInterface
			implements Variant.PutInterface
		{
			@Override
			public
			Variant.PutInterface
			Variant()
			{
				// Detached builder over a new object. The caller must Finish it and pass the
				// result to Put(String, Interface) to attach it.
				return new JsonInterface().PutInterface();
			}

			@Override
			public
			Array.PutInterface
			Array()
			{
				return new Array.JsonInterface().PutInterface();
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, Interface i_value)
			{
				PutInterface		p	= this;

				JsonInterface	ji;
				// A JSON-backed value contributes its own JSONObject, so later writes through it
				// show in this object too. Other kinds are copied into a new JSON object first.
				if ( JsonInterface.class.isInstance(i_value) )
				{
					ji	= (JsonInterface)Java.Cast(i_value);
				}
				else
				{
					ji	= new JsonInterface();
					Variant.Clone(ji.PutInterface(), i_value);
				}

				try
				{
					// Any exception from put makes the method return null instead of the builder.
					m_json.put(i_key, ji.m_json);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}

				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, Array.Interface i_value)
			{
				PutInterface		p	= this;

				Array.JsonInterface	ja;
				if ( Array.JsonInterface.class.isInstance(i_value) )
				{
					ja	= (Array.JsonInterface)Java.Cast(i_value);
				}
				else
				{
					ja	= new Array.JsonInterface();
					Variant.Clone(ja.PutInterface(), i_value);
				}
				try
				{
					m_json.put(i_key, ja.m_json);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}

				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, boolean i_value)
			{
				PutInterface		p	= this;
				try
				{
					// put replaces any earlier value under the key, whatever its type.
					m_json.put(i_key, i_value);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, int i_value)
			{
				PutInterface		p	= this;
				try
				{
					m_json.put(i_key, i_value);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, long i_value)
			{
				PutInterface		p	= this;

				try
				{
					m_json.put(i_key, i_value);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, float i_value)
			{
				PutInterface		p	= this;

				try
				{
					// The float widens to double here, so 0.1f is stored as 0.10000000149011612.
					m_json.put(i_key, i_value);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, double i_value)
			{
				PutInterface		p	= this;

				try
				{
					// put rejects NaN and infinite doubles with an exception, which turns the
					// result into null.
					m_json.put(i_key, i_value);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, String i_value)
			{
				PutInterface		p	= this;

				try
				{
					m_json.put(i_key, i_value);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, Uri i_value)
			{
				PutInterface		p	= this;

				try
				{
					// The Uri object itself is stored, and Uri(key) casts it back. After the
					// object is serialized and reparsed, the value is plain text.
					m_json.put(i_key, i_value);
				}
				catch ( Throwable e )
				{
					p	= null; 
				}
				return p;
			}

			@Override
			public
			long
			PutFinish()
			{
				// Number of keys in the object, including keys present before this builder was
				// made.
				return m_json.length();
			}

			@Override
			public
			Interface
			Finish()
			{
				PutFinish();
				return JsonInterface.this;
			}
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Boolean
		Boolean(String i_key)
		{
			// isNull is true for an absent key and for JSON null, and both give null. Any other
			// value is coerced by optBoolean, so a number reads as false.
			return m_json.isNull(i_key) ? null : Boolean.valueOf(m_json.optBoolean(i_key));
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Integer
		Integer(String i_key)
		{
			// Coerces like optInt: 2.9 gives 2, and a non-numeric string gives 0 rather than null,
			// because only absence and JSON null are checked.
			return m_json.isNull(i_key) ? null : Integer.valueOf(m_json.optInt(i_key));
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Long
		Long(String i_key)
		{
			return m_json.isNull(i_key) ? null : Long.valueOf(m_json.optLong(i_key));
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Float
		Float(String i_key)
		{
			// The value passes through a boxed Double so that null survives before it is narrowed
			// to float.
			Double	d	= m_json.isNull(i_key) ? null : m_json.optDouble(i_key);
			return d != null ? Float.valueOf((float)d.doubleValue()) : null;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Double
		Double(String i_key)
		{
			return m_json.isNull(i_key) ? null : Double.valueOf(m_json.optDouble(i_key));
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		String
		String(String i_key)
		{
			String	s	= null;

			try
			{
				// Any value is turned into text. The number 5 gives the string 5, a nested object
				// gives its JSON text, and JSON null gives the text null. An absent key makes get
				// throw, which gives null.
				s	= m_json.get(i_key).toString();
			}
			catch ( Throwable e )
			{
			}
			return s;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Uri
		Uri(String i_key)
		{
			Uri		u	= null;

			try
			{
				u	= (Uri)m_json.get(i_key);
			}
			catch ( Throwable e )
			{
			}
			return u;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Object
		Object(String i_key)
		{
			// Tries a nested array, then a nested object, then the raw value. A JSON null entry
			// comes back as the JSON null marker, which Variant.Clone drops.
			Object		o	= Array(i_key);
			if ( o == null )
			{
				Variant.Interface	vi	= Variant(i_key);
				if ( vi != null )
				{
					o	= vi;
				}
				else
				{
					o	= null;
					try
					{
						o	= m_json.get(i_key);
					}
					catch ( Throwable e )
					{
					}
				}
			}
			return o;
		}

//=====================================================================================================================================================================
/**
 * JSONObject
 *
 */
		private final	JSONObject	m_json;
	}

//=========================================================================================================================================================================
/**
 * Bundle型.
 *
 */
	static
	class BundleInterface
		extends Interface
	{
/**
 * コンストラクタ
 *
 */
		BundleInterface()
		{
			m_bundle	= new Bundle();
		}

		BundleInterface(Bundle o_bundle)
		{
			// Wraps the given Bundle itself, so reads and Puts through this interface act on the
			// caller's Bundle.
			m_bundle	= o_bundle;
		}

		@Override
		public final
		Refresher.Result
		Refresh()
		{
			return Refresher.Result.NOT_SUPPORTED_OR_NEED;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		String
		toString()
		{
			return m_bundle.toString();
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		final
		void
		Enum(Enum o_enum)
		{
			// Walks the Bundle's keys and passes each value through Object, so nested Bundles and
			// Bundle arrays arrive wrapped as interfaces.
			Set<String>	s	= m_bundle.keySet();
			if ( s != null )
			{
				for ( String e : s  )
				{
					o_enum.Object(Object(e), e);
				}
			}
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		boolean
		Get(String i_key, boolean i_default)
		{
			// Bundle's typed getter with a default returns that default both for an absent key and
			// for a key holding another type.
			return m_bundle.getBoolean(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		int
		Get(String i_key, int i_default)
		{
			return m_bundle.getInt(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		long
		Get(String i_key, long i_default)
		{
			return m_bundle.getLong(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		float
		Get(String i_key, float i_default)
		{
			return m_bundle.getFloat(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		double
		Get(String i_key, double i_default)
		{
			return m_bundle.getDouble(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		String
		Get(String i_key, String i_default)
		{
			// A key that maps to null also yields the default.
			String		s	= m_bundle.getString(i_key); 
			return s != null ? s : i_default;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Uri
		Get(String i_key, Uri i_default)
		{
			Uri		u	= (Uri)m_bundle.getParcelable(i_key);
			return u != null ? u : i_default;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Interface
		Clone()
		{
			// The copy constructor copies the top-level mappings into a new Bundle, so adding or
			// replacing keys on the clone leaves this one alone. Nested Bundles remain the same
			// objects.
			return new BundleInterface(new Bundle(m_bundle));
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Interface
		Variant(String i_key)
		{
			// The wrapper shares the nested Bundle, so Puts through its builder change this
			// Bundle's entry.
			Bundle	b	= m_bundle.getBundle(i_key);
			return b == null ? null : new BundleInterface(b);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Array.Interface
		Array(String i_key)
		{
			Array.BundleInterface	bi	= null;
			// An int array under the key is checked first and wrapped read-only. Otherwise a
			// parcelable array is wrapped as a writable Bundle array. A key holding neither gives
			// null.
			int[]					a	= m_bundle.getIntArray(i_key);
			if ( a != null )
			{
				bi	= new Array.BundleInterface(a);
			}
			else
			{
				Parcelable[]			pa	= m_bundle.getParcelableArray(i_key);
				Bundle[]				ba	= Java.Cast(pa == null ? null : new Bundle[pa.length], pa);
				if ( ba != null )
				{
					bi	= new Array.BundleInterface(ba);
				}
			}
			return bi;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Variant.PutInterface
		PutInterface()
		{
			// The builder writes straight into m_bundle and keeps no pending state, so PutFinish
			// only counts.
			return new PutInterface();
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Interface
		ThisInterface()
		{
			return this;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 登録インタフェース.
 *
 */
		class PutInterface
			implements Variant.PutInterface
		{
			PutInterface()
			{
			}

			@Override
			public final
			Variant.PutInterface
			Variant()
			{
				return new BundleInterface().PutInterface();
			}

			@Override
			public final
			Array.PutInterface
			Array()
			{
				return new Array.BundleInterface().PutInterface();
			}

			@Override
			public final
			Variant.PutInterface
			Put(String i_key, Interface i_value)
			{
				BundleInterface	bi;
				// A Bundle-backed value is stored as its own Bundle, and any other kind is first
				// copied into a new Bundle through Variant.Clone. Variant(key) reads it back with
				// getBundle.
				if ( BundleInterface.class.isInstance(i_value) )
				{
					bi	= (BundleInterface)Java.Cast(i_value);
				}
				else
				{
					bi	= new BundleInterface();
					Variant.Clone(bi.PutInterface(), i_value);
				}
				m_bundle.putParcelable(i_key, bi.m_bundle);

				return this;
			}

			@Override
			public final
			Variant.PutInterface
			Put(String i_key, Array.Interface i_value)
			{
				Array.BundleInterface	ba;
				// An Array.BundleInterface argument is stored through its own Bundle array. Any
				// other kind, and a read-only int array, is first copied into a fresh one.
				if ( Array.BundleInterface.class.isInstance(i_value) && ((Array.BundleInterface)i_value).m_readonly_int == null )
				{
					ba	= (Array.BundleInterface)Java.Cast(i_value);
				}
				else
				{
					ba	= new Array.BundleInterface();
					Variant.Clone(ba.PutInterface(), i_value);
				}
				// Read back by Array(key) through getParcelableArray.
				m_bundle.putParcelableArray(i_key, ba.m_bundle);

				return this;
			}

			@Override
			public final
			Variant.PutInterface
			Put(String i_key, boolean i_value)
			{
				// Bundle put replaces any earlier value under the key, whatever its type.
				m_bundle.putBoolean(i_key, i_value);
				return this;
			}

			@Override
			public final
			Variant.PutInterface
			Put(String i_key, int i_value)
			{
				m_bundle.putInt(i_key, i_value);
				return this;
			}

			@Override
			public final
			Variant.PutInterface
			Put(String i_key, long i_value)
			{
				m_bundle.putLong(i_key, i_value);
				return this;
			}

			@Override
			public final
			Variant.PutInterface
			Put(String i_key, float i_value)
			{
				m_bundle.putFloat(i_key, i_value);
				return this;
			}

			@Override
			public final
			Variant.PutInterface
			Put(String i_key, double i_value)
			{
				m_bundle.putDouble(i_key, i_value);
				return this;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, String i_value)
			{
				m_bundle.putString(i_key, i_value);
				return this;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, Uri i_value)
			{
				m_bundle.putParcelable(i_key, i_value);
				return this;
			}

			@Override
			public
			long
			PutFinish()
			{
				// Counts every key in the Bundle, including keys present before this builder was
				// made.
				return m_bundle.keySet().size();
			}

			@Override
			public final
			Interface
			Finish()
			{
				PutFinish();
				return BundleInterface.this;
			}
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Boolean
		Boolean(String i_key)
		{
			// containsKey separates an absent key, which gives null, from a stored false. A key
			// holding another type still passes the check and reads as the getter's default: a key
			// holding int 1 gives Boolean false.
			return m_bundle.containsKey(i_key) ? Boolean.valueOf(m_bundle.getBoolean(i_key)) : null;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Integer
		Integer(String i_key)
		{
			// The same rule applies to numbers: a key holding a String passes containsKey and
			// reads as 0.
			return m_bundle.containsKey(i_key) ? Integer.valueOf(m_bundle.getInt(i_key)) : null;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Long
		Long(String i_key)
		{
			return m_bundle.containsKey(i_key) ? Long.valueOf(m_bundle.getLong(i_key)) : null;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Float
		Float(String i_key)
		{
			return m_bundle.containsKey(i_key) ? Float.valueOf(m_bundle.getFloat(i_key)) : null;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Double
		Double(String i_key)
		{
			return m_bundle.containsKey(i_key) ? Double.valueOf(m_bundle.getDouble(i_key)) : null;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		String
		String(String i_key)
		{
			return m_bundle.containsKey(i_key) ? m_bundle.getString(i_key) : null;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		Uri
		Uri(String i_key)
		{
			Uri		u	= null;

			try
			{
				// A stored Uri parcelable is returned directly. If the cast fails, the failure is
				// swallowed and the key's string, if any, goes to ContentModule.UriParse instead.
				u	= (Uri)m_bundle.getParcelable(i_key);
				if ( u != null )
				{
					return u;
				}
			}
			catch ( Throwable e )
			{
			}
			return ContentModule.UriParse(m_bundle.getString(i_key));
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Object
		Object(String i_key)
		{
			// Array is tried first, so an int array under the key comes back as a read-only array
			// interface rather than an int[]. A nested Bundle comes next, then the raw value from
			// get.
			Object		o	= Array(i_key);
			if ( o == null )
			{
				Variant.Interface	vi	= Variant(i_key);
				if ( vi != null )
				{
					o	= vi;
				}
				else
				{
					o	= null;
					try
					{
						o	= m_bundle.get(i_key);
					}
					catch ( Throwable e )
					{
					}
				}
			}
			return o;
		}

//=====================================================================================================================================================================
/**
 * Bundle.
 *
 */
		final	Bundle	m_bundle;
	}

//=========================================================================================================================================================================
/**
 * SharedPreference型.
 *
 */
	static
	final
	class PreferenceInterface
		extends Interface
	{
		/**
		 * Wraps the given preferences. Reads go to them directly, and writes queue in a builder's
		 * editor.
		 */
		PreferenceInterface(SharedPreferences o_prefs)
		{
			m_prefs	= o_prefs;
		}

		@Override
		public final
		Refresher.Result
		Refresh()
		{
			return Refresher.Result.NOT_SUPPORTED_OR_NEED;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public final
		String
		toString()
		{
			return m_prefs.toString();
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		final
		void
		Enum(Enum o_enum)
		{
			// Iterates over the map returned by getAll and reads each value again through Object,
			// which applies CastToObject.
			Map<String, ?>	m	= m_prefs.getAll();
			if ( m != null )
			{
				Set<String>	s	= m.keySet();
				if ( s != null )
				{
					for ( String k : s  )
					{
						o_enum.Object(Object(k), k);
					}
				}
			}
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		boolean
		Get(String i_key, boolean i_default)
		{
			return m_prefs.getBoolean(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		int
		Get(String i_key, int i_default)
		{
			return m_prefs.getInt(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		long
		Get(String i_key, long i_default)
		{
			return m_prefs.getLong(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		float
		Get(String i_key, float i_default)
		{
			return m_prefs.getFloat(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		double
		Get(String i_key, double i_default)
		{
			// Values are kept as float, matching Put(double), so a stored 0.1 comes back as about
			// 0.10000000149011612.
			return (double)m_prefs.getFloat(i_key, (float)i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		String
		Get(String i_key, String i_default)
		{
			return m_prefs.getString(i_key, i_default);
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Uri
		Get(String i_key, Uri i_default)
		{
			try
			{
				// The default is turned into text only to serve as getString's fallback, and the
				// result is parsed again. A null default makes toString throw inside the try, so
				// null is returned.
				i_default	= Uri.parse(m_prefs.getString(i_key, i_default.toString()));
			}
			catch ( Throwable e )
			{
			}
			return i_default;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Interface
		Clone()
		{
			// A copy of preferences is a JSON object, not another preference store. Because reads
			// go through CastToObject, a string value holding JSON text arrives in the copy as a
			// nested object or array.
			JsonInterface	ji	= new JsonInterface();
			Variant.Clone(ji.PutInterface(), this);
			return ji;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Interface
		Variant(String i_key)
		{
			JsonInterface	ji	= null;
			try
			{
				// Nested objects live in preferences as JSON text, the form Put(String, Interface)
				// writes. A missing key, a non-string value or text that is not a JSON object
				// gives null.
				ji	= new JsonInterface(new JSONObject(String(i_key)));
			}
			catch ( Throwable e )
			{
			}
			return ji;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Array.Interface
		Array(String i_key)
		{
			Array.JsonInterface	ji	= null;
			try
			{
				// Same as Variant, but the text must be a JSON array.
				ji	= new Array.JsonInterface(new JSONArray(String(i_key)));
			}
			catch ( Throwable e )
			{
			}
			return ji;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Variant.PutInterface
		PutInterface()
		{
			// Every call opens a new editor, so separate builders commit independently.
			return new PutInterface();
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Interface
		ThisInterface()
		{
			return this;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 登録インタフェース.
 *
 */
		private
		final
		class PutInterface
			implements Variant.PutInterface
		{
			PutInterface()
			{
				// The editor is opened once per builder. All Puts queue into it, and nothing
				// reaches the store until PutFinish commits.
				m_editor	= m_prefs.edit();
			}

			@Override
			public
			Variant.PutInterface
			Variant()
			{
				// Nested builders are JSON, because a nested value can only be saved here as JSON
				// text.
				return new JsonInterface().PutInterface();
			}

			@Override
			public
			Array.PutInterface
			Array()
			{
				return new Array.JsonInterface().PutInterface();
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, Interface i_value)
			{
				JsonInterface		ji;
				if ( JsonInterface.class.isInstance(i_value) )
				{
					ji	= (JsonInterface)Java.Cast(i_value);
				}
				else
				{
					ji	= new JsonInterface();
					Variant.Clone(ji.PutInterface(), i_value);
				}
				// The nested value is saved as its JSON serialization under the key, and
				// Variant(key) parses it back.
				Put(i_key, ji.toString());
				return this;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, Array.Interface i_value)
			{
				Array.JsonInterface	ja;
				if ( Array.JsonInterface.class.isInstance(i_value) )
				{
					ja	= (Array.JsonInterface)Java.Cast(i_value);
				}
				else
				{
					ja	= new Array.JsonInterface();
					Variant.Clone(ja.PutInterface(), i_value);
				}
				Put(i_key, ja.toString());
				return this;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, boolean i_value)
			{
				PutInterface		p	= this;
				// A null editor means PutFinish has already committed this builder, so the call
				// reports failure by returning null.
				if ( m_editor == null )
				{
					p	= null; 
				}
				else
				{
					m_editor.putBoolean(i_key, i_value);
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, int i_value)
			{
				PutInterface		p	= this;
				if ( m_editor == null )
				{
					p	= null; 
				}
				else
				{
					m_editor.putInt(i_key, i_value);
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, long i_value)
			{
				PutInterface		p	= this;
				if ( m_editor == null )
				{
					p	= null; 
				}
				else
				{
					m_editor.putLong(i_key, i_value);
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, float i_value)
			{
				PutInterface		p	= this;
				if ( m_editor == null )
				{
					p	= null; 
				}
				else
				{
					m_editor.putFloat(i_key, i_value);
				}
				return p;
			}

			// doubleはfloatとして保存する
			@Override
			public
			Variant.PutInterface
			Put(String i_key, double i_value)
			{
				PutInterface		p	= this;
				if ( m_editor == null )
				{
					p	= null; 
				}
				else
				{
					// Values outside float range do not survive: 1e40 is stored as Infinity.
					m_editor.putFloat(i_key, (float)i_value);
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, String i_value)
			{
				PutInterface		p	= this;
				if ( m_editor == null )
				{
					p	= null; 
				}
				else
				{
					m_editor.putString(i_key, i_value);
				}
				return p;
			}

			@Override
			public
			Variant.PutInterface
			Put(String i_key, Uri i_value)
			{
				PutInterface		p	= null;
				if ( m_editor == null )
				{
					p	= null; 
				}
				else
				{
					// A Uri is stored as its text, and Uri(key) parses it back when it has a
					// scheme.
					m_editor.putString(i_key, i_value != null ? i_value.toString() : null);
					p	= this;
				}
				return p;
			}

			@Override
			public
			long
			PutFinish()
			{
				if ( m_editor != null )
				{
					// commit writes the queued edits synchronously. The editor is then dropped, so
					// any later Put on this builder returns null and writes nothing; a new batch
					// needs a new builder.
					m_editor.commit();
					m_editor	= null;
				}
				// The count covers every stored preference, not only those written in this batch.
				return m_prefs.getAll().size();
			}

			@Override
			public
			Interface
			Finish()
			{
				PutFinish();
				return PreferenceInterface.this;
			}

			private	SharedPreferences.Editor	m_editor;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Boolean
		Boolean(String i_key)
		{
			Boolean		b	= null;
			try
			{
				// Reads the raw map, so only a value stored as exactly this boxed type is
				// returned. An absent key gives null, and a value of another type fails the cast
				// and also gives null; for example, an int 5 read through Long gives null.
				b	= (Boolean)m_prefs.getAll().get(i_key);
			}
			catch ( Throwable e )
			{
			}
			return b;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Integer
		Integer(String i_key)
		{
			Integer		i	= null;
			try
			{
				i	= (Integer)m_prefs.getAll().get(i_key);
			}
			catch ( Throwable e )
			{
			}
			return i;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Long
		Long(String i_key)
		{
			Long		l	= null;
			try
			{
				l	= (Long)m_prefs.getAll().get(i_key);
			}
			catch ( Throwable e )
			{
			}
			return l;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Float
		Float(String i_key)
		{
			Float		f	= null;
			try
			{
				f	= (Float)m_prefs.getAll().get(i_key);
			}
			catch ( Throwable e )
			{
			}
			return f;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Double
		Double(String i_key)
		{
			Double		d	= null;
			try
			{
				// Doubles are stored as Float by Put(double), so this reads a Float and widens it.
				// For an absent key, unboxing null throws, and the catch turns that into null.
				Float	f	= (Float)m_prefs.getAll().get(i_key);
				d	= (double)f;
			}
			catch ( Throwable e )
			{
			}
			return d;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		String
		String(String i_key)
		{
			String		s	= null;
			try
			{
				s	= (String)m_prefs.getAll().get(i_key);
			}
			catch ( Throwable e )
			{
			}
			return s;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Uri
		Uri(String i_key)
		{
			Uri		u	= null;
			try
			{
				// A stored string with a scheme is parsed, so plain text stays a String for
				// CastToObject; a missing key or a non-string value gives null.
				u	= Uri.parse((String)m_prefs.getAll().get(i_key));
				u	= u.getScheme() == null ? null : u;
			}
			catch ( Throwable e )
			{
			}
			return u;
		}
//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
/**
 * 列挙インタフェース.
 *
 */
		@Override
		public
		Object
		Object(String i_key)
		{
			// Preferences keep no nested containers, so the value's type is left to the ordered
			// tries in CastToObject.
			return Variant.CastToObject(this, i_key);
		}

//=====================================================================================================================================================================
/**
 * SharedPreference
 *
 */
		private final	SharedPreferences	m_prefs;
	}

//=====================================================================================================================================================================
/**
 * コンテキストあり.
 *
 */
	public
	interface Provider
		extends Base
	{
		/**
		 * Supplies a Context alongside the builder and interface from Base.
		 */
		Context
		Context();
	}

//=====================================================================================================================================================================
/**
 * Objectをキャスト.
 *
 */
	public
	static
	Object
	CastToObject(Interface i_intf, String i_key)
	{
		Object		o	= null;

		// Containers are tried before scalars, so a preference string holding JSON array text
		// comes back as an array, not a String.
		Array.Interface	ai	= i_intf.Array(i_key); 
		if ( ai != null )
		{
			o	= ai;
		}
		else
		{
			Interface	vi	= i_intf.Variant(i_key);
			if ( vi != null )
			{
				o	= vi;
			}
			else
			{
				// The first typed reader that gives non-null wins, in the order Boolean, Integer,
				// Long, Float, Double, Uri, String. For a preference int 5, the array and object
				// parses fail, the Boolean cast gives null, and Integer returns 5. Plain text such
				// as abc has no scheme, so it skips Uri and ends as String.
				if ( null != (o = i_intf.Boolean(i_key)) ) {}
				else if ( null != (o = i_intf.Integer(i_key)) ) {}
				else if ( null != (o = i_intf.Long(i_key)) ) {}
				else if ( null != (o = i_intf.Float(i_key)) ) {}
				else if ( null != (o = i_intf.Double(i_key)) ) {}
				else if ( null != (o = i_intf.Uri(i_key)) ) {}
				else if ( null != (o = i_intf.String(i_key)) ) {}
			}
		}

		return o;
	}

//=====================================================================================================================================================================
/**
 * Objectをキャスト.
 *
 */
	public
	static
	Object
	CastToObject(Array.Interface i_intf, int i_key)
	{
		Object		o	= null;

		// Same order as the keyed version. JSON and Bundle arrays treat the integer key as an
		// offset from their cursor.
		Array.Interface	ai	= i_intf.Array(i_key); 
		if ( ai != null )
		{
			o	= ai;
		}
		else
		{
			Interface	vi	= i_intf.Variant(i_key);
			if ( vi != null )
			{
				o	= vi;
			}
			else
			{
				if ( null != (o = i_intf.Boolean(i_key)) ) {}
				else if ( null != (o = i_intf.Integer(i_key)) ) {}
				else if ( null != (o = i_intf.Long(i_key)) ) {}
				else if ( null != (o = i_intf.Float(i_key)) ) {}
				else if ( null != (o = i_intf.Double(i_key)) ) {}
				else if ( null != (o = i_intf.Uri(i_key)) ) {}
				else if ( null != (o = i_intf.String(i_key)) ) {}
			}
		}

		return o;
	}

//=====================================================================================================================================================================
/**
 * 同じ内容のオブジェクトのクローンを作成.
 *
 * @param o_destination コピー先オブジェクト.
 * @param i_source コピー元オブジェクト.
 *
 * @return コピーした数.
 */
	public
	static
	long
	Clone(final PutInterface o_destination, Interface i_source)
	{
		// Null on either side copies nothing and returns 0, without calling PutFinish.
		if ( o_destination == null || i_source == null )
		{
			return 0;
		}
		// Each value from the source's Enum is dispatched by runtime type to the matching Put
		// overload. Values of any other type, such as null or the JSON null marker, are dropped.
		// Nested interfaces go to Put as they are, and the destination decides whether to store
		// them directly or copy them.
		i_source.Enum(new Interface.Enum()
		{
			@Override
			public void Object(Object i_value, String i_key)
			{
				if ( Array.Interface.class.isInstance(i_value) ) o_destination.Put(i_key, (Array.Interface)i_value);
				else if ( Interface.class.isInstance(i_value) ) o_destination.Put(i_key, (Interface)i_value);
				else if ( Boolean.class.isInstance(i_value) ) o_destination.Put(i_key, ((Boolean)i_value).booleanValue());
				else if ( Integer.class.isInstance(i_value) ) o_destination.Put(i_key, ((Integer)i_value).intValue());
				else if ( Long.class.isInstance(i_value) ) o_destination.Put(i_key, ((Long)i_value).longValue());
				else if ( Float.class.isInstance(i_value) ) o_destination.Put(i_key, ((Float)i_value).floatValue());
				else if ( Double.class.isInstance(i_value) ) o_destination.Put(i_key, ((Double)i_value).doubleValue());
				else if ( String.class.isInstance(i_value) ) o_destination.Put(i_key, (String)i_value);
				else if ( Uri.class.isInstance(i_value) ) o_destination.Put(i_key, (Uri)i_value);
			}
		});
		// The result is the destination's own count after finishing: entries in a JSON object or
		// Bundle, or the preference count after commit.
		return o_destination.PutFinish();
	}
	
//=====================================================================================================================================================================
/**
 * 同じ内容のオブジェクトのクローンを作成.
 *
 * @param o_destination コピー先オブジェクト.
 * @param i_source コピー元オブジェクト.
 *
 * @return コピーした数.
 */
	public
	static
	long
	Clone(final Array.PutInterface o_destination, Array.Interface i_source)
	{
		if ( o_destination == null || i_source == null )
		{
			return 0;
		}
		// The source's absolute index is used as the destination key. The destinations made in
		// this file are fresh, with the cursor at 0, so each element lands in the same slot.
		i_source.Enum(new Array.Interface.Enum()
		{
			@Override
			public void Object(Object i_value, int i_key)
			{
				// A read-only int source yields boxed Integers, so the copy becomes a writable
				// array of int values.
				if ( Array.Interface.class.isInstance(i_value) ) o_destination.Put(i_key, (Array.Interface)i_value);
				else if ( Interface.class.isInstance(i_value) ) o_destination.Put(i_key, (Interface)i_value);
				else if ( Boolean.class.isInstance(i_value) ) o_destination.Put(i_key, ((Boolean)i_value).booleanValue());
				else if ( Integer.class.isInstance(i_value) ) o_destination.Put(i_key, ((Integer)i_value).intValue());
				else if ( Long.class.isInstance(i_value) ) o_destination.Put(i_key, ((Long)i_value).longValue());
				else if ( Float.class.isInstance(i_value) ) o_destination.Put(i_key, ((Float)i_value).floatValue());
				else if ( Double.class.isInstance(i_value) ) o_destination.Put(i_key, ((Double)i_value).doubleValue());
				else if ( String.class.isInstance(i_value) ) o_destination.Put(i_key, (String)i_value);
				else if ( Uri.class.isInstance(i_value) ) o_destination.Put(i_key, (Uri)i_value);
			}
		});
		// The result is the destination's length, including any padding.
		return o_destination.PutFinish();
	}
	
//=====================================================================================================================================================================
/**
 * PutInterfaceを生成.
 *
 * @return PutInterfaceオブジェクト.
 */
	public
	static
	PutInterface
	PutInterface()
	{
		// Builds into a new, empty JSON object.
		return new Variant.JsonInterface().PutInterface();
	}
	
//=====================================================================================================================================================================
/**
 * JSON形式の文字列からIntefaceを生成.
 *
 * @param i_serialized JSON形式の文字列.
 *
 * @return Interfaceオブジェクト.
 */
	public
	static
	Interface
	NewInterface(String i_serialized)
	{
		// Null or malformed text yields an empty JSON object rather than null.
		return new Variant.JsonInterface(i_serialized);
	}
	
//=====================================================================================================================================================================
/**
 * JSON形式の文字列からIntefaceを生成.
 *
 * @param i_serialized JSON形式の文字列.
 * @param i_default 失敗した場合のデフォルトオブジェクト.
 *
 * @return Interfaceオブジェクト.
 */
	public
	static
	Interface
	NewInterface(String i_serialized, Interface i_default)
	{
		if ( i_serialized != null )
		{
			try
			{
				// Text that is not a JSON object leaves the default in place, and null text skips
				// parsing.
				i_default	=new  Variant.JsonInterface(new JSONObject(i_serialized));
			}
			catch ( Throwable e )
			{
			}
		}
		return i_default;
	}

////////////////////////////////////////////////////////////////////////////////////
}
////////////////////////////////////////////////////////////////////////////////////
