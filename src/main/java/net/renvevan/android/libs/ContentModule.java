/*
 * Builds an Android content provider base whose calls are passed to a pluggable Database, plus URI
 * helpers around it. Static helpers build, split and parse content URIs, and map media content
 * URIs to file paths and back through the content resolver. Each provider call stores its
 * arguments in fields that the Database and its table helpers read back during that call, then
 * restores them. A database is opened for the call when none is held and closed afterwards, except
 * that a query hands it to the returned cursor. ConventionalDatabase gives one API over a local
 * SQLite table or a provider URI, and VariantDatabase stores records as master IDs with one SQLite
 * table per key.
 */
package net.renvevan.android.libs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

public abstract class ContentModule extends ContentProvider
{
  /**
   * URI scheme names compared with Uri.getScheme() to tell provider URIs apart from local file
   * paths.
   */
  private static final String URI_SCHEME_CONTENT = "content";
  private static final String URI_SCHEME_FILE = "file";
  /**
   * Single-column projections for media lookups: the row ID when mapping a file to a content URI,
   * and the _data file path when mapping back.
   */
  private static final String[] MEDIA_COLUMNS_ID = { "_id" };
  private static final String[] MEDIA_COLUMNS_DATA = { "_data" };
  
  /**
   * Null between calls, since onCreate closes the root database it opens; each call opens one when
   * this is null, so a reentrant call on the same thread reuses the outer call's database.
   */
  private Database             m_db;
  /**
   * Arguments of the provider call in progress, read back by Database implementations through the
   * protected accessors and by TableRegistrar tables; every call saves the previous values and
   * restores them before returning.
   */
  private String[]             m_db_args;
  private String[]             m_db_columns;
  private ContentValues        m_db_content;
  /**
   * Holds the open mode string while openFile runs and null during insert and update, where
   * WriteTable.Insert passes it as SQLiteDatabase's null-column hack.
   */
  private String               m_db_default;
  /**
   * Descriptor that openFile hands back to its caller.
   */
  private ParcelFileDescriptor m_db_file;
  private String               m_db_order;
  private String               m_db_where;
  
  /// [ Static Operation ] ============================================================================================
  
  /**
   * Open an input stream from the content provider URI of the specified.
   * 
   * @param i_context A valid context.
   * @param i_uri A valid content provider URI to read stream. The local file paths treat as available.
   * @return A valid input stream that has opened successfully, or null if the URI read clearly failed.
   */
  public static final InputStream UriInputStream( Context i_context, Uri i_uri )
  {
    // Tries the content resolver first; any exception or a null stream falls through to treating
    // the URI as a local file.
    InputStream s = null;
    
    try
    {
      s = i_context.getContentResolver().openInputStream( i_uri );
      if( s != null )
        return s;
    }
    catch( Throwable t ){}

    // The whole URI string is used as a file path, so this fallback only matches a URI whose text
    // is itself a path, such as one parsed from /sdcard/a.jpg.
    File f = new File( i_uri.toString() );
    if( !f.isFile() )
      return null;

    try
    {
      // A failed open leaves s null, and null is returned.
      s = new FileInputStream( f );
    }
    catch( Throwable t ){}
    
    return s;
  }
  
  public static final long UriID( Uri i_content_uri_with_id )
  {
    long id = -1;
    
    if( i_content_uri_with_id == null )
      return id;

    try
    {
      id = ContentUris.parseId( i_content_uri_with_id );
    }
    catch( Throwable t ){}
    
    return id;
  }
  
  public static final Uri UriID( Uri i_content_base_uri, long i_id )
  {
    return
    i_content_base_uri == null ? null :
    ContentUris.withAppendedId( i_content_base_uri, i_id );
  }
  
  public static final Uri UriBase( Uri i_content_uri_with_id )
  {
    if( i_content_uri_with_id == null )
      return null;
    
    String inp = i_content_uri_with_id.toString();
    
    // Cut the last path segment off, keeping the trailing slash.
    int pos = inp.lastIndexOf( '/' );
    if( 0 <= pos && pos + 1 < inp.length() )
      inp = inp.substring( 0, pos + 1 );
    
    return UriParse( inp );
  }
  
  /**
   * Any exception from Uri.parse, such as for a null string, yields null instead.
   */
  public static final Uri UriParse( String i_uri )
  {
    Uri u = null;
    
    try
    {
      u = Uri.parse( i_uri );
    }
    catch( Throwable t )
    {
    }
    
    return u;
  }
  
  public static final String UriContentString( Context i_context, int i_authority )
  {
    return URI_SCHEME_CONTENT + "://" + i_context.getString( i_authority ) + '/';
  }
  
  public static final String UriContentString( String i_authority )
  {
    return URI_SCHEME_CONTENT + "://" + i_authority + '/';
  }
  
  /**
   * Database authority: the package name from Package.GetName plus .db, optionally followed by a
   * dot and a local name, e.g. com.x.app.db.notes; the helpers below also use it as the SQLite
   * file name.
   */
  public static final String UriContentDatabaseAuthority( Context i_context ) 
  {
    return Package.GetName( i_context ) + ".db";
  }
  
  public static final String UriContentDatabaseAuthority( Context i_context, int i_local_name )
  {
    return UriContentDatabaseAuthority( i_context ) + "." + i_context.getString( i_local_name );
  }
  
  public static final String UriContentDatabaseAuthority( Context i_context, String i_local_name ) 
  {
    return UriContentDatabaseAuthority( i_context ) + "." + i_local_name;
  }
  
  public static final Uri UriContent( Context i_context, int i_authority )
  {
    return UriParse( UriContentString( i_context, i_authority ) );
  }
  
  public static final Uri UriContent( String i_authority )
  {
    return UriParse( UriContentString( i_authority ) );
  }
  
  /**
   * Joins a path onto a base content URI without doubling or dropping the slash between them; a
   * null base gives null and a null path returns the base unchanged.
   */
  public static final Uri UriContent( Uri i_content_base_uri, String i_path )
  {
    if( i_content_base_uri == null )
      return null;
    
    if( i_path == null )
      return i_content_base_uri;

    try
    {
      String path = i_content_base_uri.getPath();
      if( path != null && path.length() > 0 && i_path.length() > 0 )
      {
        // The first flag is true when the base path ends with '/', the second when the added path
        // starts with it. Base .../t/ with /x drops one slash to .../t/x; .../t with x goes
        // through withAppendedPath; a slash on just one side is concatenated directly.
        final boolean has_lead_slash = path.charAt( path.length() - 1 ) == '/';
        final boolean has_tail_slash = i_path.charAt( 0 ) == '/';
        
        if( has_lead_slash && has_tail_slash )
          return UriParse( i_content_base_uri.toString() + i_path.substring( 1 ) );
        if( !has_lead_slash && !has_tail_slash )
          return Uri.withAppendedPath( i_content_base_uri, i_path );
        return UriParse( i_content_base_uri.toString() + i_path );
      }
      // An empty base path or empty added path falls back to withAppendedPath, which encodes the
      // text as a single segment.
      return Uri.withAppendedPath( i_content_base_uri, i_path );
    }
    catch( Throwable t )
    {
      // Any exception while joining makes the result null.
      return null;
    }
  }
  
  /**
   * String form of UriMediaFileName, null when no file path is found.
   */
  public static final String UriMediaFileNameString( Context i_context, Uri i_content_uri )
  {
    Uri file = UriMediaFileName( i_context, i_content_uri );
    
    return file == null ? null : file.toString();
  }
  
  /**
   * Maps a media content URI to its file path by reading the _data column of the row whose _id is
   * the URI's last segment, queried on the URI's base.
   */
  public static final Uri UriMediaFileName( Context i_context, Uri i_content_uri )
  {
    if( i_context == null || i_content_uri == null )
      return null;

    // A URI with no scheme or with the file scheme is already a path and comes back unchanged; any
    // scheme other than content gives null.
    if( i_content_uri.getScheme() == null || i_content_uri.getScheme().length() <= 0 || URI_SCHEME_FILE.equals( i_content_uri.getScheme() ) )
      return i_content_uri;

    if( !URI_SCHEME_CONTENT.equals( i_content_uri.getScheme() ) )
      return null;

    UriMediaWhere where = new UriMediaWhere( i_content_uri );
    
    Cursor list = i_context.getContentResolver().query(
        UriBase( i_content_uri ),
        MEDIA_COLUMNS_DATA,
        where.where,
        where.where_args,
        null );
    
    Uri ret = null;
    
    // Only the first matching row is read, and the cursor is closed on both branches.
    if( list != null && list.moveToFirst() )
    {
      ret = UriParse( list.getString( 0 ) );

      list.close();
    }
    else
    {
      if( list != null )
        list.close();
    }
    
    return ret;
  }

  /**
   * String overload: parses the path first and turns any exception into null.
   */
  public static final Uri UriMediaContent( Context i_context, Uri i_content_base_uri, String i_file_name )
  {
    Uri uri = null;
    
    try
    {
      uri = UriMediaContent( i_context, i_content_base_uri, UriParse( i_file_name ) );
    }
    catch( Throwable t )
    {
    }
    
    return uri;
  }
  
  /**
   * Reverse mapping: finds the _id of the row whose _data equals the file path and appends it to
   * the base, e.g. /sdcard/a.jpg stored as row 12 gives <base>/12.
   */
  public static final Uri UriMediaContent( Context i_context, Uri i_content_base_uri, Uri i_file_name )
  {
    if( i_context == null || i_content_base_uri == null || i_file_name == null )
      return null;
    
    // A content URI is already in the wanted form; a scheme other than file gives null, while a
    // missing scheme counts as a path.
    if( URI_SCHEME_CONTENT.equals( i_file_name.getScheme() ) )
      return i_file_name;

    if( i_file_name.getScheme() != null && i_file_name.getScheme().length() != 0 && !URI_SCHEME_FILE.equals( i_file_name.getScheme() ) )
      return null;
    
    UriMediaWhere where = new UriMediaWhere( i_file_name );
    
    Cursor list = i_context.getContentResolver().query(
        i_content_base_uri,
        MEDIA_COLUMNS_ID,
        where.where,
        where.where_args,
        null );
    
    Uri ret = null;
    
    if( list != null && list.moveToFirst() )
    {
      try
      {
        // Any exception while reading the ID leaves ret null.
        ret = UriID( i_content_base_uri, list.getLong( 0 ) );
      }
      catch( Throwable t )
      {
      }
      
      list.close();
    }
    else
    {
      if( list != null )
        list.close();
    }
    
    return ret;
  }
  
  /**
   * Reads bucket_display_name for a media item named either by content URI or by file path; the
   * base URI is needed only for a file path.
   */
  public static final String UriMediaImageTag( Context i_context, Uri i_content_base_uri_or_null, Uri i_content_uri_or_file_name )
  {
    UriMediaCursor cursor = new UriMediaCursor( i_context, i_content_base_uri_or_null, i_content_uri_or_file_name, "bucket_display_name" );
    
    return cursor.FinishString( 0 );
  }
  
  /// [ Implementation ] ==============================================================================================
  
  protected final Scope Scope()
  {
    // Only usable during a provider call, because m_db is null between calls.
    return Database().Scope(); 
  }

  protected final Database Database()
  {
    return m_db;
  }

  /**
   * These accessors return the arguments of the call in progress; outside any call they hold
   * whatever was restored last, normally null.
   */
  protected final String[] DatabaseColumns()
  {
    return m_db_columns;
  }
  
  protected final String DatabaseWhere()
  {
    return m_db_where;
  }
  
  protected final String[] DatabaseArgs()
  {
    return m_db_args;
  }
  
  protected final String DatabaseOrder()
  {
    return m_db_order;
  }

  /**
   * Lets a Database replace the values of the current insert or update; the caller's values are
   * put back when the call returns.
   */
  protected final void DatabaseContents( ContentValues i_cv )
  {
    m_db_content = i_cv; 
  }
  
  protected final ContentValues DatabaseContents()
  {
    return m_db_content;
  }
  
  /**
   * Opens the file into m_db_file and returns the exception instead of throwing it, or null on
   * success; i_mode is a ParcelFileDescriptor MODE_ flag set.
   */
  protected final Throwable DatabaseStreamFile( File i_file, int i_mode )
  {
    try
    {
      m_db_file = ParcelFileDescriptor.open( i_file, i_mode );
    }
    catch( Throwable t )
    {
      return t;
    }
    return null;
  }
  
  /**
   * Opens a non-root database only when the call holds none, which is the outermost call on the
   * thread.
   */
  private void m_db_load( boolean i_root )
  {
    if( i_root )
      m_db = onDatabase( false );
  }
  
  /**
   * Closes and forgets the database only if this call opened it, so an outer call keeps using its
   * own.
   */
  private void m_db_finish( boolean i_root )
  {
    if( i_root )
      if( m_db != null )
      {
        m_db.close();
        m_db = null;
      }
  }
  
