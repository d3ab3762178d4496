/*
 * Implements an abstract content provider that hands each delete, insert, update, query and
 * openFile call to an abstract onXxx hook. While a hook runs, the call's arguments are held in
 * package-private fields, and the nested Database.Table helpers build their SQL from those fields.
 * Each outermost call gets a Database from onDatabase and closes it when the call ends; a query
 * instead hands the database to the returned cursor. Reader keeps one cursor at a time and closes
 * the old one when a new one is set. Resolver adds a base content URI and a table definition,
 * Merger joins the results of several URIs, and DebugLog keeps a log table whose size is capped.
 */
package net.renvevan.android.libs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;

import junit.framework.Assert;

/**
 * Content Provider を利用するためのモジュールユーティリティ
 */
public abstract class DataModule extends ContentProvider
{
	/**
	 * @param i_c コンテキスト
	 * @param i_domain ドメインを取得するための string id
	 * @return 指定されたドメインの content uri
	 */
	public static final Uri GetContentUri( Context i_c, int i_domain ){ return Uri.parse( GetContentUriString( i_c, i_domain ) ); }

	/**
	 * @param i_c コンテキスト
	 * @param i_domain ドメインを取得するための string id
	 * @return 指定されたドメインの content uri の文字列
	 */
	public static final String GetContentUriString( Context i_c, int i_domain ){ return GetContentUriString( i_c.getString( i_domain ) ); }

	/**
	 * @param i_domain ドメイン
	 * @return 指定されたドメインの content uri の文字列
	 */
	public static final String GetContentUriString( String i_domain ){ return "content://" + i_domain + "/"; }

	/**
	 * @param i_c コンテキスト
	 * @param i_said 取得する文字列のid
	 * @return アプリケーションリソースから取得した文字列
	 */
	public static final String GetString( Context i_c, int i_said ){ return i_c.getResources().getString( i_said ); }

	/**
	 * @param o_c コンテキスト
	 * @return ウィンドウマネージャーサービス
	 */
	public static final WindowManager GetSystemWindow( Context o_c ){ return( WindowManager )o_c.getSystemService( Context.WINDOW_SERVICE ); }

	/**
	 * @param o_c コンテキスト
	 * @return ウィンドウディスプレイー
	 */
	public static final Display GetSystemDisplay( Context o_c ){ return GetSystemWindow( o_c ).getDefaultDisplay(); }

	/**
	 * @param o_c コンテキスト
	 * @return バイブレーター
	 */
	public static final Vibrator GetSystemVibrator( Context o_c ){ return( Vibrator )o_c.getSystemService( Context.VIBRATOR_SERVICE ); }

	/**
	 * @param o_c コンテキスト
	 * @return リソースマネージャ
	 */
	public static final Resources GetSystemResources( Context o_c ){ return o_c.getResources(); }

	/**
	 * @param o_c コンテキスト
	 * @return パワーマネージャー
	 */
	public static final PowerManager GetSystemPower( Context o_c ){ return( PowerManager )o_c.getSystemService( Context.POWER_SERVICE ); }

	/**
	 * @param o_c コンテキスト
	 * @return オーディオマネージャー
	 */
	public static final AudioManager GetSystemAudio( Context o_c ){ return( AudioManager )o_c.getSystemService( Context.AUDIO_SERVICE ); }

	/**
	 * @param o_c コンテキスト
	 * @return 単位密度
	 */
	public static final @Deprecated float GetSystemDensity( Context o_c ){return GetSystemResources( o_c ).getDisplayMetrics().density;}

	/**
	 * @param o_c コンテキスト
	 * @param i_did 対象となるdimenのid
	 * @return 取得した dimen の値
	 */
	public static final @Deprecated float GetSystemDensity( Context o_c, int i_did ){ return GetSystemResources( o_c ).getDimension( i_did ); }

	/**
	 * コンテンツに変更があったことを通知
	 */
	private final void m_notify( Uri i_uri ){ getContext().getContentResolver().notifyChange( i_uri, null ); }

	/**
	 * A non-static inner helper, so every instance belongs to one provider object. The constructor
	 * uses that provider's context, and the Table helpers read that provider's call fields.
	 */
	public abstract class Database extends SQLiteOpenHelper
	{
		/**
		 * The schema version given to SQLiteOpenHelper is the value returned by Package.GetVersion
		 * for the provider's context. If that value is higher than the version stored in the
		 * database file, onUpgrade runs rather than onCreate.
		 */
		public Database( String i_name ){ super( getContext(), i_name, null, Package.GetVersion( getContext() ) ); }
		/**
		 * @return コンテキストスコープ
		 */
		public final Scope Scope(){ return m_scope; }
		/**
		 * @return これが呼ばれたスレッドで利用すべきデータベース
		 */
		public final SQLiteDatabase Read(){ return getReadableDatabase(); }
		/**
		 * @return これが呼ばれたスレッドで利用すべきデータベース
		 */
		public final SQLiteDatabase Write(){ return getWritableDatabase(); }
		/**
		 * Calls onDestroy on this helper's Scope before SQLiteOpenHelper closes the underlying
		 * database. Readers registered in that Scope are therefore dealt with while the database
		 * is still open.
		 */
		@Override public void close(){ m_scope.onDestroy( true ); super.close(); }
		/**
		 * The next three accessors only mean something inside onRegister. An old version of 0
		 * marks the onCreate path, where no earlier tables exist to migrate.
		 */
		protected boolean IsFirstRegistration(){ return m_register_old == 0; }
		protected int GetOldRegistration(){ return m_register_old; }
		protected SQLiteDatabase GetRegistrationDB(){ return m_register; }
		/**
		 * The database is exposed through m_register only for the duration of onRegister, and the
		 * field is cleared afterwards. Table.Register called at any other time works with a null
		 * database.
		 */
		@Override public void onCreate( SQLiteDatabase o_db )
		{
			m_register = o_db; m_register_old = 0;
			onRegister();
			m_register = null;
		}
		/**
		 * Records the version the file had before the upgrade, so Table.Register can choose which
		 * older table to copy rows from. The new version number is not passed on.
		 */
		@Override public void onUpgrade( SQLiteDatabase o_db, int i_old, int i_new )
		{
			m_register = o_db; m_register_old = i_old;
			onRegister();
			m_register = null;
		}
		protected abstract void onRegister();

		/**
		 * Field initializers run after the SQLiteOpenHelper constructor, so getContext() here
		 * refers to the same provider context that the constructor used.
		 */
		private final Scope m_scope = new Scope( getContext() );
		private SQLiteDatabase				m_register;
		private int									m_register_old;

