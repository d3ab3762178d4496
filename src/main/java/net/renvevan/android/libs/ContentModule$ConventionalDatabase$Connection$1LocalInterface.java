package net.renvevan.android.libs;

import android.content.Context;

/**
 * Values gathered in m_put are written as one update to the rows at this location that match the
 * condition.
 */
final class ContentModule$ConventionalDatabase$Connection$1LocalInterface extends ContentModule.ContentInterface {
	
	final ContentModule.ConventionalDatabase.Connection connection;

	ContentModule$ConventionalDatabase$Connection$1LocalInterface(ContentModule.ConventionalDatabase.Connection i_connection, ContentModule.ConventionalDatabase.Location i_location, ContentModule.ConventionalDatabase.Condition i_condition, Variant.Refresher o_refresh) {
		super();
		connection = i_connection;
		this.i_location = i_location;
		this.i_condition = i_condition;
		this.o_refresh = o_refresh;
	}

	@Override
	public Context Context() {
		return connection.m_scope.Context();
	}

	@Override
	public long PutFinish() {
		// With nothing pending, this returns 0 without calling the provider or the refresher.
		if(m_put == null) return 0;
		// A null condition updates every row at the URI. The result is the number of rows changed.
		int i = Context().getContentResolver().update(connection.m_content_uri(i_location), m_put, i_condition == null ? null : i_condition.WhereListener(), i_condition == null ? null : i_condition.where_args);
		// Cleared after a successful update, so a second PutFinish does not send the same values
		// again.
		m_put = null;
		if(o_refresh != null) o_refresh.Refresh();
		return i;
	}

	@Override
	public Variant.Interface Finish() {
		PutFinish();
		return null;
	}

	private final ContentModule.ConventionalDatabase.Location i_location;
	private final ContentModule.ConventionalDatabase.Condition i_condition;
	private final Variant.Refresher o_refresh;
}