  /**
   * Tells observers registered for the URI that its data changed.
   */
  private void m_db_notify( Uri i_uri )
  {
    getContext().getContentResolver().notifyChange( i_uri, null );
  }
  
  /**
   * Opens the root database once so onDatabase(true) can create or upgrade the schema, then closes
   * it; the provider starts only if it could be opened, and every later call reopens one.
   */
  @Override
  public final synchronized boolean onCreate()
  {
    m_db = onDatabase( true );

    boolean r;
    m_db_finish( r = m_db != null );
    
    return r;
  }
  
  /**
   * Sets where and args only while onDelete runs and restores them afterwards, so a reentrant call
   * from inside onDelete leaves this call's state intact.
   */
  @Override
  public final synchronized int delete( Uri i_uri, String i_where, String[] i_args )
  {
    boolean create = m_db == null;
    String db_where = m_db_where;
    String[] db_args = m_db_args;
    m_db_load( create );
    m_db_where = i_where;
    m_db_args = i_args;
    int i = m_db.onDelete( i_uri );
    m_db_where = db_where;
    m_db_args = db_args;
    m_db_finish( create );
    return i;
  }

  @Override
  public final synchronized Uri insert( Uri i_uri, ContentValues i_values )
  {
    // Works on a re-parsed copy of the request URI.
    Uri u = UriParse( i_uri.toString() );
    
    boolean create = m_db == null;
    ContentValues db_content = m_db_content;
    String db_default = m_db_default;
    m_db_load( create );
    m_db_content = i_values;
    // The null-column hack is cleared so WriteTable.Insert sees null during this insert.
    m_db_default = null;
    long id = m_db.onInsert( u );
    m_db_content = db_content;
    m_db_default = db_default;
    m_db_finish( create );
    
    if( id == 0 )
      return null;
    
    u = UriID( u, id );

    m_db_notify( u );
    
    return u;
  }
  
  /**
   * Same save, set and restore pattern as insert; observers of the request URI are notified only
   * when at least one row changed.
   */
  @Override
  public final synchronized int update( Uri i_uri, ContentValues i_values, String i_where, String[] i_args )
  {
    boolean create = m_db == null;
    ContentValues db_content = m_db_content;
    String db_where = m_db_where;
    String[] db_args = m_db_args;
    String db_default = m_db_default;
    m_db_load( create );
    m_db_content = i_values;
    m_db_where = i_where;
    m_db_args = i_args;
    m_db_default = null;
    int i = m_db.onUpdate( i_uri );
    m_db_content = db_content;
    m_db_where = db_where;
    m_db_args = db_args;
    m_db_default = db_default;
    m_db_finish( create );
    
    if( i != 0 )
      m_db_notify( i_uri );
    
    return i;
  }

  @Override
  public final synchronized Cursor query( Uri i_uri, String[] i_columns, String i_where, String[] i_args, String i_order )
  {
    boolean create = m_db == null;
    String[] db_columns = m_db_columns;
    String db_where = m_db_where;
    String[] db_args = m_db_args;
    String db_order = m_db_order;
    m_db_load( create );
    m_db_columns = i_columns;
    m_db_where = i_where;
    m_db_args = i_args;
    m_db_order = i_order;
    // The returned cursor is placed on its first row before being handed out.
    Cursor cs = m_db.onQuery( i_uri );
    if( cs != null )
      cs.moveToFirst();
    if( create && cs != null )
    {
      // The database loaded for this query closes with the cursor that reads it.
      final Database db = m_db;
      // Clearing m_db makes m_db_finish skip the close, so the database stays open until the
      // caller closes the wrapper.
      m_db = null;
      cs = new CursorWrapper( cs ){ @Override public void close(){ super.close(); db.close(); } };
    }
    // Restores the outer call's query arguments after the handler has run.
    m_db_columns = db_columns;
    m_db_where = db_where;
    m_db_args = db_args;
    m_db_order = db_order;
    m_db_finish( create );
    
    return cs;
  }

  /**
   * The mode string is exposed through m_db_default while onFile runs; a null descriptor becomes
   * FileNotFoundException, thrown only after the state has been restored.
   */
  @Override
  public final synchronized ParcelFileDescriptor openFile( Uri i_uri, String i_mode )
    throws FileNotFoundException, SecurityException 
  {
    boolean create = m_db == null;
    String db_mode = m_db_default;
    ParcelFileDescriptor db_file = m_db_file;
    m_db_load( create );
    m_db_default = i_mode;
    m_db_file = m_db.onFile( i_uri );
    
    ParcelFileDescriptor r;
    
    r = m_db_file;
    m_db_default = db_mode;
    m_db_file = db_file;
    m_db_finish( create );
    if( r == null )
      throw new FileNotFoundException();
    
    return r;
  }

  /**
   * Opens a database just for onType when no call is in progress; no per-call arguments are set
   * for it.
   */
  @Override
  public final synchronized String getType( Uri i_uri )
  {
    boolean create = m_db == null;
    m_db_load( create );
    String t = m_db.onType( i_uri );
    m_db_finish( create );
    return t;
  }

  /**
   * Called with true once from onCreate, where the schema may be created or upgraded, and with
   * false to open a database for each outermost call; null at creation makes onCreate report
   * failure.
   */
  protected abstract Database onDatabase( boolean i_root );

  /**
   * Handler behind the provider; its on* methods read the call arguments through the provider's
   * protected accessors. onInsert returns the new row ID, with 0 meaning failure, and onFile a
   * descriptor or null.
   */
  public static interface Database
  {
    Scope Scope();
    
    void close();
    
    long onInsert( Uri i_uri );
    
    int onDelete( Uri i_uri );
    
    Cursor onQuery( Uri i_uri );
    
    int onUpdate( Uri i_uri );
    
    String onType( Uri i_uri );
    
    ParcelFileDescriptor onFile( Uri i_uri ) throws FileNotFoundException, SecurityException;
  }
  
  /**
   * Common API for tables reached either directly in SQLite or through a content URI; rows and
   * result sets come back as Variant interfaces backed by cursors.
   */
  public static interface ConventionalDatabase extends Database
  {
    public static final class Release
    {
      public static final class Variant
      {
        /**
         * When Java.Cast yields one of the cursor row interfaces, closes the cursor it shares; for
         * any other object nothing happens.
         */
        public static void Interfrace( net.renvevan.android.libs.Variant.Interface o_release )
        {
          CursorAccessor.CursorInterface.RowInterface from = Java.Cast( new CursorAccessor.CursorInterface.RowInterface[ 1 ], o_release );
          
          if( from != null )
            from.m_cursor_close();
        }
      }
    }
    
    /**
     * Operations an implementation offers: array and single-row reads, update and insert writers,
     * and delete; a Location picks the table or path and a Condition the rows.
     */
    public interface Interface
    {
      Scope Scope();
      
      Context Context();

      net.renvevan.android.libs.Variant.Array.Interface NewInterface( net.renvevan.android.libs.Variant.Array.Interface o_interface, Location i_location, String[] i_select, Condition i_condition );
      
      /**
       * Reads one row; o_new_interface supplies the values to insert when the row does not exist
       * yet and a writer is requested.
       */
      net.renvevan.android.libs.Variant.Interface NewInterface( net.renvevan.android.libs.Variant.Interface o_interface, NewInterface o_new_interface, Location i_location, String[] i_select, Condition i_single_condition );

      net.renvevan.android.libs.Variant.PutInterface PutInterface( net.renvevan.android.libs.Variant.Refresher o_refresh, Location i_location, Condition i_condition );
      
      net.renvevan.android.libs.Variant.PutInterface PutInterface( net.renvevan.android.libs.Variant.Refresher o_refresh, Location i_location );
      
      int Delete( Location i_location, Condition i_condition );
      
      /**
       * Fills the insert writer for a row that does not exist yet.
       */
      public interface NewInterface
      {
        public static final class Result
        {
          private void m_post_process(){}
        }

        NewInterface.Result Put( net.renvevan.android.libs.Variant.PutInterface o_put );
      }
    }
    
    /**
     * WHERE clause with optional arguments and ORDER BY; the clause is either fixed at
     * construction or produced by a Listener each time it is read.
     */
    public final class Condition
    {
      public static interface Listener
      {
        /**
         * Return the condition of "WHERE" in SQL statement.
         */
        String Where();
      }
      
      private final Listener m_listener;
      private       String   m_where;
      public        String[] where_args;
      
      public         String order_by;
      
      public Condition( String i_where )
      {
        m_listener = null;
        m_where = i_where;
      }
      
      /**
       * With a listener m_where stays null and WhereListener asks the listener on every use, so
       * the clause can change between queries.
       */
      public Condition( Listener o_listener )
      {
        m_listener = o_listener;
      }

      public Condition( String i_where , String[] i_where_args )
      {
        m_listener = null;
        m_where = i_where;
        where_args = i_where_args;
      }

      public Condition( String i_where , String i_order_by )
      {
        m_listener = null;
        m_where = i_where;
        order_by = i_order_by;
      }

      public Condition( String i_where , String[] i_where_args, String i_order_by )
      {
        m_listener = null;
        m_where = i_where;
        where_args = i_where_args;
        order_by = i_order_by;
      }
      
      public final String WhereListener(){ return m_listener == null ? m_where : m_listener.Where(); }
    }
    
    /**
     * Concatenates the rows of two cursor-backed arrays through a MergeCursor; a null or
     * non-cursor side is dropped and the other returned as it is.
     */
    public static final class Merge
    {
      public static net.renvevan.android.libs.Variant.Array.Interface Interface( Scope o_context, net.renvevan.android.libs.Variant.Array.Interface i_first, net.renvevan.android.libs.Variant.Array.Interface i_second )
      {
        if( i_first == null )
          return i_second;
        if( i_second == null )
          return i_first;
        if( !CursorAccessor.CursorInterface.class.isInstance( i_first ) )
          return i_second;
        if( !CursorAccessor.CursorInterface.class.isInstance( i_second ) )
          return i_first;
        
        CursorAccessor.CursorInterface c1 = Java.<CursorAccessor.CursorInterface>Cast( i_first );
        CursorAccessor.CursorInterface c2 = Java.<CursorAccessor.CursorInterface>Cast( i_second );
        
        // The merged array reads the two source cursors directly, and MergeCursor.close closes
        // both of them.
        Cursor c = new MergeCursor( new Cursor[]{ c1.m_cursor, c2.m_cursor } );
        
        return
        new CursorAccessor.CursorInterface( o_context, null, c )
        {
        };
      }
    }
    
    /**
     * Direct SQLite implementation over one table described by Information; a LOCAL_TABLE location
     * can name another table in the same database.
     */
    final class Table implements Interface, CursorAccessor
    {
      /**
       * Describes a table: its version history, newest first, and its columns as name and type
       * pairs.
       */
      static public abstract class Information
      {
        public static final String COLUMN_ID                   = "_id";
        /**
         * TYPE_INT ends in a space so it can prefix PRIMARY KEY, giving INTEGER PRIMARY KEY.
         */
        public static final String TYPE_INT                    = "INTEGER ";
        public static final String TYPE_PRIMARY_KEY            = TYPE_INT + "PRIMARY KEY";
        public static final String TYPE_TEXT                   = "TEXT";
        public static final String TYPE_VAL                    = "REAL";
        public static final String TYPE_BIN                    = "BLOB";
        public static final String EXTRA_UNIQUE                = "UNIQUE";
        
        public static final class Version
        {
          public final int version;
          public final String name;
          
          public Version( int i_version, String i_name )
          {
            version = i_version;
            name = i_name;
          }
        }
        
        /**
         * Versions newest first; index 0 names the current table, and later entries name the
         * tables of older database versions.
         */
        public abstract Version[] VersionList();
        
        /**
         * Flat list of alternating column names and type strings, e.g. _id, TYPE_PRIMARY_KEY,
         * title, TYPE_TEXT.
         */
        public abstract String[] ColumnList();
        
        /**
         * Optional clause appended after the columns, such as a table constraint; null adds
         * nothing.
         */
        public String ColumnExtra(){ return null; }
        
        public final String Name(){ return VersionList()[ 0 ].name; }
        
        /**
         * Picks the names at even positions: {_id, INTEGER PRIMARY KEY, title, TEXT} gives {_id,
         * title}; fewer than two entries give null.
         */
        public final String[] ColumnNameList()
        {
          String[] c = ColumnList();
          
          if( c == null || c.length < 2 )
            return null;
          
          String[] n = new String[ c.length / 2 ];
          
          for( int i = 0 ; i < c.length ; i += 2 )
            n[ i / 2 ] = c[ i ];
          
          return n;
        }
        