		/**
		 * Describes one table through its Resolver, whose ColumnList and TableNameList give the
		 * schema. Read and Write build statements from the arguments of the provider call
		 * currently in progress.
		 */
		public abstract class Table
		{
			/**
			 * テーブルを作成し、アップグレード時は旧テーブルからデータを移し替える
			 * @return 移し替え元のバージョン、移し替えなかった場合や失敗した場合は -1
			 */
			public final int Register( boolean i_keep_old_data )
			{
				// Stays -1 throughout, so every path that does not copy rows reports -1.
				final int   _old = -1;
				Resolver    r    = Resolver();

				// On first creation the table is only created, and RegisterTable's result is
				// ignored.
				if( m_register_old == 0 ) { r.RegisterTable( m_register ); return -1; }
				else {
					// On upgrade, tn[0] is the current table and tn[1..] are older tables paired
					// with the schema version that used them. RegisterTable returns null if the
					// CREATE fails, for example when the table already exists, because it has no
					// IF NOT EXISTS.
					Resolver.TableName[] tn = r.RegisterTable( m_register );

					if( tn != null ) {
						// Takes the first older table, in list order, whose version is not newer
						// than the old schema. Example: tn = {new,0},{v2,2},{v1,1} with an old
						// schema of 1. Entry v2 is skipped because 2 > 1, and rows are copied from
						// v1, so the method returns 1.
						for( int i=1;i<tn.length;i++ ){
							final int		ver = tn[i].version;

							if( ver > m_register_old ) { continue; }

							final String	old_name = tn[i].name;
							// insert ... select * depends on the old and new tables having the
							// same column count and order. Any SQL error ends the migration with
							// -1 and leaves the source rows in place.
							try { m_register.execSQL( "insert into " + tn[0].name + " select * from " + old_name ); }
							catch( Throwable e ){ return -1; }
							// Only deletes the rows. The old table itself stays in the database.
							if( i_keep_old_data == false ) { m_register.delete( old_name, null, null ); }

							return ver;
						}

						return -1;
					}

					return _old;
				}
			}
			/**
			 * Each call returns a new helper. Its methods read m_db_columns, m_db_where and the
			 * other call fields, so they are only meaningful inside onQuery, onDelete, onInsert or
			 * onUpdate.
			 */
			public final ReadTable Read(){ return new ReadTable(); }
			public final WriteTable Write(){ return new WriteTable(); }
			public abstract Resolver Resolver();
			public final class ReadTable
			{
				/**
				 * Builds a new Resolver, runs the query against the readable database, and
				 * detaches the cursor with CursorDrop. The Resolver therefore never closes the
				 * cursor, and the caller owns it. A having clause without a group makes
				 * Reader.Cursor return null rather than query.
				 */
				public Cursor Query(){ Resolver r = Resolver(); r.Cursor( Database.this.Read(), m_db_columns, m_db_where, m_db_args, null, null, m_db_order, null ); return r.CursorDrop(); }
				public Cursor Query( String i_limit ){ Resolver r = Resolver(); r.Cursor( Database.this.Read(), m_db_columns, m_db_where, m_db_args, null, null, m_db_order, i_limit ); return r.CursorDrop(); }
				public Cursor Query( String i_group, String i_limit ){ Resolver r = Resolver(); r.Cursor( Database.this.Read(), m_db_columns, m_db_where, m_db_args, i_group, null, m_db_order, i_limit ); return r.CursorDrop(); }
				public Cursor Query( String i_group, String i_having, String i_limit ){ Resolver r = Resolver(); r.Cursor( Database.this.Read(), m_db_columns, m_db_where, m_db_args, i_group, i_having, m_db_order, i_limit ); return r.CursorDrop(); }
			}
			public final class WriteTable
			{
				/**
				 * Reports failure by returning the Throwable instead of throwing it; null means
				 * the statement ran.
				 */
				public Throwable ExecSQL( String i_sql ){ try { Database.this.Write().execSQL( i_sql ); return null; } catch( Throwable e ){ return e; } }
				/**
				 * A null where clause deletes every row of the table.
				 */
				public int DeleteAll(){ return Resolver().Delete( Database.this.Write(), null, null  ); }
				public int Delete(){ return Resolver().Delete( Database.this.Write(), m_db_where, m_db_args  ); }
				/**
				 * m_db_default is reset to null by insert() before onInsert runs, so
				 * SQLiteDatabase.insert gets no null-column hack here. The result is the new row
				 * id, or -1 on failure.
				 */
				public long Insert(){ return Resolver().Insert( Database.this.Write(), m_db_default, m_db_content ); }
				public int Update(){ return Resolver().Update( Database.this.Write(), m_db_content, m_db_where, m_db_args ); }
			}
		}

		/**
		 * A Table whose resolver is a DebugLog, so the log stays within its size cap after every
		 * insert.
		 */
		public abstract class LogTable extends Table
		{
			public @Override Resolver Resolver(){ return NewDebugLog(); }
			public final int DeleteLog(){ return Write().Delete(); }
			/**
			 * Inserts first, then trims. CountLog leaves the log's cursor on the oldest date, and
			 * ClearLog reads that row from the same DebugLog instance, so both calls must use one
			 * instance, in this order.
			 */
			public final long InsertLog(){ long id = Write().Insert(); DebugLog log = NewDebugLog(); int c = log.CountLog( Database.this.Read() ); log.ClearLog( Database.this.Write(), c ); return id; }
			public final int UpdateLog(){ return Write().Update(); }
			public final Cursor QueryLog(){ return Read().Query(); }
			public abstract DebugLog NewDebugLog();
		}
	}

	/**
	 * A Resolver for a single log_text table, written through the content URI built from the
	 * string resource i_base. Calls to Debug, Error and Log therefore go through the provider's
	 * insert and onInsert.
	 */
	public static class DebugLog extends DataModule.Resolver
	{
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_DATE = "date";
		public static final String COLUMN_TEXT = "text";

		public static final String LOG_TYPE_DEBUG = "D";
		public static final String LOG_TYPE_ERROR = "E";
		public static final String LOG_TYPE_LOG   = "L";

		/**
		 * m_max is the number of rows the log may keep before the oldest are trimmed. The debug
		 * flag comes from Package.GetDebug, applied to the context that Register returns.
		 */
		public DebugLog( Scope o_c, int i_base, int i_max ){ super( o_c, i_base ); m_dbg = Package.GetDebug( o_c.Register( this ) ); m_max = i_max; }
		/**
		 * Lists only one table, at version 0, so Table.Register on upgrade finds no older table to
		 * copy and returns -1.
		 */
		public final @Override TableName[] TableNameList(){ return new TableName[]{ new TableName( "log_text", 0 ) }; }
		public final @Override String[] ColumnList()
		{
			// Builds "CREATE TABLE log_text ( _id INTEGER PRIMARY KEY , type TEXT , date TEXT ,
			// text TEXT )" through RegisterTable.
			return new String[]{
				COLUMN_ID   , TYPE_PRIMARY_KEY ,
				COLUMN_TYPE , TYPE_TEXT ,
				COLUMN_DATE , TYPE_TEXT ,
				COLUMN_TEXT , TYPE_TEXT
			};
		}

		/**
		 * Each writer returns its input so it can be used inline. Debug does nothing unless the
		 * debug flag is set. Error always writes to both outputs. Log always stores the row but
		 * echoes it through Package.Debug only in debug mode.
		 */
		public final String Debug( String i_debug ){ if(m_dbg){ Package.Debug( i_debug ); m_write( m_write( LOG_TYPE_DEBUG, i_debug ) ); } return i_debug; }
		public final String Error( String i_error ){ Package.Debug( i_error ); m_write( m_write( LOG_TYPE_ERROR, i_error ) ); return i_error; }
		public final String Log( String i_log ){ if(m_dbg){ Package.Debug( i_log ); }  m_write( m_write( LOG_TYPE_LOG, i_log ) ); return i_log; }

		public final String WriteOutAll( OutputStream o_stream, String i_separator )
		{
			try {
				// Queries the base URI with no where clause. The projection order is what makes
				// ReadString(1), (2) and (3) the type, date and text columns.
				if( CursorCount( ( String )null, new String[]{ COLUMN_ID, COLUMN_TYPE, COLUMN_DATE, COLUMN_TEXT } ) != 0 )
				{
					// Uses the default charset. The writer is flushed but not closed, so the
					// caller's stream stays open.
					OutputStreamWriter w = new OutputStreamWriter( o_stream );
					if( CursorFirst() ){ do {
						// One line per row. Example with separator ",": "5,E,<date>,message".
						w.append( ReadID() + i_separator + ReadString( 1 ) + i_separator + ReadString( 2 ) + i_separator + ReadString( 3 ) + "\n" );
					} while( CursorNext() ); }
					w.flush();
				}
			} catch( Throwable e ){ return e.toString(); }
			// null means success. On failure the exception's toString() is returned and nothing is
			// thrown.
			return null;
		}
		public final int CountLog( SQLiteDatabase i_read )
		{
			// Resolves to the overload with (where, order, limit): dates in ascending order, at
			// most m_max+1 rows. Example with m_max 100: limit "101", so any larger table counts
			// as 101. The cursor stays on the first row, which is the oldest date.
			return CursorCount( i_read, new String[]{ COLUMN_DATE }, null, COLUMN_DATE, String.valueOf( m_max + 1 ) );
		}
		public final void ClearLog( SQLiteDatabase o_write, int i_count )
		{
			// Needs the cursor left by CountLog. It deletes every row whose date is not later than
			// the oldest one, which usually removes one timestamp's rows per insert rather than
			// shrinking the log to m_max in one step.
			if( i_count > m_max ) { Delete( o_write, COLUMN_DATE + "<=\"" + ReadString( 0 ) + "\"" ); }
		}

