/*
 * Keeps both volumes' audio rows in one in-memory table, stamped and filtered by the URI's volume.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's media provider (authority "media"), which Robolectric does not have.
 * It keeps its own audio rows in SQLite, one table for both volumes, and answers
 * content://media/internal/audio/media and content://media/external/audio/media with the caller's
 * projection, selection and order. The host registers it and inserts the device's sounds.
 */
public final class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase m_db;

	@Override public boolean onCreate() {
		m_db = SQLiteDatabase.create(null);
		m_db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, title TEXT,"
			+ " is_notification INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0)");
		return true;
	}

	/** The volume is the first path segment: "internal" or "external". */
	private static String Volume(Uri i_uri) { return i_uri.getPathSegments().get(0); }

	@Override public Cursor query(Uri i_uri, String[] i_projection, String i_selection, String[] i_args, String i_order) {
		String where = "volume=?" + (i_selection == null ? "" : " AND (" + i_selection + ")");
		String[] args = new String[(i_args == null ? 0 : i_args.length) + 1];
		args[0] = Volume(i_uri);
		if (i_args != null) System.arraycopy(i_args, 0, args, 1, i_args.length);
		return m_db.query("audio", i_projection, where, args, null, null, i_order);
	}

	@Override public Uri insert(Uri i_uri, ContentValues i_values) {
		ContentValues cv = new ContentValues(i_values);
		cv.put("volume", Volume(i_uri));
		return ContentUris.withAppendedId(i_uri, m_db.insert("audio", null, cv));
	}

	/**
	 * Update and delete here change no rows and return 0, unlike the platform media provider.
	 */
	@Override public int update(Uri i_uri, ContentValues i_values, String i_selection, String[] i_args) { return 0; }
	@Override public int delete(Uri i_uri, String i_selection, String[] i_args) { return 0; }
	@Override public String getType(Uri i_uri) { return null; }
}