        /**
         * Creates the current table and returns null on success or an error text; duplicate column
         * names fail the JUnit assertion before any SQL runs.
         */
        final String Register( SQLiteDatabase o_db )
        {
          String[] tc = ColumnList();
          
          Assert.assertFalse( tc == null || tc.length < 2 );
          
          for( int i = 0 ; i != tc.length / 2 - 1 ; ++i )
            for( int j = i + 1 ; j != tc.length / 2 ; ++j )
              Assert.assertFalse( tc[ i * 2 ].equals( tc[ j * 2 ] ) );
          
          StringBuilder b = new StringBuilder();
          Version[] v = VersionList();
          
          // Produces e.g. CREATE TABLE notes ( _id INTEGER PRIMARY KEY , title TEXT ,
          // UNIQUE(title) ), the last part coming from ColumnExtra.
          b.append( "CREATE TABLE " + v[ 0 ].name + " ( " );
          
          for( int i = 0 ; i != tc.length ; ++i )
          {
            if( i != 0 )
              b.append( " , " );
            
            b.append( tc[ i ] );
            
            // The index steps onto the type inside the loop; an odd-length list returns an error
            // text instead of running SQL.
            if( ++i == tc.length )
              return "column size error";
            
            b.append( " " ).append( tc[ i ] );
          }
          
          {
            String extra = ColumnExtra();
            
            if( extra != null )
              b.append( " , " + extra );
          }
          
          b.append( " )" );
          
          try
          {
            o_db.execSQL( b.toString() );
          }
          catch( Throwable t )
          {
            return t.toString();
          }
          
          return null;
        }
        
        /**
         * Called after the new table is created; returning true makes TableRegistrar.Register copy
         * every row from the older table into the new one. The other arguments are as Register
         * passes them.
         */
        public abstract boolean onTableModifiedAndAutoCopy( Table o_simple_creator, int i_source_column_continue, int i_source_version, int i_old_entire_version );
      }
      
      public static final class Location extends ConventionalDatabase.Location
      {
        public Location( String i_table )
        {
          super( ConventionalDatabase.Location.Type.LOCAL_TABLE, i_table );
        }
      }

      final Scope      m_scope;
      final SQLiteDatabase  m_database;
      private final Information m_table;
      
      /**
       * Uses the location string only for LOCAL_TABLE locations; a null or content-URI location
       * falls back to the described table's name.
       */
      final String m_location( ConventionalDatabase.Location i_location )
      {
        return
        i_location == null || !ConventionalDatabase.Location.Type.LOCAL_TABLE.equals( i_location.type ) ? 
              m_table.Name() :
            i_location.location;
      }
      
      @Override
      public final Context Context(){ return m_scope.Context(); }
      
      @Override
      public final Scope Scope(){ return m_scope; }
      
      public Table( Scope o_scope, SQLiteDatabase o_database, Information i_table )
      {
        m_scope    = o_scope;
        m_database = o_database;
        m_table    = i_table;
      }
      
      @Override
      public final int Delete( ConventionalDatabase.Location i_location, Condition i_condition )
      {
        return m_database.delete( m_location( i_location ), i_condition == null ? null : i_condition.WhereListener(), i_condition == null ? null : i_condition.where_args );
      }
      
      @Override
      public final net.renvevan.android.libs.Variant.PutInterface PutInterface( final net.renvevan.android.libs.Variant.Refresher o_refresh, final ConventionalDatabase.Location i_location, final Condition i_condition )
      {
        // Writes the values into the rows matching the condition.
        final class LocalInterface extends ContentInterface
        {
          @Override
          public Context Context(){ return Table.this.Context(); }
          
          @Override
          public long PutFinish()
          {
            // m_put is set to null after the first finish, so finishing again writes nothing and
            // returns 0.
            if( m_put == null ) return 0;
            // Returns the number of rows the update changed.
            int rows = m_database.update( m_location( i_location ), m_put, i_condition == null ? null : i_condition.WhereListener(), i_condition == null ? null : i_condition.where_args );
            m_put = null;
            
            if( o_refresh != null )
              o_refresh.Refresh();
            
            return rows;
          }
          
          @Override
          public net.renvevan.android.libs.Variant.Interface Finish()
          {
            PutFinish();
            return null;
          }
        }
        
        return new LocalInterface();
      }

      @Override
      public final net.renvevan.android.libs.Variant.PutInterface PutInterface( final net.renvevan.android.libs.Variant.Refresher o_refresh, final ConventionalDatabase.Location i_location )
      {
        // Inserts the values as a new row.
        final class LocalInterface extends ContentInterface
        {
          @Override
          public Context Context(){ return Table.this.Context(); }
          
          @Override
          public long PutFinish()
          {
            if( m_put == null ) return 0;
            // SQLiteDatabase.insert returns the new row ID or -1 on error, and that value is
            // passed on as is.
            long id = m_database.insert( m_location( i_location ), null, m_put );
            m_put = null;
            
            if( o_refresh != null )
              o_refresh.Refresh();
            
            return id;
          }
          
          @Override
          public net.renvevan.android.libs.Variant.Interface Finish()
          {
            PutFinish();
            return null;
          }
        }
        
        return new LocalInterface();
      }
      
      /**
       * Convenience overloads that fill the unused query parts with null.
       */
      public final net.renvevan.android.libs.Variant.Array.Interface NewInterface( net.renvevan.android.libs.Variant.Array.Interface o_interface, ConventionalDatabase.Location i_location, String[] i_select, String i_where )
      {
        return NewInterface( o_interface, i_location, i_select, i_where, null, null, null, null );
      }

      public final net.renvevan.android.libs.Variant.Array.Interface NewInterface( net.renvevan.android.libs.Variant.Array.Interface o_interface, ConventionalDatabase.Location i_location, String[] i_select, String i_where, String i_order_by )
      {
        return NewInterface( o_interface, i_location, i_select, i_where, null, null, null, i_order_by );
      }

      public final net.renvevan.android.libs.Variant.Array.Interface NewInterface( net.renvevan.android.libs.Variant.Array.Interface o_interface, ConventionalDatabase.Location i_location, String[] i_select, String i_where, String[] i_where_args, String i_group_by, String i_having, String i_order_by )
      {
        // A reused interface must be cursor-backed: Reset closes its old cursor and swaps in the
        // new one; with null a new interface is created and registered with the scope.
        if( o_interface != null && !CursorAccessor.CursorInterface.class.isInstance( o_interface ) )
          return null;
        
        return
        CursorAccessor.CursorInterface.Reset
        (
          o_interface, null, m_scope,
          m_database.query( m_location( i_location ), i_select, i_where, i_where_args, i_group_by, i_having, i_order_by )
        );
      }
      
      public final net.renvevan.android.libs.Variant.Array.Interface NewInterface( net.renvevan.android.libs.Variant.Array.Interface o_interface, ConventionalDatabase.Location i_location, String[] i_select, String i_where, String[] i_where_args, String i_group_by, String i_having, String i_order_by, String i_limit )
      {
        if( o_interface != null && !CursorAccessor.CursorInterface.class.isInstance( o_interface ) )
          return null;
        
        return
        CursorAccessor.CursorInterface.Reset
        (
          o_interface, null, m_scope,
          m_database.query( m_location( i_location ), i_select, i_where, i_where_args, i_group_by, i_having, i_order_by, i_limit )
        );
      }
      
      @Override
      public final net.renvevan.android.libs.Variant.Array.Interface NewInterface( net.renvevan.android.libs.Variant.Array.Interface o_interface, ConventionalDatabase.Location i_location, String[] i_select, Condition i_condition )
      {
        // Unpacks the Condition into where, arguments and order, with no grouping or limit.
        return NewInterface( o_interface, i_location, i_select, i_condition == null ? null : i_condition.WhereListener(), i_condition == null ? null : i_condition.where_args, null, null, i_condition == null ? null : i_condition.order_by, null );
      }
      
      /**
       * Builds a single-row view whose cursor can be re-queried with the same condition, so
       * Refresh picks up writes made through its writers.
       */
      @Override
      public final net.renvevan.android.libs.Variant.Interface NewInterface( net.renvevan.android.libs.Variant.Interface o_interface, final Interface.NewInterface o_single_interface, final ConventionalDatabase.Location i_location, final String[] i_select, final Condition i_single_condition )
      {
        return
        CursorAccessor.CursorInterface.SingleInterface
        (
          o_interface,
          this,
          o_single_interface,
          new CursorAccessor.CursorInterface.QueryCursor()
          {
            @Override
            public Cursor Cursor()
            {
              return m_database.query( m_location( i_location ), i_select, i_single_condition == null ? null : i_single_condition.WhereListener(), i_single_condition == null ? null : i_single_condition.where_args, null, null, i_single_condition == null ? null : i_single_condition.order_by );
            }
          },
          i_location,
          i_select,
          i_single_condition
        );
      }
    }


    
    /**
     * Same API as Table but routed through the content resolver; locations become paths appended
     * to the base content URI.
     */
    public class Connection implements Interface, CursorAccessor
    {
      public static final class Location extends ConventionalDatabase.Location
      {
        public Location( String i_path )
        {
          super( ConventionalDatabase.Location.Type.CONTENT_URI, i_path );
        }
      }
      
      private final Uri    m_content_base_uri;
      final Scope  m_scope;
      
      final Uri m_content_uri( ConventionalDatabase.Location i_location )
      {
        return UriContent( m_content_base_uri, i_location == null ? null : i_location.location );
      }
      
      @Override
      public final Context Context(){ return m_scope.Context(); }
      
      @Override
      public final Scope Scope(){ return m_scope; }
      
      public Connection( Scope o_scope, Uri i_content_base_uri )
      {
        m_scope           = o_scope;
        m_content_base_uri = i_content_base_uri;
      }
      
      /**
       * Context() reads m_scope, so the scope has to be set before the authority resource is
       * resolved.
       */
      public Connection( Scope o_scope, int i_authority_string_id )
      {
        m_scope           = o_scope;
        m_content_base_uri = UriContent( Context(), i_authority_string_id );
      }
      
      @Override
      public final int Delete( ConventionalDatabase.Location i_location, Condition i_condition )
      {
        return
        Context().getContentResolver().delete( m_content_uri( i_location ), i_condition == null ? null : i_condition.WhereListener(), i_condition == null ? null : i_condition.where_args );
      }

      @Override
      public final net.renvevan.android.libs.Variant.PutInterface PutInterface( final net.renvevan.android.libs.Variant.Refresher o_refresh, final ConventionalDatabase.Location i_location, final Condition i_condition )
      {
        // Writes the values into the rows matching the condition.
        final class LocalInterface extends ContentInterface
        {
          @Override
          public Context Context(){ return Connection.this.Context(); }
          
          @Override
          public long PutFinish()
          {
            if( m_put == null ) return 0;
            int rows = Connection.this.Context().getContentResolver().update( m_content_uri( i_location ), m_put, i_condition == null ? null : i_condition.WhereListener(), i_condition == null ? null : i_condition.where_args );
            m_put = null;
            
            if( o_refresh != null )
              o_refresh.Refresh();
            
            return rows;
          }
          
          @Override
          public net.renvevan.android.libs.Variant.Interface Finish()
          {
            PutFinish();
            return null;
          }
        }
        
        return new LocalInterface();
      }

      @Override
      public final net.renvevan.android.libs.Variant.PutInterface PutInterface( final net.renvevan.android.libs.Variant.Refresher o_refresh, final ConventionalDatabase.Location i_location )
      {
        // Inserts the values as a new row.
        final class LocalInterface extends ContentInterface
        {
          @Override
          public Context Context(){ return Connection.this.Context(); }
          
          @Override
          public long PutFinish()
          {
            if( m_put == null ) return 0;
            // The URI returned by the provider is reduced to its ID; a null URI gives -1.
            long id = UriID( Connection.this.Context().getContentResolver().insert( m_content_uri( i_location ), m_put ) );
            m_put = null;
            
            if( o_refresh != null )
              o_refresh.Refresh();
            
            return id;
          }
          
          @Override
          public net.renvevan.android.libs.Variant.Interface Finish()
          {
            PutFinish();
            return null;
          }
        }
        
        return new LocalInterface();
      }
      
      @Override
      public final net.renvevan.android.libs.Variant.Array.Interface NewInterface( net.renvevan.android.libs.Variant.Array.Interface o_interface, ConventionalDatabase.Location i_location, String[] i_select, Condition i_condition )
      {
        // A non-cursor interface is refused with null rather than overwritten.
        if( o_interface != null && !CursorAccessor.CursorInterface.class.isInstance( o_interface ) )
          return null;
        
        return 
        CursorAccessor.CursorInterface.Reset
        (
          o_interface,
          null,
          m_scope,
          Context().getContentResolver().query
          (
            m_content_uri( i_location ),
            i_select,
            i_condition == null ? null : i_condition.WhereListener(),
            i_condition == null ? null : i_condition.where_args,
            i_condition == null ? null : i_condition.order_by
          )
        );
      }