		private final boolean					m_dbg;
		private final int						m_max;
		/**
		 * Builds the row values. The date text comes from DateTime.GetSQLDate, and row order in
		 * CountLog uses string comparison of that text.
		 */
		private ContentValues m_write( String i_type, String i_text )
		{
			ContentValues cv = new ContentValues();
			cv.put( COLUMN_TYPE, i_type );
			cv.put( COLUMN_DATE, DateTime.GetSQLDate() );
			cv.put( COLUMN_TEXT, i_text );
			return cv;
		}
		private void m_write( ContentValues i_cv )
		{
			// A null path posts to the base URI itself.
			Insert( ( String )null, i_cv );
		}
	}

	/**
	 * Holds at most one cursor. Each new cursor set through m_cursor closes the previous one, and
	 * onDestructor closes the held cursor when the Scope tears down. The constructors are private,
	 * so only classes nested in DataModule can extend it.
	 */
	public static class Reader implements Scope.Destructor
	{
		public final @Override synchronized void onDestructor( Context o_context ){ m_cursor( null ); }
		public static final long UriID( Uri i_uri_with_id ){ return ContentUris.parseId( i_uri_with_id ); }
		public static final Uri  UriID( Uri i_base_uri, long i_id ){ return ContentUris.withAppendedId( i_base_uri, i_id ); }
		public static final Uri UriBase( Uri i_uri_with_id )
		{
			String uri = i_uri_with_id.toString();
			int    inx = uri.lastIndexOf( '/' );
			if( inx >= 0 && inx + 1 < uri.length() ) { uri = uri.substring( 0, inx + 1 ); }
			try { return Uri.parse( uri ); }
			catch( Throwable e ){ return null; }
		}
		public final Context        Context(){ return m_context; }
		public final Cursor         Cursor(){ return m_cursor; }
		public final Cursor Cursor( Context i_context, Uri i_uri, String[] i_columns ){ return Cursor( i_context, i_uri, i_columns, null, null, null ); }
		public final Cursor Cursor( Context i_context, Uri i_uri, String[] i_columns, String i_where ){ return Cursor( i_context, i_uri, i_columns, i_where, null, null ); }
		public final Cursor Cursor( Context i_context, Uri i_uri, String[] i_columns, String i_where, String i_order ){ return Cursor( i_context, i_uri, i_columns, i_where, null, i_order ); }
		public final Cursor Cursor( Context i_context, Uri i_uri, String[] i_columns, String i_where, String[] i_where_args ){ return Cursor( i_context, i_uri, i_columns, i_where, i_where_args, null ); }
		/**
		 * A null context or URI returns null and leaves the held cursor untouched. Otherwise the
		 * query result replaces and closes the held cursor, even when the result is null.
		 */
		public final Cursor Cursor( Context i_context, Uri i_uri, String[] i_columns, String i_where, String[] i_where_args, String i_order ){ return i_context == null || i_uri == null ? null : m_cursor( i_context.getContentResolver().query( i_uri, i_columns, i_where, i_where_args, i_order ) ); }
		public final Cursor Cursor( Context i_context, int i_domain, String[] i_columns ){ return Cursor( i_context, i_domain, i_columns, null, null ); }
		public final Cursor Cursor( Context i_context, int i_domain, String[] i_columns, String i_where ){ return Cursor( i_context, i_domain, i_columns, i_where, null ); }
		public final Cursor Cursor( Context i_context, int i_domain, String[] i_columns, String i_where, String i_order ){ return Cursor( i_context, GetContentUri( i_context, i_domain), i_columns, i_where, i_order ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String i_table, String[] i_columns ){ return Cursor( i_database, i_table, i_columns, null, null, null, null, null, null ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where ){ return Cursor( i_database, i_table, i_columns, i_where, null, null, null, null, null ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String i_order ){ return Cursor( i_database, i_table, i_columns, i_where, null, null, null, i_order, null ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String i_order, String i_limit ){ return Cursor( i_database, i_table, i_columns, i_where, null, null, null, i_order, i_limit ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String i_group, String i_order, String i_limit ){ return Cursor( i_database, i_table, i_columns, i_where, null, i_group, null, i_order, i_limit ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String i_group, String i_having, String i_order, String i_limit ){ return Cursor( i_database, i_table, i_columns, i_where, null, i_group, i_having, i_order, i_limit ); }
		/**
		 * SQLiteDatabase.query throws IllegalArgumentException for a HAVING without GROUP BY, so
		 * that combination returns null instead. As in the URI form, the result becomes the held
		 * cursor.
		 */
		public final Cursor Cursor( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String[] i_args, String i_group, String i_having, String i_order, String i_limit ){ return i_database == null || i_table == null || ( i_group == null && i_having != null ) ? null : m_cursor( i_database.query( i_table, i_columns, i_where, i_args, i_group, i_having, i_order, i_limit ) ); }
		public final int CursorCount( Context i_context, Uri i_uri, String[] i_columns ){ return CursorCount( i_context, i_uri, i_columns, null, null, null ); }
		public final int CursorCount( Context i_context, Uri i_uri, String[] i_columns, String i_where ){ return CursorCount( i_context, i_uri, i_columns, i_where, null, null ); }
		public final int CursorCount( Context i_context, Uri i_uri, String[] i_columns, String i_where, String[] i_where_args ){ return CursorCount( i_context, i_uri, i_columns, i_where, i_where_args, null ); }
		public final int CursorCount( Context i_context, Uri i_uri, String[] i_columns, String i_where, String i_order ){ return CursorCount( i_context, i_uri, i_columns, i_where, null, i_order ); }
		/**
		 * Returns 0 both for a failed query and for an empty result. Otherwise the held cursor is
		 * left on its first row, which ClearLog relies on. i_where_order carries the where
		 * arguments.
		 */
		public final int CursorCount( Context i_context, Uri i_uri, String[] i_columns, String i_where, String[] i_where_order, String i_order ){ Cursor c = Cursor( i_context, i_uri, i_columns, i_where, i_where_order, i_order ); return c == null || !c.moveToFirst() ? 0 : c.getCount(); }
		public final int CursorCount( SQLiteDatabase i_database, String i_table, String[] i_columns ){ return CursorCount( i_database, i_table, i_columns, null, null, null, null, null, null ); }
		public final int CursorCount( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where ){ return CursorCount( i_database, i_table, i_columns, i_where, null, null, null, null, null );}
		public final int CursorCount( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String i_order ){ return CursorCount( i_database, i_table, i_columns, i_where, null, null, null, i_order, null ); }
		public final int CursorCount( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String i_order, String i_limit ){ return CursorCount( i_database, i_table, i_columns, i_where, null, null, null, i_order, i_limit ); }
		public final int CursorCount( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String i_group, String i_order, String i_limit ){ return CursorCount( i_database, i_table, i_columns, i_where, null, i_group, null, i_order, i_limit ); }
		public final int CursorCount( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String i_group, String i_having, String i_order, String i_limit ){ return CursorCount( i_database, i_table, i_columns, i_where, null, i_group, i_having, i_order, i_limit ); }
		/**
		 * Same counting rule as the URI form: 0 for null or empty. A non-empty result leaves the
		 * held cursor positioned on row 0.
		 */
		public final int CursorCount( SQLiteDatabase i_database, String i_table, String[] i_columns, String i_where, String[] i_args, String i_group, String i_having, String i_order, String i_limit ){ Cursor c = Cursor( i_database, i_table, i_columns, i_where, i_args, i_group, i_having, i_order, i_limit ); return c == null || !c.moveToFirst() ? 0 : c.getCount(); }
		/**
		 * Hands the held cursor to the caller. After this the Reader will not close it, and the
		 * caller must.
		 */
		public final Cursor CursorDrop(){ Cursor c = m_cursor; m_cursor = null; return c; }
		/**
		 * Chains the new cursor after the held one without closing either. Example: 3 held rows
		 * plus 2 new rows give positions 0-2 and then 3-4. Merger builds its group ranges on this
		 * order.
		 */
		public final Cursor CursorMerge( Cursor i_cursor ){ if( m_cursor == null ){ m_cursor = i_cursor; } else { m_cursor = new MergeCursor( new Cursor[]{ m_cursor, i_cursor } ); } return m_cursor; }
		public final int CursorCount(){ return m_cursor == null ? 0 : m_cursor.getCount(); }
		public final boolean CursorFirst(){ return m_cursor == null ? false : m_cursor.moveToFirst(); }
		public final boolean CursorLast(){ return m_cursor == null ? false : m_cursor.moveToLast(); }
		public final boolean CursorNext(){ return m_cursor == null ? false : m_cursor.moveToNext(); }
		public final boolean CursorMove( int i_index ){ return m_cursor == null ? false : m_cursor.moveToPosition( i_index ); }
		/**
		 * -1 doubles as "no cursor" and as the cursor's own before-first position.
		 */
		public final int CursorPosition(){ return m_cursor == null ? -1 : m_cursor.getPosition(); }
		public final int CursorColumn( String i_column ){ return m_cursor == null || i_column == null ? -1 : m_cursor.getColumnIndex( i_column ); }
		/**
		 * All or nothing: a single missing column makes the result null, never a partly filled
		 * array.
		 */
		public final int[] CursorColumn( String[] i_columns )
		{
			if( m_cursor == null || i_columns == null || i_columns.length <= 0 ) { return null; }

			int	n = i_columns.length;
			int[] i = new int[n];

			for( int j=0; j!=n; j++ ){
				if( ( i[j] = m_cursor.getColumnIndex( i_columns[j] ) ) < 0 ) { return null; }
			}

			return i;
		}
		public final Uri           ReadUri( Uri i_base_uri ){ Long l = ReadID(); return l == null || i_base_uri == null ? null : Uri.withAppendedPath( i_base_uri, l.toString() ); }
		public final Long          ReadID(){ return ReadLong( BaseColumns._ID ); }
		/**
		 * Each Read* returns null for any exception, such as no cursor, no current row, or a
		 * column index of -1. A SQL NULL is converted by the cursor itself and is not reported as
		 * null here.
		 */
		public final Integer       ReadInteger( int i_column ){ Integer _value = null; try {_value = m_cursor.getInt( i_column );} catch( Throwable e ){} return _value; }
		public final Integer       ReadInteger( String i_column ){ Integer _value = null; try {_value = m_cursor.getInt(m_cursor.getColumnIndex( i_column ) );} catch( Throwable e ){} return _value; }
		public final Long          ReadLong( int i_column ){Long _value = null; try {_value = m_cursor.getLong( i_column );} catch( Throwable e ){} return _value; }
		public final Long          ReadLong( String i_column ){Long _value = null; try {_value = m_cursor.getLong(m_cursor.getColumnIndex( i_column ) );} catch( Throwable e ){} return _value; }
		public final Float         ReadFloat( int i_column ){Float _value = null; try {_value = m_cursor.getFloat( i_column );} catch( Throwable e ){} return _value; }
		public final Float         ReadFloat( String i_column ){Float _value = null; try {_value = m_cursor.getFloat(m_cursor.getColumnIndex( i_column ) );} catch( Throwable e ){} return _value; }
		public final Double        ReadDouble( int i_column ){Double _value = null; try {_value = m_cursor.getDouble( i_column );} catch( Throwable e ){} return _value; }
		public final Double        ReadDouble( String i_column ){Double _value = null; try {_value = m_cursor.getDouble(m_cursor.getColumnIndex( i_column ) );} catch( Throwable e ){} return _value; }
		public final  String       ReadString( int i_column ){ String    _value = null; try {_value = m_cursor.getString( i_column ); } catch( Throwable e ){} return _value; }
		public final  String       ReadString( String i_column ){ String    _value = null; try {_value = m_cursor.getString(m_cursor.getColumnIndex( i_column ) ); } catch( Throwable e ){} return _value; }
		public static final InputStream InputStream( Context i_context, Uri i_uri ) throws FileNotFoundException { return i_context.getContentResolver().openInputStream( i_uri ); }

		/**
		 * Registering with the Scope both enrols this Reader for onDestructor and supplies the
		 * context kept in m_context.
		 */
		private Reader( Scope o_context ){ m_context = o_context.Register( this ); }
		private Reader( Scope o_context, Uri i_uri, String[] i_column, String i_where, String i_order ){ m_context = o_context.Register( this ); Cursor( m_context, i_uri, i_column, i_where, i_order ); }

		/**
		 * The single point where the held cursor changes. The old one is closed before the new one
		 * is stored, and passing null just closes the current cursor.
		 */
		private Cursor           m_cursor( Cursor i_new_cursor ){ if( m_cursor != null ) { m_cursor.close(); } return m_cursor = i_new_cursor; }
		private Cursor  m_cursor;
		private final Context m_context;
	}

	/**
	 * A Resolver with no table definition. The SQLiteDatabase overloads call TableName(), which
	 * indexes this null array, so only the URI and ContentResolver based calls apply.
	 */
	public static final class Manipulator extends Resolver
	{
		public Manipulator( Scope i_sc, Uri i_uri ){ super( i_sc, i_uri ); }
		public Manipulator( Scope i_sc, int i_domain ){ super( i_sc, i_domain ); }
		public @Override String[] ColumnList(){ return null; }
		public @Override TableName[] TableNameList(){ return null; }
	}

	/**
	 * Concatenates several cursors into the held one and records, per source, a half-open range
	 * [hed, til) of merged positions. A merged position can then be mapped back to its group index
	 * and base URI.
	 */
	public static class Merger extends Reader
	{
		public Merger( Scope o_context ){ super( o_context ); }
		/**
		 * Queries each URI without where arguments. A null result still adds an empty range, so
		 * group numbers match the order of i_uri. Example: results of 3 and 0 rows give ranges
		 * [0,3) and [3,3).
		 */
		public Merger( Scope o_context, Uri[] i_uri, String[] i_column, String i_where, String i_order )
		{
			super( o_context );

			Cursor cs;
			int		_max = 0;
			for( Uri u : i_uri )
			{
				cs    = Context().getContentResolver().query( u, i_column, i_where, null, i_order );
				_max  = m_merge( u, cs, _max );
			}
		}
		/**
		 * Sources added here have a null URI, so GetBaseUri and GetContentUri give no usable base
		 * for their rows.
		 */
		private Merger( Scope o_context, Cursor[] i_cursor )
		{
			super( o_context );

			int		_max = 0;
			for( Cursor c : i_cursor ) { _max = m_merge( null, c, _max ); }
		}
		public final Long GetID( int i_index ){ return CursorMove( i_index ) ? ReadID() : null; }
		/**
		 * Scans the ranges in order. Empty ranges never match, and a position outside every range
		 * gives -1.
		 */
		public final int GetGroupIndex( int i_index )
		{
			int g = 0;
			for( UriInfo i : m_uri ){
				if( i.info_index( i_index ) ) { return g; }
				g++;
			}
			return -1;
		}
		public final int GetGroupIndex(){return GetGroupIndex( CursorPosition() );}
		public final Uri GetBaseUri( int i_index ) { for( UriInfo i : m_uri ){ if( i.info_index( i_index ) ){ return i.uri; } } return null; }
		/**
		 * An out-of-range group makes ArrayList.get throw, which is turned into null. Otherwise
		 * the group's rows are scanned from hed for a matching _id, and the held cursor is left on
		 * the row where the search stopped.
		 */
		public final Uri GetBaseUri( long i_id, int i_group )
		{
			UriInfo u;

			try { u = m_uri.get( i_group ); } catch( Throwable e ) { return null; }
			if( u.info_none() || !CursorMove( u.hed ) ) { return null; }

			int i = u.hed;
			do {
				final int c = CursorColumn( BaseColumns._ID );
				if( c < 0 ) { return null; }
				if( ReadLong( c ) == i_id ) { return u.uri; }
				CursorNext();
			} while( ++i != u.til );

			return null;
		}
		public final Uri GetContentUri( int i_index ) { Long     id =  GetID      ( i_index ); return id == null ? null :        Uri.withAppendedPath(  GetBaseUri( i_index ), id.toString() ); }
		/**
		 * Same search as GetBaseUri(long, int), but returns the base with the id appended through
		 * ContentUris.
		 */
		public final Uri GetContentUri( long i_id, int i_group )
		{
			UriInfo u;

			try { u = m_uri.get( i_group ); } catch( Throwable e ){ return null; }
			if( u.info_none() || !CursorMove( u.hed ) ) { return null; }

			int i = u.hed;
			do {
				final int c = CursorColumn( BaseColumns._ID );
				if( c < 0 ) { return null; }
				if( ReadLong( c ) == i_id ) { return UriID( u.uri, i_id ); }
				CursorNext();
			} while( ++i != u.til );

			return null;
		}
		/**
		 * Returns the shared held cursor moved to that row, not a copy. Any later move by this
		 * Merger also moves what the caller holds.
		 */
		public final Cursor      GetCursor( int i_index ){ return CursorMove( i_index ) ? Cursor(     ) : null; }
		public final Cursor      GetCursor( long i_id, int i_group )
		{
			UriInfo u;

			try { u = m_uri.get( i_group ); } catch( Throwable e ){ return null; }
			if( u.info_none() || !CursorMove( u.hed ) ) { return null; }

			int i = u.hed;
			do {
				final int c = CursorColumn( BaseColumns._ID );
				if( c < 0 ) { return null; }
				if( ReadLong( c ) == i_id ) { return Cursor( ); }
				CursorNext();
			} while( ++i != u.til );

			return null;
		}
		/**
		 * The result is the merged position, which can be passed to GetID, GetCursor or
		 * GetContentUri(int).
		 */
		public final Integer     GetIndex ( long i_id, int i_group )
		{
			UriInfo u;

			try { u = m_uri.get( i_group ); } catch( Throwable e ){ return null; }
			if( u.info_none() || !CursorMove( u.hed ) ) { return null; }

			int i = u.hed;
			do {
				final int c = CursorColumn( BaseColumns._ID );
				if( c < 0 ) { return null; }
				if( ReadLong( c ) == i_id ) { return i; }
				CursorNext();
			} while( ++i != u.til );

			return null;
		}
		public final Integer GetInteger( String i_column ){ return ReadInteger( i_column ); }
		public final Long GetLong( String i_column ){ return ReadLong( i_column ); }
		public final  String GetString( String i_column ){ return ReadString( i_column ); }
		/**
		 * Walks every row from the first and leaves the cursor past the last. The result is empty
		 * when there are no rows and null when the column is missing.
		 */
		public final String[] GetStringList( String i_column )
		{
			final int        c = CursorColumn( i_column );
			if( c < 0 ) { return null; }

			LinkedList<String> s = new LinkedList<String>();
			if( CursorFirst() ){
				do {
					s.add( ReadString( c ) );
				} while( CursorNext() );
			}
			String[] r = new String[s.size()];
			s.toArray( r );

			return r;
		}

		/**
		 * i_total is the number of merged rows before this source, so the new range runs from it
		 * up to, but not including, the new total returned.
		 */
		private int m_merge( Uri i_uri, Cursor i_cursor, int i_total )
		{
			int ntotal = i_total;

			if( i_cursor != null ) {
				CursorMerge( i_cursor );
				ntotal += i_cursor.getCount();
			}
			m_uri.add( new UriInfo( i_uri, i_total, ntotal ) );
			return ntotal;
		}
		private final ArrayList<UriInfo> m_uri = new ArrayList<UriInfo>();

		/**
		 * hed is the first merged position of the source, and til is one past its last; hed == til
		 * means the source produced no rows.
		 */
		private static final class UriInfo
		{
			public UriInfo( Uri i_uri, int i_hed, int i_max ){ uri = i_uri; hed = i_hed; til = i_max; }
			public boolean info_none() { return hed == til; }
			public boolean info_index( int i_index ) { return i_index >= hed && i_index < til; }
			public final Uri uri;
			public final int hed;
			public final int til;
		}
	}

	/**
	 * A Reader bound to a base content URI and to a table definition. ColumnList alternates column
	 * names and types. TableNameList gives the current table first, then older tables with their
	 * versions. The path overloads go through the ContentResolver, and the SQLiteDatabase
	 * overloads use TableName() directly.
	 */
	public abstract static class Resolver extends Reader
	{
		public static final String COLUMN_ID = BaseColumns._ID;
		public static final String TYPE_TEXT = "TEXT";
		public static final String TYPE_INT = "INTEGER";
		public static final String TYPE_VAL = "REAL";
		public static final String TYPE_BIN = "BLOB";
		/**
		 * In SQLite, a column declared INTEGER PRIMARY KEY aliases the rowid, so COLUMN_ID gets
		 * the row id that insert returns.
		 */
		public static final String TYPE_PRIMARY_KEY = TYPE_INT + " PRIMARY KEY";

		/**
		 * ColumnList の定義からテーブルを作成する
		 * @return TableNameList の結果、定義が不正か作成に失敗した場合は null
		 */
		public final TableName[] RegisterTable( SQLiteDatabase o_db )
		{
			String[]        tc = ColumnList();
			// JUnit's Assert throws AssertionFailedError for a missing column list or one shorter
			// than a single name/type pair. This is an error thrown, not a null return.
			Assert.assertFalse( tc == null || tc.length < 2 );
			// カラム名の重複は許さない
			for( int i=0;i!=tc.length/2-1;i++ ){
				// Compares the names at even indexes pairwise. Example: 4 pairs check pair 0
				// against 1-3, pair 1 against 2-3, and pair 2 against 3. A single pair skips the
				// loop.
				for( int j=i+1;j!=tc.length/2;j++ ) { Assert.assertFalse( tc[i*2].equals( tc[j*2] ) ); }
			}

			StringBuilder           b      = new StringBuilder();
			TableName[]    tn     = TableNameList();

			// Example for DebugLog: "CREATE TABLE log_text ( _id INTEGER PRIMARY KEY , type TEXT ,
			// date TEXT , text TEXT )".
			b.append( "CREATE TABLE " + tn[0].name + " ( " );
			for( int i=0;i!=tc.length;i++ ){
				if( i != 0 ) b.append( " , " );
				b.append( tc[i] );
				// An odd-length list has a name with no type, so null is returned before any SQL
				// runs.
				if( ++i == tc.length ) { return null; }
				b.append( " " ).append( tc[i] );
			}
			b.append( " )" );
			// Any SQL error, including an existing table, gives null, so Table.Register copies
			// nothing.
			try { o_db.execSQL( b.toString() ); } catch( Throwable e ){ return null; }

			return tn;
		}
		public final String TableName(){ return TableNameList()[0].name; }
		/**
		 * Takes the names at even indexes. Example for DebugLog: {_id, type, date, text}.
		 */
		public final String[] AllColumns()
		{
			String[] s = ColumnList();
			String[] d = new String[s.length/2];

			for( int i=0;i<s.length;i+=2 ) { d[i/2] = s[i]; }

			return d;
		}

		/**
		 * @return カラム名と型を交互に並べた配列
		 */
		public abstract String[]    ColumnList();
		public abstract TableName[] TableNameList();

		/**
		 * Looks up the ContentResolver once and reuses it for later path-based calls.
		 */
		public final ContentResolver ContentResolver() { if( m_resolver_instance == null ) { m_resolver_instance = Context().getContentResolver(); } return m_resolver_instance; }

		public final Cursor Cursor( String i_path, String[] i_columns ){ return Cursor( i_path, i_columns, null, null, null ); }
		public final Cursor Cursor( String i_path, String[] i_columns, String i_where ){ return Cursor( i_path, i_columns, i_where, null, null ); }
		public final Cursor Cursor( String i_path, String[] i_columns, String i_where, String i_order ){ return Cursor( i_path, i_columns, i_where, null, i_order ); }
		public final Cursor Cursor( String i_path, String[] i_columns, String i_where, String[] i_where_args ){ return Cursor( i_path, i_columns, i_where, i_where_args, null ); }
		public final Cursor Cursor( String i_path, String[] i_columns, String i_where, String[] i_where_args, String i_order ){ return Cursor( Context(), m_uri( i_path ), i_columns, i_where, i_where_args, i_order ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String[] i_columns ){ return Cursor( i_database, i_columns, null, null, null, null, null, null ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String[] i_columns, String i_where ){ return Cursor( i_database, i_columns, i_where, null, null, null, null, null ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String[] i_columns, String i_where, String i_order ){ return Cursor( i_database, i_columns, i_where, null, null, null, i_order, null ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String[] i_columns, String i_where, String i_order, String i_limit ){ return Cursor( i_database, i_columns, i_where, null, null, null, i_order, i_limit ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String[] i_columns, String i_where, String i_group, String i_order, String i_limit ){ return Cursor( i_database, i_columns, i_where, null, i_group, null, i_order, i_limit ); }
		public final Cursor Cursor( SQLiteDatabase i_database, String[] i_columns, String i_where, String i_group, String i_having, String i_order, String i_limit ){ return Cursor( i_database, i_columns, i_where, null, i_group, i_having, i_order, i_limit ); }
		/**
		 * Every SQLiteDatabase overload ends here, querying the first table in TableNameList.
		 */
		public final Cursor Cursor( SQLiteDatabase i_database, String[] i_columns, String i_where, String[] i_args, String i_group, String i_having, String i_order, String i_limit ){ return Cursor( i_database, TableName(), i_columns, i_where, i_args, i_group, i_having, i_order, i_limit ); }
		public final int CursorCount( String i_path, String[] i_columns ){ return CursorCount( i_path, i_columns, null, null, null ); }
		public final int CursorCount( String i_path, String[] i_columns, String i_where ){ return CursorCount( i_path, i_columns, i_where, null, null ); }
		public final int CursorCount( String i_path, String[] i_columns, String i_where, String i_order ){ return CursorCount( i_path, i_columns, i_where, null, i_order ); }
		public final int CursorCount( String i_path, String[] i_columns, String i_where, String[] i_where_args ){ return CursorCount( i_path, i_columns, i_where, i_where_args, null ); }
		public final int CursorCount( String i_path, String[] i_columns, String i_where, String[] i_where_args, String i_order ){ return CursorCount( Context(), m_uri( i_path ), i_columns, i_where, i_where_args, i_order ); }
		public final int CursorCount( SQLiteDatabase i_database, String[] i_columns ){ return CursorCount( i_database, i_columns, null, null, null, null, null, null ); }
		public final int CursorCount( SQLiteDatabase i_database, String[] i_columns, String i_where ){ return CursorCount( i_database, i_columns, i_where, null, null, null, null, null );}
		public final int CursorCount( SQLiteDatabase i_database, String[] i_columns, String i_where, String[] i_args ){ return CursorCount( i_database, i_columns, i_where, i_args, null, null, null, null );}
		public final int CursorCount( SQLiteDatabase i_database, String[] i_columns, String i_where, String i_order ){ return CursorCount( i_database, i_columns, i_where, null, null, null, i_order, null ); }
		public final int CursorCount( SQLiteDatabase i_database, String[] i_columns, String i_where, String i_order, String i_limit ){ return CursorCount( i_database, i_columns, i_where, null, null, null, i_order, i_limit ); }
		public final int CursorCount( SQLiteDatabase i_database, String[] i_columns, String i_where, String i_group, String i_order, String i_limit ){ return CursorCount( i_database, i_columns, i_where, null, i_group, null, i_order, i_limit ); }
		public final int CursorCount( SQLiteDatabase i_database, String[] i_columns, String i_where, String i_group, String i_having, String i_order, String i_limit ){ return CursorCount( i_database, i_columns, i_where, null, i_group, i_having, i_order, i_limit ); }
		public final int CursorCount( SQLiteDatabase i_database, String[] i_columns, String i_where, String[] i_args, String i_group, String i_having, String i_order, String i_limit ){ return CursorCount( i_database, TableName(), i_columns, i_where, i_args, i_group, i_having, i_order, i_limit ); }
		/**
		 * The path overloads go through the ContentResolver and so reach the provider, which
		 * notifies observers. The SQLiteDatabase overloads change the table directly and notify
		 * nobody.
		 */
		public final InputStream InputStream( String i_path ) throws FileNotFoundException { return ContentResolver().openInputStream( m_uri( i_path ) ); }
		public final Uri Insert( String i_path, ContentValues i_cv ){ return ContentResolver().insert( m_uri( i_path ), i_cv ); }
		public final long Insert( SQLiteDatabase o_database, String i_default, ContentValues i_cv ){ return o_database.insert( TableName(), i_default, i_cv ); }
		/**
		 * Passes no where arguments, so values must be written into i_where itself.
		 */
		public final int Update( String i_path, ContentValues i_cv, String i_where ){ return ContentResolver().update( m_uri( i_path ), i_cv, i_where, null ); }
		public final int Update( SQLiteDatabase o_database, ContentValues i_cv, String i_where, String[] i_args ){ return o_database.update( TableName(), i_cv, i_where, i_args ); }
		public final int Delete( String i_path, String i_where ){ return ContentResolver().delete( m_uri( i_path ), i_where, null ); }
		public final int Delete( String i_path, String i_where, String[] i_where_args ){ return ContentResolver().delete( m_uri( i_path ), i_where, i_where_args ); }
		public final int Delete( SQLiteDatabase o_database, String i_where ){ return o_database.delete( TableName(), i_where, null ); }
		public final int Delete( SQLiteDatabase o_database, String i_where, String[] i_args ){ return o_database.delete( TableName(), i_where, i_args ); }

		public static final String GetAuthority( Context i_context, int i_domain ){ return GetString( i_context, i_domain ); }
		public static final Uri GetAuthorityUri( Context i_context, int i_domain ){ return GetContentUri( i_context, i_domain ); }

		public Resolver( Scope o_context, int i_domain ) { super( o_context ); m_base = GetContentUri( Context(), i_domain ); }
		public Resolver( Scope o_context, Uri i_uri ) { super( o_context ); m_base = i_uri; }

		private Uri m_uri( String i_path ){ return i_path == null ? m_base : Uri.withAppendedPath( m_base, i_path ); }
		private final Uri m_base;
		private ContentResolver m_resolver_instance;

		/**
		 * version is the schema version that used this table. Table.Register copies from an older
		 * entry when its version is not above the schema version being upgraded.
		 */
		public static final class TableName
		{
			public TableName( String i_name, int i_version ){ name = i_name; version = i_version; }
			public final String name;
			public final int version;
		}
	}

	/**
	 * These accessors return the values of the provider call in progress and are meaningless
	 * outside the onXxx hooks.
	 */
	protected   final Scope				Scope(){ return m_db.Scope(); }
	protected		final Database			Database(){ return m_db; }
	protected		final String[]			DatabaseColumns(){ return m_db_columns; }
	protected		final String				DatabaseWhere(){ return m_db_where; }
	protected		final String[]			DatabaseArgs(){ return m_db_args; }
	protected		final String				DatabaseOrder(){ return m_db_order; }
	protected		final ContentValues	DatabaseContents(){ return m_db_content; }
	protected   final void					DatabaseContents( ContentValues i_cv ){ m_db_content = i_cv; }
	/**
	 * For use inside onFile. The opened descriptor is stored where openFile picks it up as its
	 * result. i_mode takes ParcelFileDescriptor mode flags, while openFile's string mode is held
	 * in m_db_default during the call.
	 */
	protected   final Throwable			DatabaseStreamFile( File i_file, int i_mode ){ try{ m_db_file = ParcelFileDescriptor.open( i_file, i_mode ); return null; }catch( Throwable e ){ return e; } }
	/**
	 * The default makes openFile throw FileNotFoundException for every URI.
	 */
	protected   void						onFile( Uri i_uri ) throws FileNotFoundException{ throw new FileNotFoundException(); }
	protected   String					onType( Uri i_uri ){ return null; }
	/**
	 * Receives the currently open Database, or null at the start of an outermost call. Whatever it
	 * returns becomes m_db for that call.
	 */
	protected   abstract Database		onDatabase( Database i_database );
	protected   abstract int				onDelete( Uri i_uri );
	protected   abstract long			onInsert( Uri i_uri );
	protected   abstract Cursor			onQuery( Uri i_uri );
	protected   abstract int				onUpdate( Uri i_uri );

	/**
	 * Monitors are re-entrant, so a hook that calls back into the provider on the same thread
	 * enters here with m_db already set. That Database is passed to onDatabase and returned,
	 * marking the inner call as nested.
	 */
	final     Database    m_db_enter()                { Database pdb; m_db = onDatabase( ( pdb = m_db ) );  return pdb; }
	/**
	 * Only the call that found no open Database closes it, so a nested call leaves the outer
	 * call's database open.
	 */
	final     void        m_db_leave( Database o_pdb ){ if( o_pdb == null ) { m_db.close(); m_db = null; } }
	/**
	 * Package-private so that the nested Table helpers can read the arguments of the call in
	 * progress.
	 */
	Database		m_db;
	String			m_db_where;
	String[]		m_db_args;
	String			m_db_order;
	String[]		m_db_columns;
	String			m_db_default;
	ContentValues	m_db_content;
	ParcelFileDescriptor m_db_file;

	// 各処理の間だけ引数をフィールドに退避し、onXxx から参照できるようにする
	@Override public final synchronized boolean onCreate()
	{
		// Probes onDatabase once and closes the result immediately. Returning false reports to the
		// framework that the provider failed to load.
		final boolean z = ( m_db = onDatabase( null ) ) != null;
		if( z ) { m_db.close(); m_db = null; }
		return z;
	}
	/**
	 * The previous where clause and arguments are saved and restored around onDelete, so a nested
	 * call cannot overwrite the outer call's fields.
	 */
	@Override public final synchronized int delete( Uri i_uri, String i_where, String[] i_args )
	{
		Database pdb = m_db_enter();
		String   w = m_db_where;
		String[] a = m_db_args;
		m_db_where = i_where; m_db_args = i_args;
		int n = onDelete( i_uri );
		m_db_where = w; m_db_args = a;
		m_db_leave( pdb );
		// As with update, observers are told only when rows were deleted.
		if( n != 0 ) { m_notify( i_uri ); }
		return n;
	}
	@Override public final synchronized Uri insert( Uri i_uri, ContentValues i_cv )
	{
		Uri           u   = Uri.parse( i_uri.toString() );
		Database      pdb = m_db_enter();
		ContentValues c   = m_db_content;
		String        d   = m_db_default;
		m_db_content = i_cv; m_db_default = null;
		long nid = onInsert( u );
		m_db_content = c; m_db_default = d;
		m_db_leave( pdb );
		// An id of 0, or SQLite's -1 for a failed insert, counts as no row inserted: null is
		// returned and nothing is notified.
		if( nid <= 0 ) { return null; }
		u = ContentUris.withAppendedId( u, nid );
		m_notify( u );
		return u;
	}
	/**
	 * Saves and restores every field that onUpdate may read. Observers are notified only when at
	 * least one row changed.
	 */
	@Override public final synchronized int update( Uri i_uri, ContentValues i_cv, String i_where, String[] i_args )
	{
		Database      pdb = m_db_enter();
		ContentValues c   = m_db_content;
		String        w   = m_db_where;
		String[]      a   = m_db_args;
		String        d   = m_db_default;
		m_db_content = i_cv; m_db_where = i_where; m_db_args = i_args; m_db_default = null;
		int n = onUpdate( i_uri );
		m_db_content = c; m_db_where = w; m_db_args = a; m_db_default = d;
		m_db_leave( pdb );
		if( n != 0 ) { m_notify( i_uri ); }
		return n;
	}
	/**
	 * Saves the four query fields, lets onQuery build a cursor from them, and restores the fields
	 * before returning.
	 */
	@Override public final synchronized Cursor query( Uri i_uri, String[] i_columns, String i_where, String[] i_args, String i_order )
	{
		Database pdb = m_db_enter();
		String[] c = m_db_columns;
		String   w = m_db_where;
		String[] a = m_db_args;
		String   o = m_db_order;
		m_db_columns = i_columns; m_db_where = i_where; m_db_args = i_args; m_db_order = i_order;
		Cursor cs = onQuery( i_uri );
		// Moving to the first row runs the query now, while the provider lock is held and the
		// call's fields are still set.
		if( cs != null ) { cs.moveToFirst(); }
		m_db_columns = c; m_db_where = w; m_db_args = a; m_db_order = o;
		// In an outermost call that produced a cursor, the database passes to the cursor wrapper
		// and m_db is cleared, so the next call opens its own database. A nested call, or a null
		// cursor, leaves normally.
		if( pdb == null && cs != null ) {
			// The database opened for this query closes with the cursor, which reads from it
			// past its first window.
			final Database db = m_db; m_db = null;
			cs = new CursorWrapper( cs ){ @Override public void close(){ super.close(); db.close(); } };
		}
		else { m_db_leave( pdb ); }
		return cs;
	}
	/**
	 * The mode string sits in m_db_default while onFile runs. Whatever descriptor onFile stored
	 * through DatabaseStreamFile is returned, and the previous descriptor field is put back.
	 */
	@Override public final synchronized ParcelFileDescriptor openFile( Uri i_uri, String i_mode ) throws FileNotFoundException, SecurityException
	{
		String               t = m_db_default;
		ParcelFileDescriptor f = m_db_file;
		m_db_default = i_mode;
		onFile( i_uri );
		ParcelFileDescriptor r = m_db_file;
		m_db_default = t; m_db_file = f;
		return r;
	}
	@Override public final synchronized String getType( Uri i_uri ){ return onType( i_uri ); }

	/**
	 * Returns null instead of throwing when the stream cannot be opened.
	 */
	public static final @Deprecated InputStream GetContents( Context i_context, Uri i_uri ){ InputStream in = null; try {in=i_context.getContentResolver().openInputStream(i_uri);}catch( Throwable e ){} return in; }
	public static final @Deprecated Uri GetContentsUri(String i_uri ){ final int f = i_uri.lastIndexOf('/'); return Uri.parse(f<=0||f+1>=i_uri.length()?i_uri:i_uri.substring(0,f+1)); }
	public static final @Deprecated Uri GetContentsUri( Uri i_uri ){ return GetContentsUri( i_uri.toString() ); }
	/**
	 * Long.decode reads the last segment: "…/42" gives 42, "…/0x1F" gives 31 and "…/010" gives 8
	 * (octal). A trailing '/' gives null, and non-numeric text throws NumberFormatException.
	 */
	public static final @Deprecated Long       GetContentsID( String i_uri ){ final int f = i_uri.lastIndexOf( '/' ); return f < 0 || f+1 == i_uri.length() ? null : Long.decode( i_uri.substring( f + 1 ) ); }
	public static final @Deprecated Long       GetContentsID( Uri i_uri ){ return GetContentsID( i_uri.toString() ); }
	/**
	 * Unlike Reader's overloads, a null column list also gives null here, and the cursor is
	 * returned unmanaged.
	 */
	public static final @Deprecated Cursor GetContents( Context o_context, Uri i_uri, String[] i_column, String i_where, String i_order ){ return o_context == null || i_uri == null || i_column == null ? null : o_context.getContentResolver().query( i_uri, i_column, i_where, null, i_order );}
	/**
	 * Reads the column from every row, starting at the first, and leaves the cursor past the last
	 * row. An empty cursor gives null, not an empty array.
	 */
	public static final @Deprecated String[] GetContentsString( Cursor i_cursor, String i_column )
	{
		String[]               _string = null;
		if( i_cursor == null || i_column == null ) { return _string; }
		final int        _n = i_cursor.getCount();
		if( _n <= 0 ) { return _string; }
		final int _col = i_cursor.getColumnIndex( i_column );
		if( _col < 0 ) { return _string; }

		_string = new String[_n];

		i_cursor.moveToFirst();
		for( int i=0;i!=_n;i++, i_cursor.moveToNext() ){
			_string[i] = i_cursor.getString( _col );
		}

		return _string;
	}
	/**
	 * Needs at least one row, because moveToFirst must succeed. The cursor is left on the first
	 * row, and any missing column makes the whole result null.
	 */
	public static final @Deprecated int[] GetContentsColumnIndex( Cursor i_cursor, String[] i_columns )
	{
		if( i_cursor == null || i_columns == null || i_columns.length <= 0 || !i_cursor.moveToFirst() ) { return null; }

		final int _ncols = i_columns.length;
		final int[]  _cols  = new int[_ncols];

		for( int i=0;i!=_ncols;i++ ){
			if( ( _cols[i] = i_cursor.getColumnIndex( i_columns[i] ) ) < 0 ) { return null; }
		}

		return _cols;
	}
	/**
	 * Builds a rows-by-columns matrix, starting from the first row. Example: 3 rows and 2 indexes
	 * give long[3][2]. The cursor ends past the last row.
	 */
	public static final @Deprecated long[][] GetContentsLong2( Cursor i_cursor, int[] i_columns )
	{
		if( i_cursor == null || i_columns == null || i_columns.length <= 0 || !i_cursor.moveToFirst() ) { return null; }

		final int ncols = i_columns.length;
		long[][] _long = new long[i_cursor.getCount()][ncols];

		int i = 0; do {
			for( int j=0;j!=ncols;j++ ){
				_long[i][j] = i_cursor.getLong( i_columns[j] );
			}
			i++;
		} while( i_cursor.moveToNext() );

		return _long;
	}
	public static final @Deprecated long[][] GetContentsLong2( Cursor i_cursor, String[] i_columns ){ return GetContentsLong2( i_cursor, GetContentsColumnIndex( i_cursor, i_columns ) ); }
	public static final @Deprecated int GetContentsMinMax( long[] o_min, long[] o_max, Cursor i_cursor, String[] i_columns ){ return GetContentsMinMax( o_min, o_max, i_cursor, GetContentsColumnIndex( i_cursor, i_columns ) ); }
	/**
	 * o_min and o_max must be at least as long as i_columns. The first row seeds both arrays and
	 * later rows widen them. Example: values 5, 2, 9 give min 2 and max 9, and the method returns
	 * 3, the number of rows read.
	 */
	public static final @Deprecated int GetContentsMinMax( long[] o_min, long[] o_max, Cursor i_cursor, int[] i_columns )
	{
		if( i_cursor == null || i_columns == null || i_columns.length == 0 || !i_cursor.moveToFirst() ) { return 0; }

		long    value;
		int   i, _n = 0;
		do {
			if( _n == 0 ){ for( i=0;i!=i_columns.length;i++ ) { o_min[i] = o_max[i] = i_cursor.getLong( i_columns[i] ); } }
			else {
				for( i=0;i!=i_columns.length;i++ ){
					value = i_cursor.getLong( i_columns[i] );
					if( o_min[i] > value ) { o_min[i] = value; };
					if( o_max[i] < value ) { o_max[i] = value; };
				}
			}
			_n++;
		} while( i_cursor.moveToNext() );

		return _n;
	}

	/**
	 * Returns null for a null cursor or column name, or a missing column. Unlike
	 * Reader.ReadInteger, errors from the cursor itself, such as having no current row, are not
	 * caught.
	 */
	public static final @Deprecated Integer GetInteger( Cursor i_cursor, String i_column )
	{
		Integer                _int = null;
		if( i_cursor == null || i_column == null ) { return _int; }
		final int _col = i_cursor.getColumnIndex( i_column );
		if( _col < 0 ) { return _int; }

		_int = i_cursor.getInt( _col );

		return _int;
	}

	/**
	 * @return 取り出した数値
	 */
	public static final @Deprecated Long GetLong( Cursor i_cursor, String i_column )
	{
		Long                _long = null;
		if( i_cursor == null || i_column == null ) { return _long; }
		final int _col = i_cursor.getColumnIndex( i_column );
		if( _col < 0 ) { return _long; }

		_long = i_cursor.getLong( _col );

		return _long;
	}
	/**
	 * Same rules as GetInteger: null for a null argument or a missing column, while errors raised
	 * by the cursor are passed on.
	 */
	public static final @Deprecated Float GetFloat( Cursor i_cursor, String i_column )
	{
		Float                _float = null;
		if( i_cursor == null || i_column == null ) { return _float; }
		final int _col = i_cursor.getColumnIndex( i_column );
		if( _col < 0 ) { return _float; }

		_float = i_cursor.getFloat( _col );

		return _float;
	}
	/**
	 * Same rules as GetInteger: null for a null argument or a missing column, while errors raised
	 * by the cursor are passed on.
	 */
	public static final @Deprecated Double GetDouble( Cursor i_cursor, String i_column )
	{
		Double                _double = null;
		if( i_cursor == null || i_column == null ) { return _double; }
		final int _col = i_cursor.getColumnIndex( i_column );
		if( _col < 0 ) { return _double; }

		_double = i_cursor.getDouble( _col );

		return _double;
	}
	/**
	 * @return 取り出した文字列
	 */
	public static final @Deprecated  String GetString( Cursor i_cursor, String i_column )
	{
		String                _string = null;
		if( i_cursor == null || i_column == null ) { return _string; }
		final int _col = i_cursor.getColumnIndex( i_column );
		if( _col < 0 ) { return _string; }

		_string = i_cursor.getString( _col );

		return _string;
	}
	/**
	 * Reads the standard _id column of the cursor's current row.
	 */
	public static final @Deprecated Long GetID( Cursor i_cursor ){return GetLong( i_cursor, BaseColumns._ID );}

	/**
	 * @param i_cursor 対象となるカーソル
	 * @param i_base_uri 元にするURI
	 * @return カーソル中の _id から取得したUri
	 */
	public static final @Deprecated  Uri GetUri( Cursor i_cursor, Uri i_base_uri ){ Long id; if( i_cursor == null  || i_base_uri == null || ( id = GetID(i_cursor) ) == null ) { return null; }else { return GetUri( i_base_uri, id ); } }
	/**
	 * @param i_base_uri 元にするURI
	 * @param i_id uri.ID
	 * @return i_id をパスに追加したURI
	 */
	public static final @Deprecated  Uri GetUri( Uri i_base_uri, long i_id ){ return Uri.withAppendedPath( i_base_uri, String.valueOf( i_id ) ); }
}
