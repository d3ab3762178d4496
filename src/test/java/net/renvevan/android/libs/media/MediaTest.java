/*
 * Registers one temp JPEG through both ImageContent and ImageRegistrar.Media against a URI with no
 * provider. Robolectric's resolver records each insert, and the test checks that both rows carry
 * the tag as the bucket name and the file time in each date column's unit.
 */
package net.renvevan.android.libs.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.List;

import net.renvevan.android.libs.Scope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/** Both image writers store the tag as the bucket, and the file's time in each date's unit. */
	@Test @SuppressWarnings("deprecation")
	public void imageRowsKeepTheTagAndDateUnits() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File f = File.createTempFile("photo", ".jpg");
		// 1700000000000 ms, which is 1700000000 s for the added and modified columns.
		f.setLastModified(1700000000000L);
		Uri store = Uri.parse("content://images/media"); // a store with no provider: the resolver records each row
		// The first writer adds one insert row.
		new ImageContent(new Scope(app)).Register(store, ImageContent.Register.TYPE_JPEG, f.getPath()).Tag("Holiday").Write();
		ImageRegistrar.Media m = new ImageRegistrar.Media(f.getPath(), store);
		m.tag = "Holiday";
		// The second writer adds the other row.
		m.Register(app);
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		// One row per writer.
		assertEquals(2, rows.size());
		for (ShadowContentResolver.InsertStatement row : rows) {
			ContentValues cv = row.getContentValues();
			assertEquals("Holiday", cv.getAsString(Media.BUCKET_DISPLAY_NAME));
			assertEquals(1700000000L, (long)cv.getAsLong(Media.DATE_ADDED));
			assertEquals(1700000000L, (long)cv.getAsLong(Media.DATE_MODIFIED));
			// DATE_TAKEN keeps milliseconds, unlike the two second-based columns.
			assertEquals(1700000000000L, (long)cv.getAsLong(Media.DATE_TAKEN));
		}
	}
}