      @Override
      public final net.renvevan.android.libs.Variant.Interface NewInterface( net.renvevan.android.libs.Variant.Interface o_interface, final Interface.NewInterface o_single_interface, final ConventionalDatabase.Location i_location, final String[] i_select, final Condition i_single_condition )
      {
        return
        CursorAccessor.CursorInterface.SingleInterface
        (
          o_interface,
          this,
          o_single_interface,
          new CursorAccessor.CursorInterface.QueryCursor()
          {
            @Override
            public Cursor Cursor()
            {
              return
              Context().getContentResolver().query
              (
                m_content_uri( i_location ),
                i_select,
                i_single_condition == null ? null : i_single_condition.WhereListener(),
                i_single_condition == null ? null : i_single_condition.where_args,
                i_single_condition == null ? null : i_single_condition.order_by
              );
            }
          },
          i_location,
          i_select,
          i_single_condition
        );
      }
    }
    
    /**
     * Names a table or a content path; the type tells Table whether the text is a table name.
     */
    abstract class Location
    {
      public enum Type
      {
        CONTENT_URI,
        LOCAL_TABLE
      }
      
      public final Type   type;
      public final String location;
      
      public Location( Type i_type, String i_location )
      {
        type     = i_type;
        location = i_location;
      }
      
      @Override
      public final String toString()
      {
        return location;
      }
      
      /**
       * Equal to another Location with the same type and text, or to a String with the same text;
       * a null location never equals anything.
       */
      @Override
      public final boolean equals( Object i_object )
      {
        if( location == null || i_object == null )
          return false;
        
        if( Location.class.isInstance( i_object ) )
        {
          Location l = Java.<Location>Cast( i_object );
          return type == l.type && location.equals( l.location );
        }
          
        return String.class.isInstance( i_object ) && location.equals( (String)i_object );
      }
    }
  }
  
  
  
  /**
   * SQLiteOpenHelper whose file is named by the provider's database authority and versioned by the
   * package version; onCreate and onUpgrade both lead into onRegister, where subclasses register
   * their tables.
   */
  public abstract class ConventionalDatabaseImplementation extends SQLiteOpenHelper implements ConventionalDatabase
  {
    private final Scope m_scope;
    /**
     * Database and old version, valid during onCreate or onUpgrade; old version 0 marks a first
     * creation.
     */
    private SQLiteDatabase m_register;
    private int m_register_old;
    
    protected final boolean IsFirstRegistration() { return m_register_old == 0; }

    @Override
    public final void onCreate( SQLiteDatabase o_db )
    {
      m_register = o_db;
      m_register_old = 0;
      onRegister();
    }

    @Override
    public final void onUpgrade( SQLiteDatabase o_db, int i_old, int i_new )
    {
      m_register = o_db;
      m_register_old = i_old;
      onRegister();
    }

    protected abstract void onRegister();

    /**
     * Uses the bare authority, e.g. com.x.app.db, as the file name.
     */
    @Deprecated
    public ConventionalDatabaseImplementation()
    {
      super( ContentModule.this.getContext(), UriContentDatabaseAuthority( ContentModule.this.getContext() ), null, Package.GetVersion( ContentModule.this.getContext() ) );

      m_scope = new Scope( ContentModule.this.getContext() );
    }

    /**
     * The file name gets the extension, e.g. com.x.app.db.notes.
     */
    public ConventionalDatabaseImplementation( String i_extension_name )
    {
      super( ContentModule.this.getContext(), UriContentDatabaseAuthority( ContentModule.this.getContext(), i_extension_name ), null, Package.GetVersion( ContentModule.this.getContext() ) );
      
      m_scope = new Scope( ContentModule.this.getContext() );
    }
    
    @Override
    public final Scope Scope(){ return m_scope; }
    
    public final SQLiteDatabase Read()
    {
      return getReadableDatabase();
    }
    
    public final SQLiteDatabase Write()
    {
      return getWritableDatabase();
    }
    
    @Override
    public final void close()
    {
      // The scope's onDestroy runs before the helper itself is closed.
      m_scope.onDestroy( true );

      m_register = null;

      super.close();
    }

    /**
     * Binds one table's Information to this helper: creates or migrates it during onRegister, and
     * gives read and write wrappers that take their query parts from the provider call in
     * progress.
     */
    public abstract class TableRegistrar
    {
      public class ReadTable
      {
        protected SQLiteDatabase m_sql;
        
        /**
         * Every returned cursor is already on its first row, or past the end when empty.
         */
        private final Cursor m_return( Cursor o_cursor )
        {
          if( o_cursor != null )
            o_cursor.moveToFirst();
          return o_cursor;
        }
        
        ReadTable( SQLiteDatabase o_db )
        {
          m_sql = o_db;
        }
        
        /**
         * Projection, where, args and order come from the current provider query's fields, so
         * these only make sense inside a provider call.
         */
        public Cursor Query()
        {
          return m_return( m_sql.query( Name(), m_db_columns, m_db_where, m_db_args, null, null, m_db_order )  );
        }

        public Cursor Query( String i_limit )
        {
          return m_return( m_sql.query( Name(), m_db_columns, m_db_where, m_db_args, null, null, m_db_order, i_limit ) );
        }

        public Cursor Query( String i_group, String i_limit )
        {
          return m_return( m_sql.query( Name(), m_db_columns, m_db_where, m_db_args, i_group, null, m_db_order, i_limit ) );
        }
        
        /**
         * The explicit where is used without arguments, so it can carry no ? placeholders.
         */
        public Cursor Query( String i_where, String i_group, String i_limit )
        {
          return m_return( m_sql.query( Name(), m_db_columns, i_where, null, i_group, null, m_db_order, i_limit ) );
        }
      }
      
      /**
       * Delete, Insert and Update use the current call's where, args, values and null-column hack;
       * DeleteAll empties the table.
       */
      public class WriteTable extends ReadTable
      {
        WriteTable( SQLiteDatabase o_db ){ super( o_db ); }
        public int DeleteAll(){ return m_sql.delete( Name(), null, null ); }
        public int Delete(){ return m_sql.delete( Name(), m_db_where, m_db_args ); }
        public long Insert(){ return m_sql.insert( Name(), m_db_default, m_db_content ); }
        public  int Update(){ return m_sql.update( Name(), m_db_content, m_db_where, m_db_args ); }
      }
      
      protected final String Name(){ return TableInformation().Name(); }
      
      public ReadTable Read(){ return new ReadTable( ConventionalDatabaseImplementation.this.Read() ); }
      
      public WriteTable Write(){ return new WriteTable( ConventionalDatabaseImplementation.this.Write() ); }
      
      /// @return The old database version after an upgrade, -1 after the first registration or a failed copy,
      ///         0 when there is no table information.
      public final int Register()
      {
        Table.Information ti = TableInformation();
        
        if( ti == null )
          return 0;
        
        if( !IsFirstRegistration() )
        {
          Table.Information.Version[] vl = ti.VersionList();
          
          // The loop counts versions newer than the old database, so nv indexes the first one the
          // old database already had. Example: versions 3, 2, 1 with old version 1 give nv 2, the
          // table of version 1; old version 3 gives nv 0.
          int nv = 0;
          
          for( Table.Information.Version v : vl )
          {
            if( m_register_old >= v.version )
              break;
            
            ++nv;
          }
          
          // An old version below every listed one uses the oldest listed table.
          if( nv == vl.length )
            nv -= 1;
          
          // Nothing to migrate when the current version is already installed.
          if( nv == 0 )
            return m_register_old;

          ti.Register( m_register );
          
          // The new table is created first; only when the callback returns true are the old rows
          // copied and the old table emptied.
          if( ti.onTableModifiedAndAutoCopy( new Table( ConventionalDatabaseImplementation.this.Scope(), m_register, ti ), 0, nv, m_register_old ) )
          {
            String old_table = vl[ nv ].name;
            
            try
            {
              // INSERT INTO ... SELECT * copies by column position, so both tables need the same
              // number and order of columns; a failure returns -1 and leaves the old rows in
              // place.
              m_register.execSQL( "INSERT INTO " + vl[ 0 ].name + " SELECT * FROM " + old_table );
            }
            catch( Throwable t )
            {
              return -1;
            }
            
            m_register.delete( old_table, null, null );
          }
          
          return m_register_old;
        }
        
        // First registration creates the table and lets the callback seed it, with version
        // arguments 0.
        ti.Register( m_register );

        ti.onTableModifiedAndAutoCopy( new Table( ConventionalDatabaseImplementation.this.Scope(), m_register, ti ), 0, 0, 0 );
        
        return -1;
      }
      
      protected abstract Table.Information TableInformation();
    }
  }
  
  /**
   * Cursor-backed Variant arrays and rows shared by Table and Connection.
   */
  interface CursorAccessor
  {
    /**
     * Variant array over a cursor; it registers with the scope so onDestructor closes the cursor,
     * and with a SingleCursor it can re-query itself.
     */
    abstract class CursorInterface extends net.renvevan.android.libs.Variant.Array.Interface implements Scope.Destructor
    {
      protected Cursor m_cursor;
      protected final SingleCursor m_single;
      
      /**
       * True when the cursor holds exactly one row, which the single-row writer uses to choose
       * between update and insert.
       */
      final boolean SingleCursor()
      {
        return m_cursor != null && m_cursor.getCount() == 1;
      }
      
      CursorInterface( Scope o_sc, SingleCursor o_single, Cursor i_cursor )
      {
        o_sc.Register( this );
        m_cursor = i_cursor;
        m_single = o_single;
      }
      
      @Override
      public final void Enum( net.renvevan.android.libs.Variant.Array.Interface.Enum o_enum )
      {
        if( MoveFirst() )
        {
          do
          {
            o_enum.Object( Variant( 0 ), MoveIndex() );
          } while( MoveNext() );
        }
        
        MoveFirst();
      }
      
      @Override
      public final net.renvevan.android.libs.Variant.Array.PutInterface PutInterface(){ return null; }
      
      /**
       * With a column name this returns that column's index, -1 when absent; with null the column
       * count; -1 without a cursor.
       */
      @Override
      public final int Size( String i_column )
      {
        return
        m_cursor == null ? -1 :
        i_column == null ? m_cursor.getColumnCount() :
        m_cursor.getColumnIndex( i_column );
      }
      
      @Override
      public final int Size()
      {
        return m_cursor == null ? 0 : m_cursor.getCount();
      }
      
      /**
       * Only a single-row interface can refresh: it runs the query again, closes the old cursor
       * and takes the new one, succeeding if a first row exists. A failed query keeps the old
       * cursor.
       */
      @Override
      public final net.renvevan.android.libs.Variant.Refresher.Result Refresh()
      {
        if( m_single == null )
          return net.renvevan.android.libs.Variant.Refresher.Result.NOT_SUPPORTED_OR_NEED;
        
        Cursor c = m_single.Cursor();
        
        if( c == null )
          return net.renvevan.android.libs.Variant.Refresher.Result.FAIL;
        
        if( m_cursor != null )
          m_cursor.close();
        
        m_cursor = c;
        
        return
        m_cursor.moveToFirst() ?
        net.renvevan.android.libs.Variant.Refresher.Result.SUCCESS :
        net.renvevan.android.libs.Variant.Refresher.Result.FAIL;
      }
      
      private final RowInterface NewRowInterfae()
      {
        return new RowInterface( 0 );
      }
      
      @Override
      public final net.renvevan.android.libs.Variant.Array.Interface Clone(){ return null; }
      
      /**
       * The key is an offset from the current row: at position 2, key 1 gives row 3; before the
       * first row or past the end gives null.
       */
      @Override
      public net.renvevan.android.libs.Variant.Interface Variant( int i_key )
      {
        if( m_cursor == null )
          return null;
        
        int p = m_cursor.getPosition();
        
        if( p < 0 )
          return null;
        
        int kp = p + i_key;
        
        return kp < m_cursor.getCount() ? new RowInterface( kp ) : null;
      }
      
      @Override
      public final net.renvevan.android.libs.Variant.Array.Interface Array( int i_key )
      {
        // Parses the column's text as a Variant array.
        String s = String( i_key );
        
        return s != null ? net.renvevan.android.libs.Variant.Array.NewInterface( s, null ) : null;
      }
      
      @Override
      public final boolean MoveFirst()
      {
        // Re-queries when possible before rewinding; for plain cursors Refresh does nothing.
        Refresh();
        
        return m_cursor == null ? false : m_cursor.moveToFirst();
      }
      
      @Override
      public final boolean MoveNext()
      {
        return m_cursor == null ? false : m_cursor.moveToNext();
      }
      
      @Override
      public final int MoveIndex()
      {
        return m_cursor == null ? 0 : m_cursor.getPosition();
      }
      
