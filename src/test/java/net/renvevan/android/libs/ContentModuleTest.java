/*
 * Runs a provider backed by VariantDatabase under Robolectric and checks it end to end through the
 * ContentResolver. The root URI has no type and no file. Inserts return ids, an id URI updates one
 * row, and a selection deletes another. A query on a key path then reads the surviving value. The
 * test next grows that key's table directly in SQLite and queries it again, then writes through a
 * direct Connection instead of the resolver.
 */
package net.renvevan.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentModuleTest {
	/** A provider whose records are kept by the library's VariantDatabase. */
	public static class Store extends ContentModule {
		/**
		 * i_root is ignored, so both branches get the same database.
		 */
		@Override protected Database onDatabase(boolean i_root) { return new VariantDatabase(this, "store"); }
	}

	@Test public void recordsAreWrittenCountedAndKeptThroughTheProvider() {
		Application app = RuntimeEnvironment.getApplication();
		String authority = ContentModule.UriContentDatabaseAuthority(app, "store");
		Robolectric.buildContentProvider(Store.class).create(authority);
		ContentResolver r = app.getContentResolver();
		Uri root = Uri.parse("content://" + authority + "/");
		assertNull(r.getType(root));
		assertThrows(FileNotFoundException.class, () -> r.openFileDescriptor(root, "r"));

		ContentValues cv = new ContentValues();
		cv.put("name", "a");
		long a = ContentUris.parseId(r.insert(root, cv));
		cv.put("name", "b");
		long b = ContentUris.parseId(r.insert(root, cv));
		cv.put("name", "c");
		// The id URI targets only row a, so exactly one row changes and a now holds "c".
		assertEquals(1, r.update(Uri.parse("content://" + authority + "/" + a), cv, null, null));
		// Deleting b by _id leaves a single row, which is why the following query expects a count
		// of 1.
		assertEquals(1, r.delete(root, "_id = ?", new String[]{ String.valueOf(b) }));
		Cursor c = r.query(Uri.parse("content://" + authority + "/name"), null, null, null, null);
		assertEquals(1, c.getCount());
		assertEquals("c", c.getString(c.getColumnIndex("value")));
		c.close();

		// more values than one cursor window holds
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(authority).getPath(), null, 0);
		// Each insert-select doubles the rows, so 1 becomes 2^15 = 32768 rows of 100 chars, about
		// 3.2 MB of text.
		db.execSQL("update kdt_name set value = ?", new Object[]{ new String(new char[100]).replace('\0', 'c') });
		for (int i = 0; i != 15; i++) db.execSQL("insert into kdt_name (value) select value from kdt_name");
		db.close();
		c = r.query(Uri.parse("content://" + authority + "/name"), null, null, null, null);
		assertEquals(32768, c.getCount());
		// Moving to the last row forces the cursor past the rows of its first window.
		assertEquals(true, c.moveToLast());
		assertEquals(100, c.getString(c.getColumnIndex("value")).length());
		c.close();

		// Opens the database by name without the provider, so the write bypasses the resolver.
		Variant.Interface record = new ContentModule.VariantDatabase.Connection(app, "store").PutInterface().Put("name", "d").Finish();
		// Writing through the returned record overwrites "d", which the String read below
		// confirms.
		record.PutInterface().Put("name", "e").Finish();
		assertEquals("e", record.String("name"));
	}
}
