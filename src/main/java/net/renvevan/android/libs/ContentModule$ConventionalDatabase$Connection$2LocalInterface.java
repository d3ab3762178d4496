package net.renvevan.android.libs;

import android.content.Context;
import android.net.Uri;

/**
 * Values gathered in m_put are inserted as one new row through the ContentResolver.
 */
final class ContentModule$ConventionalDatabase$Connection$2LocalInterface extends ContentModule.ContentInterface {
	
	final ContentModule.ConventionalDatabase.Connection connection;

	ContentModule$ConventionalDatabase$Connection$2LocalInterface(ContentModule.ConventionalDatabase.Connection i_connection, ContentModule.ConventionalDatabase.Location i_location, Variant.Refresher o_refresh) {
		super();
		connection = i_connection;
		this.i_location = i_location;
		this.o_refresh = o_refresh;
	}

	@Override
	public Context Context() {
		return connection.m_scope.Context();
	}

	@Override
	public long PutFinish() {
		// With nothing pending, this returns 0 without inserting or refreshing.
		if(m_put == null) return 0;
		Uri o_uri = Context().getContentResolver().insert(connection.m_content_uri(i_location), m_put);
		m_put = null;
		if(o_refresh != null) o_refresh.Refresh();
		// Returns the id that ContentModule.UriID takes from the URI of the new row.
		return ContentModule.UriID(o_uri);
	}

	@Override
	public Variant.Interface Finish() {
		PutFinish();
		return null;
	}

	private final ContentModule.ConventionalDatabase.Location i_location;
	private final Variant.Refresher o_refresh;
}