      @Override
      public final boolean MoveIndex( int i_index )
      {
        return m_cursor == null ? false : m_cursor.moveToPosition( i_index );
      }
      
      @Override
      public final void MoveFinish()
      {
        // Closing also sets the cursor to null, so later moves return false and the guarded typed
        // reads return null.
        if( m_cursor != null )
        {
          m_cursor.close();
          m_cursor = null;
        }
      }
      
      @Override
      public final void onDestructor( Context o_context )
      {
        MoveFinish();
      }
      
      /**
       * Typed reads use the column index at the current row; any exception, such as no cursor or a
       * bad index, gives null. A boolean is an integer column where non-zero means true.
       */
      @Override
      public final Boolean Boolean( int i_key )
      {
        Boolean b = null;
        
        try
        {
          b = m_cursor.getInt( i_key ) != 0;
        }
        catch( Throwable t ){}
        
        return b;
      }
      
      @Override
      public final Integer Integer( int i_key )
      {
        Integer v = null;
        
        try
        {
          v = m_cursor.getInt( i_key );
        }
        catch( Throwable t ){}
        
        return v;
      }
      
      @Override
      public final Long Long( int i_key )
      {
        Long v = null;
        
        try
        {
          v = m_cursor.getLong( i_key );
        }
        catch( Throwable t ){}
        
        return v;
      }
      
      @Override
      public final Float Float( int i_key )
      {
        Float v = null;
        
        try
        {
          v = m_cursor.getFloat( i_key );
        }
        catch( Throwable t ){}
        
        return v;
      }
      
      @Override
      public final Double Double( int i_key )
      {
        Double v = null;
        
        try
        {
          v = m_cursor.getDouble( i_key );
        }
        catch( Throwable t ){}
        
        return v;
      }
      
      @Override
      public final String String( int i_key )
      {
        String v = null;
        
        try
        {
          v = m_cursor.getString( i_key );
        }
        catch( Throwable t ){}
        
        return v;
      }
      
      @Override
      public final Uri Uri( int i_key )
      {
        return UriParse( m_cursor.getString( i_key ) );
      }
      
      @Override
      public final Object Object( int i_key )
      {
        return net.renvevan.android.libs.Variant.CastToObject( this, i_key );
      }
      
      /**
       * Either wraps the cursor in a new interface or, for an existing one, closes its cursor and
       * swaps in the new one; a reused interface keeps its SingleCursor.
       */
      private static final net.renvevan.android.libs.Variant.Array.Interface Reset( net.renvevan.android.libs.Variant.Array.Interface o_interface, SingleCursor o_synchronizer, Scope o_context, Cursor o_cursor )
      {
        if( o_interface == null )
        {
          final class Interface extends CursorInterface
          {
            public Interface( Scope o_scope, SingleCursor o_single, Cursor o_new_cursor )
            {
              super( o_scope, o_single, o_new_cursor );
              o_scope.Register( this );
            }
          }
          
          o_interface = new Interface( o_context, o_synchronizer, o_cursor );
        }
        else
        {
          CursorInterface ci = Java.<CursorInterface>Cast( o_interface );
          
          ci.MoveFinish();
          ci.m_cursor = o_cursor;
        }
        
        return o_interface;
      }
      
      /**
       * Builds a cursor interface whose SingleCursor re-runs o_cursor's query, closes the cursor
       * behind any previous row interface passed in, and returns row 0.
       */
      private static final net.renvevan.android.libs.Variant.Interface SingleInterface( net.renvevan.android.libs.Variant.Interface o_variant, final ConventionalDatabase.Interface o_interface, final ConventionalDatabase.Interface.NewInterface o_new_interface, final QueryCursor o_cursor, final ConventionalDatabase.Location i_location, final String[] i_select, final ConventionalDatabase.Condition i_single_condition )
      {
        RowInterface ri = Java.<RowInterface>Cast( o_variant );
        
        // One-element array so the anonymous SingleCursor can reach the interface it belongs to,
        // which is assigned only after construction.
        final CursorInterface[] ci = new CursorInterface[ 1 ];
        
        ci[ 0 ] =
        new CursorInterface
        (
          o_interface.Scope(),
          new SingleCursor()
          {
            @Override
            public net.renvevan.android.libs.Variant.PutInterface PutInterface()
            {
              // Without a single row yet, a new one is put first.
              if( !ci[ 0 ].SingleCursor() )
              {
                // Inserts through the insert writer of the same location, which refreshes ci[0]
                // when finished; o_new_interface decides what to put.
                net.renvevan.android.libs.Variant.PutInterface pi = o_interface.PutInterface( ci[ 0 ], i_location );
                
                if( pi == null )
                  return null;
                
                ConventionalDatabase.Interface.NewInterface.Result result = o_new_interface == null ? null : o_new_interface.Put( pi );
                
                if( result != null )
                  result.m_post_process();
              }
              
              // The writer returned to the caller updates the rows matching the single condition.
              return o_interface.PutInterface( ci[ 0 ], i_location, i_single_condition );
            }
            
            @Override
            public Cursor Cursor()
            {
              return o_cursor.Cursor();
            }
          },
          o_cursor.Cursor()
        )
        {
        };
        
        if( ri != null )
          ri.m_cursor_close();
        
        return ci[ 0 ].NewRowInterfae();
      }
      
      private interface QueryCursor
      {
        Cursor Cursor();
      }
      
      /**
       * One row of the shared cursor, fixed by index; each read moves the cursor there first, so
       * several row objects can share one cursor.
       */
      private final class RowInterface extends net.renvevan.android.libs.Variant.Interface
      {
        private final int m_index;
        
        private Cursor m_cursor()
        {
          if( CursorInterface.this.m_cursor == null )
            return null;
          
          if( CursorInterface.this.m_cursor.getPosition() != m_index )
            CursorInterface.this.m_cursor.moveToPosition( m_index );
          
          return CursorInterface.this.m_cursor;
        }
        
        private void m_cursor_close()
        {
          CursorInterface.this.MoveFinish();
        }
        
        public RowInterface( int i_index )
        {
          m_index = i_index;
        }
        
        @Override
        public final void Enum( net.renvevan.android.libs.Variant.Interface.Enum o_enum )
        {
          // Passes every column's value object together with the column name.
          if( CursorInterface.this.m_cursor != null )
            for( String k : CursorInterface.this.m_cursor.getColumnNames() )
              o_enum.Object( Object( k ), k );
        }
        
        /**
         * Get overloads return the typed value, or the default when the read gives null.
         */
        @Override
        public boolean Get( String i_key, boolean i_default )
        {
          Boolean v = Boolean( i_key );
          return v != null ? v : i_default;
        }
        
        @Override
        public int Get( String i_key, int i_default )
        {
          Integer v = Integer( i_key );
          return v != null ? v : i_default;
        }
        
        @Override
        public long Get( String i_key, long i_default )
        {
          Long v = Long( i_key );
          return v != null ? v : i_default;
        }
        
        @Override
        public float Get( String i_key, float i_default )
        {
          Float v = Float( i_key );
          return v != null ? v : i_default;
        }
        
        @Override
        public double Get( String i_key, double i_default )
        {
          Double v = Double( i_key );
          return v != null ? v : i_default;
        }
        
        @Override
        public String Get( String i_key, String i_default )
        {
          String v = String( i_key );
          return v != null ? v : i_default;
        }
        
        @Override
        public Uri Get( String i_key, Uri i_default )
        {
          Uri v = Uri( i_key );
          return v != null ? v : i_default;
        }
        
        @Override
        public final net.renvevan.android.libs.Variant.Refresher.Result Refresh()
        {
          return CursorInterface.this.Refresh();
        }
        
        /**
         * Writes go through the SingleCursor's writer; rows from plain array queries give null.
         */
        @Override
        public net.renvevan.android.libs.Variant.PutInterface PutInterface()
        {
          return CursorInterface.this.m_single == null ? null : CursorInterface.this.m_single.PutInterface();
        }
        
        @Override
        public net.renvevan.android.libs.Variant.Interface ThisInterface()
        {
          return this;
        }
        
        /**
         * Returns a new Variant filled from this row through Variant.Clone.
         */
        @Override
        public net.renvevan.android.libs.Variant.Interface Clone()
        {
          net.renvevan.android.libs.Variant.Interface vi = net.renvevan.android.libs.Variant.NewInterface( null );
          
          net.renvevan.android.libs.Variant.Clone( vi.PutInterface(), this );
          
          return vi;
        }
        
        /**
         * Reads the column text and parses it as a Variant.
         */
        @Override
        public net.renvevan.android.libs.Variant.Interface Variant( String i_key )
        {
          String s = String( i_key );
          
          return s != null ? net.renvevan.android.libs.Variant.NewInterface( s, null ) : null;
        }
        
        @Override
        public net.renvevan.android.libs.Variant.Array.Interface Array( String i_key )
        {
          String s = String( i_key );
          
          return s != null ? net.renvevan.android.libs.Variant.Array.NewInterface( s, null ) : null;
        }
        
        @Override
        public Boolean Boolean( String i_key )
        {
          Integer v = Integer( i_key );
          
          return v == null ? null : v != 0;
        }
        
        /**
         * Reads by column name at this row; any exception from a missing column or cursor yields
         * null.
         */
        @Override
        public Integer Integer( String i_key )
        {
          Integer v = null;
          
          try
          {
            Cursor c = m_cursor();
            v = c.getInt( c.getColumnIndex( i_key ) );
          }
          catch( Throwable t ){}
          
          return v;
        }
        
        @Override
        public Long Long( String i_key )
        {
          Long v = null;
          
          try
          {
            Cursor c = m_cursor();
            v = c.getLong( c.getColumnIndex( i_key ) );
          }
          catch( Throwable t ){}
          
          return v;
        }
        
        @Override
        public Float Float( String i_key )
        {
          Float v = null;
          
          try
          {
            Cursor c = m_cursor();
            v = c.getFloat( c.getColumnIndex( i_key ) );
          }
          catch( Throwable t ){}
          
          return v;
        }
        
        @Override
        public Double Double( String i_key )
        {
          Double v = null;
          
          try
          {
            Cursor c = m_cursor();
            v = c.getDouble( c.getColumnIndex( i_key ) );
          }
          catch( Throwable t ){}
          
          return v;
        }
        
        @Override
        public String String( String i_key )
        {
          String v = null;
          
          try
          {
            Cursor c = m_cursor();
            v = c.getString( c.getColumnIndex( i_key ) );
          }
          catch( Throwable t ){}
          
          return v;
        }
        
        @Override
        public Uri Uri( String i_key )
        {
          Uri v = null;
          
          try
          {
            Cursor c = m_cursor();
            v = UriParse( c.getString( c.getColumnIndex( i_key ) ) );
          }
          catch( Throwable t ){}
          
          return v;
        }
        
        @Override
        public Object Object( String i_key )
        {
          return net.renvevan.android.libs.Variant.CastToObject( this, i_key );
        }
      }
    }
    
    /**
     * Re-query and writer hooks for a one-row interface.
     */
    abstract class SingleCursor
    {
      public abstract Cursor Cursor();
      
      public abstract net.renvevan.android.libs.Variant.PutInterface PutInterface();
    }
  }
  
  /**
   * Key-value record store: mst_id hands out record IDs and each key gets a table kdt_<key> of
   * (_id, value) rows. The root path / addresses the master table, /<key> a key table, and /<id>
   * with values updates a record's keys.
   */
  public static final class VariantDatabase extends SQLiteOpenHelper implements Database
  {
    static final String KEY_DATA_TABLE_PREFIX = "kdt_";
    static final String MASTER_ID_TABLE = "mst_id";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_VALUE = "value";
    static final String[] COLUMNS_VALUE = { COLUMN_VALUE };
    static final String COLUMN_TABLE_NAME = "name";
    static final String[] COLUMNS_ID = { COLUMN_ID };
    
    /**
     * Splits the URI path on '/', keeping empty parts: / gives two empty strings, /name gives an
     * empty string and name; a null path gives an empty array.
     */
    static String[] GetPathStrings( Uri i_uri )
    {
      try
      {
        return i_uri.getPath().split( "\\/", -1 );
      }
      catch( Throwable t )
      {
        return new String[ 0 ];
      }
    }
    
    /**
     * Set operations on two ID results; other array types are ignored. With {1,2,3} and {2,3,4},
     * And keeps {2,3}, Or gives {1,2,3,4} and Rem gives {1}.
     */
    public static void AndOperation( net.renvevan.android.libs.Variant.Array.Interface o_dst, net.renvevan.android.libs.Variant.Array.Interface i_src )
    {
      if( Connection.GetInterface.class.isInstance( o_dst ) && Connection.GetInterface.class.isInstance( i_src ) )
      {
        Connection.GetInterface dst = Java.<Connection.GetInterface>Cast( o_dst );
        Connection.GetInterface src = Java.<Connection.GetInterface>Cast( i_src );
        
        dst.m_set.Com( src.m_set );
      }
    }
    
    /**
     * Union in place, the destination's IDs keeping their places first.
     */
    public static void OrOperation( net.renvevan.android.libs.Variant.Array.Interface o_dst, net.renvevan.android.libs.Variant.Array.Interface i_src )
    {
      if( Connection.GetInterface.class.isInstance( o_dst ) && Connection.GetInterface.class.isInstance( i_src ) )
      {
        Connection.GetInterface dst = Java.<Connection.GetInterface>Cast( o_dst );
        Connection.GetInterface src = Java.<Connection.GetInterface>Cast( i_src );
        
        dst.m_set.Add( src.m_set );
      }
    }
    
    /**
     * Removes the source IDs from the destination.
     */
    public static void RemOperation( net.renvevan.android.libs.Variant.Array.Interface o_dst, net.renvevan.android.libs.Variant.Array.Interface i_src )
    {
      if( Connection.GetInterface.class.isInstance( o_dst ) && Connection.GetInterface.class.isInstance( i_src ) )
      {
        Connection.GetInterface dst = Java.<Connection.GetInterface>Cast( o_dst );
        Connection.GetInterface src = Java.<Connection.GetInterface>Cast( i_src );
        
        dst.m_set.Rem( src.m_set );
      }
    }
    
    
    /**
     * Classifies a stored value by its non-null typed field and writes it into the value column.
     */
    static final class ValueType extends Java.Type
    {
      enum SQLiteType
      {
        NUMERIC, INTEGER, REAL, TEXT, BLOB,
      }
      
      /**
       * Integers of any width map to INTEGER, float and double to REAL, character data to TEXT,
       * anything else to null.
       */
      SQLiteType SQLiteType()
      {
        return 
               v_byte != null
            || v_short != null
            || v_int != null
            || v_long != null
            ? SQLiteType.INTEGER :
            v_float != null
            || v_double != null
            ? SQLiteType.REAL :
            v_chars != null
            ? SQLiteType.TEXT :
            null;
      }
      
      ContentValues ContentValues( long i_nid )
      {
        ContentValues cv = new ContentValues();
        cv.put( COLUMN_ID, i_nid );
        return AddValue( cv );
      }
      
      ContentValues ContentValues()
      {
        return AddValue( new ContentValues() );
      }
      
      /**
       * Takes the first non-null field in the same order as SQLiteType; null when no field is set.
       */
      ContentValues AddValue( ContentValues o_cv )
      {
        if( v_byte != null )
          o_cv.put( COLUMN_VALUE, v_byte );
        else
        if( v_short != null )
          o_cv.put( COLUMN_VALUE, v_short );
        else
        if( v_int != null )
          o_cv.put( COLUMN_VALUE, v_int );
        else
        if( v_long != null )
          o_cv.put( COLUMN_VALUE, v_long );
        else
        if( v_float != null )
          o_cv.put( COLUMN_VALUE, v_float );
        else
        if( v_double != null )
          o_cv.put( COLUMN_VALUE, v_double );
        else
        if( v_chars != null )
          o_cv.put( COLUMN_VALUE, v_chars.toString() );
        else
          o_cv = null;
      
        return o_cv;
      }
      
      /**
       * Returns true on failure. Makes sure kdt_<key> exists with the value's type, then updates
       * this record's row, or inserts it when no row changed: with id 7 and value 3 in kdt_age,
       * row 7 is updated or (7, 3) is added.
       */
      boolean UpsertFail( SQLiteDatabase o_db, String i_key_table_name, long i_id )
      {
        ContentValues cv = ContentValues( i_id );
        
        // cv is non-null exactly when SQLiteType is, so the type passed on is never null.
        if( cv == null || 
            CreateValueTable( o_db, i_key_table_name, SQLiteType() ) != null )
          return true;
        
        if( o_db.update( i_key_table_name, cv, COLUMN_ID + "=" + i_id, null ) > 0 )
          return false;
        
        if( o_db.insert( i_key_table_name, null, cv ) >= 0 )
          return false;
        return true;
      }
      
      ValueType( Object i_object )
      {
        super( i_object );
      }
    }
    
    /**
     * Insertion-ordered set of record IDs; duplicates collapse and iteration keeps first-seen
     * order.
     */
    static final class IDset
    {
      private Set<Long> m_ids = new LinkedHashSet<Long>();
      
      IDset(){}
      
      IDset( IDset i_add )
      {
        Add( i_add );
      }
      
      /**
       * Reads the first column of every row and then closes the cursor; a null cursor leaves the
       * set empty.
       */
      IDset( Cursor o_add )
      {
        if( o_add != null )
        {
          if( o_add.moveToFirst() )
          {
            do
            {
              m_ids.add( o_add.getLong( 0 ) );
            } while( o_add.moveToNext() );
          }
          
          o_add.close();
        }
      }
      
      int Size()
      {
        return m_ids.size();
      }
      
      /**
       * Walks the set in order, so lookup is linear; a negative or too large index gives null.
       */
      Long GetID( int i_index )
      {
        if( i_index < 0 )
          return null;

        for( Long id : m_ids )
        {
          if( i_index == 0 )
            return id;
          else
            --i_index;
        }
        
        return null;
      }
      
      void Add( IDset i_set )
      {
        if( i_set == null )
          return;
        
        for( Long id : i_set.m_ids )
          m_ids.add( id );
      }
      
      void Rem( IDset i_set )
      {
        if( i_set == null )
          return;
        
        for( Long id : i_set.m_ids )
          m_ids.remove( id );
      }
      
      /**
       * Intersection: keeps the IDs also present in i_set, in i_set's order; a null set empties
       * this one.
       */
      void Com( IDset i_set )
      {
        Set<Long> nids = new LinkedHashSet<Long>();
        
        if( i_set != null )
          for( Long id : i_set.m_ids )
            if( m_ids.contains( id ) )
              nids.add( id );
        
        m_ids = nids;
      }
    }
    
    public static class Connection
    {
      public enum Operator
      {
        EQUAL,
        NOT_EQUAL,
        GREATER,
        GREATER_EQUAL,
        LESS,
        LESS_ERQUAL
      }
      
      /**
       * Turns an operator into a comparison with a placeholder, e.g. GREATER gives ' > ?', which
       * is appended to the value column.
       */
      static final String GetOperatorString( Operator i_operator )
      {
        if( i_operator == null )
          return null;
        
        switch( i_operator )
        {
        case EQUAL:  return " = ?";
        case NOT_EQUAL: return " != ?";
        case GREATER:  return " > ?";
        case GREATER_EQUAL:  return " >= ?";
        case LESS:   return " < ?";
        case LESS_ERQUAL: return " <= ?";
        default: break;
        }
        
        return null;
      }
      
      public Connection( Context o_context, String i_local_name )
      {
        m_context = o_context;
        m_content_uri_string = UriContentString( UriContentDatabaseAuthority( o_context, i_local_name ) );
      }
      
      /**
       * Stores the value under the key and wraps the resulting record ID; the provider reuses the
       * ID of an equal stored value.
       */
      public final <T> net.renvevan.android.libs.Variant.Interface NewInterface( String i_key_name, T i_value )
      {
        return new SingleInterface( m_write( i_key_name, i_value ) );
      }

      /**
       * Looks up an existing record whose key holds this value; null when there is none.
       */
      public final <T> net.renvevan.android.libs.Variant.Interface ThisInterface( String i_key_name, T i_value )
      {
        Long id = m_read( i_key_name, i_value );
        
        return
        id == null ? null :
        new SingleInterface( id );
      }
      
      /**
       * Writer for a new record: finishing it inserts at the root path and creates a fresh record
       * ID.
       */
      public final net.renvevan.android.libs.Variant.PutInterface PutInterface()
      {
        return ( new SingleInterface() ).new WriteInterface();
      }
      
      /**
       * All records that hold a value for the key.
       */
      public final net.renvevan.android.libs.Variant.Array.Interface NewInterface( String i_key_name )
      {
        return new GetInterface( m_cursor( i_key_name, null, null, null ) );
      }

      public final <T> net.renvevan.android.libs.Variant.Array.Interface NewInterface( String i_key_name, Operator i_operator, T i_value )
      {
        return new GetInterface( m_cursor( i_key_name, i_operator, i_value, null ) );
      }

      /**
       * i_ascendent sorts by value, true ascending and false descending.
       */
      public final <T> net.renvevan.android.libs.Variant.Array.Interface NewInterface( String i_key_name, Operator i_operator, T i_value, boolean i_ascendent )
      {
        return new GetInterface( m_cursor( i_key_name, i_operator, i_value, i_ascendent ) );
      }

      /**
       * Deletes the record through the root path, which removes its ID from the master table and
       * every key table; an interface without an ID deletes nothing.
       */
      public final int DeleteInterface( net.renvevan.android.libs.Variant.Interface o_interface )
      {
        if( !SingleInterface.class.isInstance( o_interface ) )
          return 0;
        
        Long id = Java.<SingleInterface>Cast( o_interface ).m_id;
        
        return
        id == null ? 0:
        m_context.getContentResolver().delete( UriParse( m_content_uri_string ), COLUMN_ID + "=" + id, null );
      }
      
      /**
       * Deletes record by record and counts only the deletes that removed something.
       */
      public final int DeleteInterface( net.renvevan.android.libs.Variant.Array.Interface o_interface )
      {
        if( !GetInterface.class.isInstance( o_interface ) )
          return 0;
        
        int n = 0;
        
        ContentResolver cv = m_context.getContentResolver();
        Uri u = UriParse( m_content_uri_string );
        
        for( Long id : Java.<GetInterface>Cast( o_interface ).m_set.m_ids )
          if( cv.delete( u, COLUMN_ID + "=" + id, null ) > 0 )
            ++n;
        
        return n;
      }
      
      /// [ Local Connection Variable ] =======================================================================
      
      private final Context m_context;
      private final String  m_content_uri_string;
      
      /// [ Local Connection Operation ] ======================================================================
      
      final Cursor m_cursor( String i_key_name, Long i_id )
      {
        // Value of one key for one record: queries /<key> for the row with that ID; a null ID
        // gives null.
        return
        i_id == null ? null:
        m_context.getContentResolver().query
        (
          UriParse( m_content_uri_string + i_key_name ),
          COLUMNS_VALUE,
          COLUMN_ID + "=" + i_id,
          null,
          null
        );
      }
      
      /**
       * Builds the ID query. With no key it lists every master ID and allows neither operator nor
       * value; with a key an operator needs a value and a value needs an operator, else null.
       * Example: age, GREATER, 30, true queries /age with value > ? and 30, ordered by value.
       */
      final <T> Cursor m_cursor( String i_key_name, Operator i_operator, T i_value, Boolean i_asc )
      {
        String ord = 
        i_asc == null ? null :
        i_asc ?
          COLUMN_VALUE :
          COLUMN_VALUE + " DESC";
        
        if( i_key_name == null )
        {
          if( i_operator != null || i_value != null )
            return null;
          
          return
          m_context.getContentResolver().query
          (
            UriParse( m_content_uri_string ),
            COLUMNS_ID,
            null,
            null,
            ord
          );
        }
        
        String sel = null;
        String[] val = null;
        String opt = GetOperatorString( i_operator );
        
        if( opt != null )
        {
          if( i_value == null )
            return null;
        
          sel = COLUMN_VALUE + opt;
          val = new String[]{ i_value.toString() };
        }
        else
        {
          if( i_value != null )
            return null;
        }
        
        return
        m_context.getContentResolver().query
        (
          UriParse( m_content_uri_string + i_key_name ),
          COLUMNS_ID,
          sel,
          val,
          ord
        );
      }
      
      /**
       * First record ID whose value for the key equals the value's string form; null when none
       * matches or the query gives no cursor.
       */
      final <T> Long m_read( String i_key_name, T i_value )
      {
        Cursor c = 
        m_context.getContentResolver().query
        (
          UriParse( m_content_uri_string + i_key_name ),
          COLUMNS_ID,
          COLUMN_VALUE + " = ?",
          new String[]{ i_value.toString() },
          null
        );
        
        if( c != null )
        {
          if( c.moveToFirst() )
          {
            long id = c.getLong( 0 );
            
            c.close();
            
            return id;
          }
          else
            c.close();
        }
        
        return null;
      }
      
      /**
       * Inserts at /<key>; the provider returns a URI ending in the ID, or null, which UriID turns
       * into -1 and this into null.
       */
      final <T> Long m_write( String i_key_name, T i_value )
      {
        ContentValues cv = ( new ValueType( i_value ) ).ContentValues();
        
        if( cv == null )
          return null;
        
        long nid = UriID( m_context.getContentResolver().insert( UriParse( m_content_uri_string + i_key_name ), cv ) );
        
        return nid <= 0 ? null : nid;
      }
      
      /**
       * One record, known by its master ID or, for a new writer, not yet; every read queries the
       * key's table for that ID.
       */
      private final class SingleInterface extends net.renvevan.android.libs.Variant.Interface
      {
        Long m_id;
        
        @Override
        public net.renvevan.android.libs.Variant.Refresher.Result Refresh()
        {
          return net.renvevan.android.libs.Variant.Refresher.Result.NOT_SUPPORTED_OR_NEED;
        }

        SingleInterface(){}
        
        SingleInterface( Long i_id )
        {
          m_id = i_id;
        }
        
        SingleInterface( long i_id )
        {
          m_id = i_id;
        }
        
        /**
         * Collects key and value pairs and writes them as one record when finished.
         */
        final class WriteInterface implements net.renvevan.android.libs.Variant.PutInterface
        {
          private final ContentValues m_values = new ContentValues();
          
          @Override
          public net.renvevan.android.libs.Variant.PutInterface Variant(){ return null; }

          @Override
          public net.renvevan.android.libs.Variant.Array.PutInterface Array(){ return null; }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, net.renvevan.android.libs.Variant.Interface i_value )
          {
            // Only JSON variants are accepted, stored as their text; other variants return null.
            if( !net.renvevan.android.libs.Variant.JsonInterface.class.isInstance( i_value ) )
              return null;
            
            m_values.put( i_key, i_value.toString() );

            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, net.renvevan.android.libs.Variant.Array.Interface i_value )
          {
            if( !net.renvevan.android.libs.Variant.Array.JsonInterface.class.isInstance( i_value ) )
              return null;
            
            m_values.put( i_key, i_value.toString() );

            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, boolean i_value )
          {
            m_values.put( i_key, i_value );
            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, int i_value )
          {
            m_values.put( i_key, i_value );
            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, long i_value )
          {
            m_values.put( i_key, i_value );
            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, float i_value )
          {
            m_values.put( i_key, i_value );
            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, double i_value )
          {
            m_values.put( i_key, i_value );
            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, String i_value )
          {
            m_values.put( i_key, i_value );
            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.PutInterface Put( String i_key, Uri i_value )
          {
            m_values.put( i_key, i_value.toString() );
            return this;
          }

          @Override
          public net.renvevan.android.libs.Variant.Interface Finish()
          {
            PutFinish();
            return SingleInterface.this;
          }
          
          @Override
          public long PutFinish()
          {
            long id;
            
            // Without an ID the values go to the root path, creating a record whose ID is kept;
            // with one they go to /<id>, where the provider stores each key, and 0 is returned.
            if( m_id == null )
            {
              id = UriID( m_context.getContentResolver().insert( UriParse( m_content_uri_string ), m_values ) );
              
              m_id = id <= 0 ? null : id;
            }
            else
            {
              m_context.getContentResolver().update( UriParse( m_content_uri_string + m_id ), m_values, COLUMN_ID + "=" + m_id, null );
              id = 0;
            }
            
            return id;
          }
        }

        @Override
        public void Enum( net.renvevan.android.libs.Variant.Interface.Enum o_enum ) {}

        @Override
        public net.renvevan.android.libs.Variant.PutInterface PutInterface()
        {
          return new WriteInterface();
        }

        @Override
        public net.renvevan.android.libs.Variant.Interface ThisInterface()
        {
          return this;
        }

        @Override
        public net.renvevan.android.libs.Variant.Interface Clone()
        {
          return null;
        }

        @Override
        public net.renvevan.android.libs.Variant.Interface Variant( String i_key_name )
        {
          // Parses the key's stored text as JSON.
          return new net.renvevan.android.libs.Variant.JsonInterface( Get( i_key_name, (String)null ) );
        }

        @Override
        public net.renvevan.android.libs.Variant.Array.Interface Array( String i_key_name )
        {
          return
          new net.renvevan.android.libs.Variant.Array.JsonInterface( Get( i_key_name, (String)null ) );
        }

        @Override
        public Object Object( String i_key_name )
        {
          return net.renvevan.android.libs.Variant.CastToObject( this, i_key_name );
        }
        
        /**
         * Typed reads close the cursor on every path; a missing ID, table or row gives null, or
         * the default for Get.
         */
        @Override
        public Boolean Boolean( String i_key_name )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              int v = c.getInt( 0 );
              
              c.close();
              
              return v != 0 ? true : false;
            }
            else
              c.close();
          }
          
          return null;
        }

        @Override
        public Integer Integer( String i_key_name )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              int v = c.getInt( 0 );
              
              c.close();
              
              return v;
            }
            else
              c.close();
          }
          
          return null;
        }

        @Override
        public Long Long( String i_key_name )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              long v = c.getLong( 0 );
              
              c.close();
              
              return v;
            }
            else
              c.close();
          }
          
          return null;
        }

        @Override
        public Float Float( String i_key_name )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              float v = c.getFloat( 0 );
              
              c.close();
              
              return v;
            }
            else
              c.close();
          }
          
          return null;
        }

        @Override
        public Double Double( String i_key_name )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              double v = c.getDouble( 0 );
              
              c.close();
              
              return v;
            }
            else
              c.close();
          }
          
          return null;
        }

        @Override
        public String String( String i_key_name )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c == null )
            return null;
          if( !c.moveToFirst() )
          {
            c.close();
            return null;
          }
          
          String r = c.getString( 0 );
          
          c.close();
          
          return r;
        }

        @Override
        public Uri Uri( String i_key_name )
        {
          String s = String( i_key_name );
          
          return UriParse( s );
        }

        @Override
        public boolean Get( String i_key_name, boolean i_default )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              int v = c.getInt( 0 );
              
              c.close();
              
              return v != 0 ? true : false;
            }
            else
              c.close();
          }
          
          return i_default;
        }

        @Override
        public int Get( String i_key_name, int i_default )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              int v = c.getInt( 0 );
              
              c.close();
              
              return v;
            }
            else
              c.close();
          }
          
          return i_default;
        }

        @Override
        public long Get( String i_key_name, long i_default )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              long v = c.getLong( 0 );
              
              c.close();
              
              return v;
            }
            else
              c.close();
          }
          
          return i_default;
        }

        @Override
        public float Get( String i_key_name, float i_default )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              float v = c.getFloat( 0 );
              
              c.close();
              
              return v;
            }
            else
              c.close();
          }
          
          return i_default;
        }

        @Override
        public double Get( String i_key_name, double i_default )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              double v = c.getDouble( 0 );
              
              c.close();
              
              return v;
            }
            else
              c.close();
          }
          
          return i_default;
        }

        @Override
        public String Get( String i_key_name, String i_default )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              String v = c.getString( 0 );
              
              c.close();
              
              return v != null ? v : i_default;
            }
            else
              c.close();
          }
          
          return i_default;
        }

        @Override
        public Uri Get( String i_key_name, Uri i_default )
        {
          Cursor c = m_cursor( i_key_name, m_id );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              String v = c.getString( 0 );
              
              c.close();
              
              return UriParse( v );
            }
            else
              c.close();
          }
          
          return i_default;
        }
      }
      
      /**
       * Array of record IDs from a query, with the enumeration state held here rather than in a
       * cursor.
       */
      private final class GetInterface extends net.renvevan.android.libs.Variant.Array.Interface
      {
        IDset m_set;
        
        Iterator<Long> m_enum;
        long m_enum_id;
        int  m_enum_index;
        
        /**
         * The index is relative to the current enumeration position: at index 2, key 1 gives the
         * fourth ID.
         */
        Long m_id( int i_index )
        {
          i_index += m_enum_index;
          
          for( Long id : m_set.m_ids )
            if( i_index == 0 )
              return id;
            else
              --i_index;
          
          return null;
        }
        
        public GetInterface( Cursor o_cursor )
        {
          m_set = new IDset( o_cursor );
        }
        
        @Override
        public net.renvevan.android.libs.Variant.Refresher.Result Refresh()
        {
          return net.renvevan.android.libs.Variant.Refresher.Result.NOT_SUPPORTED_OR_NEED;
        }

        @Override
        public void Enum( net.renvevan.android.libs.Variant.Array.Interface.Enum o_enum ) {}

        @Override
        public net.renvevan.android.libs.Variant.Array.PutInterface PutInterface(){ return null; }

        @Override
        public int Size( String i_column ){ return -1; }

        @Override
        public int Size(){ return m_set.Size(); }

        @Override
        public boolean MoveFirst()
        {
          // Starts a new iterator; an empty set leaves no enumeration and returns false.
          if( ( m_enum = m_set.m_ids.iterator() ) == null || !m_enum.hasNext() )
          {
            m_enum = null;
            return false;
          }
          
          m_enum_id    = m_enum.next();
          m_enum_index = 0;
          
          return true;
        }

        @Override
        public boolean MoveNext()
        {
          if( m_enum == null || !m_enum.hasNext() )
            return false;
          
          m_enum_id = m_enum.next();
          ++m_enum_index;
          
          return true;
        }

        @Override
        public int MoveIndex()
        {
          return m_enum_index;
        }

        /**
         * Walks from the start until the index is reached, so cost grows with the index.
         */
        @Override
        public boolean MoveIndex( int i_index )
        {
          if( !MoveFirst() )
            return false;
          
          do
          {
            if( m_enum_index == i_index )
              return true;
          } while( MoveNext() );

          return false;
        }
        
        @Override
        public net.renvevan.android.libs.Variant.Array.Interface Clone(){ return null; }
        
        @Override
        public net.renvevan.android.libs.Variant.Interface Variant( int i_key )
        {
          // While enumerating, key 0 is the current ID without a scan.
          if( m_enum != null && i_key == 0 )
            return new SingleInterface( m_enum_id );
          
          Long id = m_id( i_key );
          
          return id == null ? null : new SingleInterface( id );
        }

        @Override
        public net.renvevan.android.libs.Variant.Array.Interface Array( int i_index ){ return null; }

        @Override
        public Object Object( int i_index )
        {
          return net.renvevan.android.libs.Variant.CastToObject( this, i_index );
        }

        /**
         * Elements are records rather than scalars, so typed reads give null.
         */
        @Override
        public Boolean Boolean( int i_index ){ return null; }

        @Override
        public Integer Integer( int i_index ){ return null; }

        @Override
        public Long Long( int i_index ){ return null; }

        @Override
        public Float Float( int i_index ){ return null; }

        @Override
        public Double Double( int i_index ){ return null; }

        @Override
        public String String( int i_index ){ return null; }

        @Override
        public Uri Uri( int i_index ){ return null; }
      }
    }
    
    private final Scope m_scope;
    private final ContentModule m_content;
    
    @Override
    public Scope Scope(){ return m_scope; }
    
    @Override
    public void close()
    {
      m_scope.onDestroy( true );
      
      super.close();
    }
    
    /**
     * Opens the helper named by the authority with the local name, e.g. com.x.app.db.store,
     * versioned by the package version.
     */
    public VariantDatabase( ContentModule o_content, String i_local_name )
    {
      super( o_content.getContext(), UriContentDatabaseAuthority( o_content.getContext(), i_local_name ), null, Package.GetVersion( o_content.getContext() ) );
      
      m_scope    = new Scope( o_content.getContext() );
      m_content = o_content;
    }
    
    int DeleteContentID( SQLiteDatabase o_db, String i_del_cond, String[] i_args )
    {
      // Returns the number of IDs deleted from the master table; their values go from every
      // key table.
      int n = o_db.delete( MASTER_ID_TABLE, i_del_cond, i_args );
      
      String[] tbls = GetTableList( o_db );
      
      if( tbls != null )
      {
        // Only tables named with the kdt_ prefix are cleared, using the same condition on their
        // _id column.
        for( String t : tbls )
          if( KEY_DATA_TABLE_PREFIX.equals( t.substring( 0, KEY_DATA_TABLE_PREFIX.length() ) ) )
            o_db.delete( t, i_del_cond, i_args );
      }

      return n;
    }
    
    int DeleteContentID( SQLiteDatabase o_db, long i_did )
    {
      return DeleteContentID( o_db, COLUMN_ID + "=" + i_did, null );
    }
    
    /**
     * Reads the name column of sqlite_master for every table; null when that column is not found.
     */
    String[] GetTableList( SQLiteDatabase i_db )
    {
      String[] r = null;
      
      {
        Cursor c = i_db.rawQuery( "SELECT * FROM sqlite_master WHERE type='table'", null );
        
        if( c != null )
        {
          int n = c.getColumnIndex( COLUMN_TABLE_NAME );
          
          if( n >= 0 )
          {
            List<String> s = new LinkedList<String>();
            
            if( c.moveToFirst() )
            {
              do
                s.add( c.getString( n ) );
              while( c.moveToNext() );
            }
            
            c.close();
            
            r = new String[ s.size() ];
            
            s.toArray( r );
          }
        }
      }
      
      return r;
    }
    
    /**
     * IF NOT EXISTS lets this run on every creation; errors are returned rather than thrown.
     */
    static Throwable CreateMasterTable( SQLiteDatabase o_db )
    {
      try
      {
        o_db.execSQL
        (
          "CREATE TABLE IF NOT EXISTS " +
          MASTER_ID_TABLE +
          " ( " + 
          COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + 
          COLUMN_VALUE + " INTEGER );"
        );
        
        return null;
      }
      catch( Throwable t )
      {
        return t;
      }
    }
    
    /**
     * Creates kdt_<key> with the value column typed from the first value stored, and leaves an
     * existing table as it is.
     */
    static Throwable CreateValueTable( SQLiteDatabase o_db, String i_key_name, ValueType.SQLiteType i_value_type )
    {
      try
      {
        o_db.execSQL
        (
          "CREATE TABLE IF NOT EXISTS " +
          i_key_name +
          " ( " +
          COLUMN_ID +
          " INTEGER PRIMARY KEY " +
          ", " + 
          COLUMN_VALUE +
          " " +
          i_value_type.toString() +
          " NOT NULL" +
          ");"
        );
        
        return null;
      }
      catch( Throwable t )
      {
        return t;
      }
    }
    
    /**
     * Inserts a row holding only a null value, since SQLite needs at least one named column to
     * insert a row; the autoincrement _id is the new record ID, or -1 on error.
     */
    static long NewMasterID( SQLiteDatabase o_db )
    {
      ContentValues cv = new ContentValues();
      cv.put( COLUMN_VALUE, (Integer)null );
      
      return o_db.insert( MASTER_ID_TABLE, null, cv );
    }
    
    /**
     * Only the master table is created here; key tables appear when values are first stored.
     */
    @Override
    public void onCreate( SQLiteDatabase o_db )
    {
      CreateMasterTable( o_db );
    }

    @Override
    public void onUpgrade( SQLiteDatabase o_db, int i_old, int i_new )
    {
    }

    /**
     * Deletes only through the root path, using the call's where and args, e.g. _id=7, across the
     * master and all key tables.
     */
    @Override
    public int onDelete( Uri i_uri )
    {
      String[] ps = GetPathStrings( i_uri );
      if( ps.length != 2 || ps[ 1 ].length() != 0 )
        return  0;
      
      return DeleteContentID( getWritableDatabase(), m_content.DatabaseWhere(), m_content.DatabaseArgs() );
    }
    
    @Override
    public long onInsert( Uri i_uri )
    {
      // Insert needs values; without them it returns 0, which the provider treats as failure.
      if( m_content.DatabaseContents() == null )
        return 0;
      
      String[] ps = GetPathStrings( i_uri );
      if( ps.length == 2 && ps[ 1 ].length() == 0 )
      {
        // Root path: a new master ID with every value stored in its key table.
        
        SQLiteDatabase db = getWritableDatabase();
        
        long nid = NewMasterID( db );
        
        if( nid < 0 )
          return 0;
        
        // Example: values {name: a, age: 3} get ID 7 and rows (7, a) in kdt_name and (7, 3) in
        // kdt_age; one failing key stops the loop and ID 7 is deleted everywhere.
        boolean ff = false;

        for( Map.Entry<String, Object> et : m_content.DatabaseContents().valueSet() )
          if( new ValueType( et.getValue() ).UpsertFail( db, KEY_DATA_TABLE_PREFIX + et.getKey(), nid ) )
          {
            ff = true;
            break;
          }
        
        if( ff )
        {
          DeleteContentID( db, nid );
          return  0;
        }
        
        return nid;
      }
      
      if( ps.length == 2 && ps[ 1 ].length() > 0 )
      {
        // Key path: the ID of an existing equal value, or a new one.
        
        SQLiteDatabase db = getWritableDatabase();
        String         kt = KEY_DATA_TABLE_PREFIX + ps[ 1 ];
        Object         vl = m_content.DatabaseContents().get( COLUMN_VALUE );
        ValueType     vtd = new ValueType( vl );
        
        if( CreateValueTable( db, kt, vtd.SQLiteType() ) == null )
        {
          // An equal value already stored under the key returns that record's ID instead of a new
          // one.
          Cursor c = db.query( kt, COLUMNS_ID, COLUMN_VALUE + " = ?", new String[]{ vl.toString() }, null, null, null );
          
          if( c != null )
          {
            if( c.moveToFirst() )
            {
              Long id = c.getLong( 0 );
              
              c.close();
              
              if( id != null )
                return id;
            }
            else
              c.close();
          }
          
          // A new ID is created and the value row added; if that row cannot be added the ID is
          // removed again.
          long nid = NewMasterID( db );

          if( nid < 0 )
            return 0;
          
          ContentValues cv = vtd.ContentValues( nid );
          
          if( cv != null && db.insert( kt, null, cv ) >= 0 )
            return nid;
          
          DeleteContentID( db, nid );
        }
      }

      return 0;
    }
    
    /**
     * Updates a record addressed as /<id>, the ID being the last segment; every value is upserted
     * into its key table and failures are OR-ed together, without stopping at the first.
     */
    @Override
    public int onUpdate( Uri i_uri )
    {
      if( m_content.DatabaseContents() != null )
      {
        String[] ps = GetPathStrings( i_uri );
        if( ps.length == 2 && ps[ 1 ].length() > 0 )
        {
          long id = UriID( i_uri );
          if( id >= 0 )
          {
            SQLiteDatabase db = getWritableDatabase();
            boolean f = false;
            
            for( Map.Entry<String, Object> et : m_content.DatabaseContents().valueSet() )
              f |= new ValueType( et.getValue() ).UpsertFail( db, KEY_DATA_TABLE_PREFIX + et.getKey(), id );
            // The one record is counted once all its values are stored.
            return f ? 0 : 1;
          }
        }
      }
      
      return 0;
    }
    
    /**
     * The root path queries the master table and /<key> the key table, with the current call's
     * projection, where, args and order; a failing query, such as for a key table not created yet,
     * yields null.
     */
    @Override
    public Cursor onQuery( Uri i_uri )
    {
      Cursor c;
      
      String[] ps = GetPathStrings( i_uri );
      if( ps.length == 2 && ps[ 1 ].length() == 0 )
      {
        c = null;
        
        try
        {
          c = getReadableDatabase().query( MASTER_ID_TABLE, m_content.DatabaseColumns(), m_content.DatabaseWhere(), m_content.DatabaseArgs(), null, null, m_content.DatabaseOrder() );
        }
        catch( Throwable t ){}
      }
      else
      if( ps.length == 2 && ps[ 1 ].length() > 0 )
      {
        c = null;
        
        try
        {
          c = getReadableDatabase().query( KEY_DATA_TABLE_PREFIX + ps[ 1 ], m_content.DatabaseColumns(), m_content.DatabaseWhere(), m_content.DatabaseArgs(), null, null, m_content.DatabaseOrder() );
        }
        catch( Throwable t ){}
      }
      else
        c = null;

      return c;
    }
    
    @Override
    public String onType( Uri i_uri )
    {
      return null;
    }
    
    @Override
    public ParcelFileDescriptor onFile( Uri i_uri )
    {
      return null;
    }
  }
  
  /**
   * Queries chosen columns of one media row, named by content URI or by file path with a base; the
   * cursor stays open on the first row until Finish.
   */
  public static final class UriMediaCursor
  {
    private final int    m_columns;
    private final Cursor m_cursor;
    
    public UriMediaCursor( Context i_context, Uri i_content_base_uri_or_null, Uri i_content_uri_or_file_name, String... i_columns )
    {
      // Without a content scheme a base is required to know which table to search.
      if( i_context == null || i_content_uri_or_file_name == null || i_columns == null || i_columns.length <= 0 ||
          ( i_content_base_uri_or_null == null && !URI_SCHEME_CONTENT.equals( i_content_uri_or_file_name.getScheme() ) ) )
      {
        m_columns = 0;
        m_cursor = null;
        return;
      }
      
      Uri uri = URI_SCHEME_CONTENT.equals( i_content_uri_or_file_name.getScheme() ) ?
                UriBase( i_content_uri_or_file_name ) :
                i_content_base_uri_or_null;
      
      UriMediaWhere where = new UriMediaWhere( i_content_uri_or_file_name );
      
      Cursor cursor = i_context.getContentResolver().query(
          uri,
          i_columns,
          where.where,
          where.where_args,
          null
      );
      
      if( cursor != null && cursor.moveToFirst() )
      {
        m_columns = i_columns.length;
        m_cursor  = cursor;
        return;
      }
      
      if( cursor != null )
        cursor.close();

      m_columns = 0;
      m_cursor = null;
    }
    
    /**
     * The index is checked against the number of requested columns; out of range or no row gives
     * null.
     */
    public Integer Integer( int i_column_index )
    {
      return
      m_cursor == null || i_column_index < 0 || m_columns <= i_column_index ? null :
      Integer.valueOf( m_cursor.getInt( i_column_index ) );
    }
    
    public Long Long( int i_column_index )
    {
      return
      m_cursor == null || i_column_index < 0 || m_columns <= i_column_index ? null :
      Long.valueOf( m_cursor.getLong( i_column_index ) );
    }
    
    public String String( int i_column_index )
    {
      return
      m_cursor == null || i_column_index < 0 || m_columns <= i_column_index ? null :
      m_cursor.getString( i_column_index );
    }
    
    public void Finish()
    {
      if( m_cursor != null )
        m_cursor.close();
    }
    
    /**
     * One-shot read: returns the value and closes the cursor.
     */
    public String FinishString( int i_column_index )
    {
      String s = String( i_column_index );
      Finish();
      return s;
    }
  }
  
  /**
   * Selection for a media row: a content URI matches _id to its last segment, or -1 when it is not
   * numeric; anything else matches _data to the URI path; null matches nothing through _id=-1.
   */
  public static final class UriMediaWhere
  {
    public final String where;
    public final String[] where_args;
    
    public UriMediaWhere( Uri i_content_uri_or_file_name )
    {
      if( i_content_uri_or_file_name == null )
      {
        this.where = "_id=-1";
        this.where_args = null;
      }
      else
      if( URI_SCHEME_CONTENT.equals( i_content_uri_or_file_name.getScheme() ) )
      {
        this.where = "_id=" + UriID( i_content_uri_or_file_name );
        this.where_args = null;
      }
      else
      {
        this.where = "_data = ?";
        this.where_args = new String[]{ i_content_uri_or_file_name.getPath() };
      }
    }
  }

  
  /**
   * Buffers values in m_put for a writer whose PutFinish sends them to a table or provider and
   * then sets m_put to null.
   */
  public static abstract class ContentInterface implements net.renvevan.android.libs.Variant.PutInterface
  {
    protected ContentValues m_put = new ContentValues();
    
    public abstract Context Context();
    
    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Variant(){ return net.renvevan.android.libs.Variant.PutInterface(); }

    @Override
    public final net.renvevan.android.libs.Variant.Array.PutInterface Array(){ return net.renvevan.android.libs.Variant.Array.PutInterface(); }

    /**
     * Variant values are stored as their string form; null values are skipped.
     */
    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, net.renvevan.android.libs.Variant.Interface i_value )
    {
      if( i_value != null )
        Put( i_key, i_value.toString() );
      
      return this;
    }

    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, net.renvevan.android.libs.Variant.Array.Interface i_value )
    {
      if( i_value != null )
        Put( i_key, i_value.toString() );
      
      return this;
    }

    /**
     * After the writer has finished m_put is null and every put returns null.
     */
    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, boolean i_value )
    {
      if( m_put == null )
        return null;
      else
        m_put.put( i_key, i_value );
      
      return this;
    }

    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, int i_value )
    {
      if( m_put == null )
        return null;
      else
        m_put.put( i_key, i_value );
      
      return this;
    }

    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, long i_value )
    {
      if( m_put == null )
        return null;
      else
        m_put.put( i_key, i_value );
      
      return this;
    }

    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, float i_value )
    {
      if( m_put == null )
        return null;
      else
        m_put.put( i_key, i_value );
      
      return this;
    }

    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, double i_value )
    {
      if( m_put == null )
        return null;
      else
        m_put.put( i_key, i_value );
      
      return this;
    }

    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, String i_value )
    {
      if( m_put == null )
        return null;
      else
        m_put.put( i_key, i_value );
      
      return this;
    }

    @Override
    public final net.renvevan.android.libs.Variant.PutInterface Put( String i_key, Uri i_value )
    {
      if( m_put == null )
        return null;
      else
        m_put.put( i_key, i_value == null ? null : i_value.toString() );
      
      return this;
    }
  }
}
