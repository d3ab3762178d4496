package net.renvevan.android.libs;

import android.content.Context;

/**
 * Values gathered in m_put are inserted as one new row into the table's database.
 */
final class ContentModule$ConventionalDatabase$Table$2LocalInterface extends ContentModule.ContentInterface {
	
	final ContentModule.ConventionalDatabase.Table table;

	ContentModule$ConventionalDatabase$Table$2LocalInterface(ContentModule.ConventionalDatabase.Table i_table, ContentModule.ConventionalDatabase.Location i_location, Variant.Refresher o_refresh) {
		super();
		table = i_table;
		this.i_location = i_location;
		this.o_refresh = o_refresh;
	}

	@Override
	public Context Context() {
		return table.m_scope.Context();
	}

	@Override
	public long PutFinish() {
		// With nothing pending, this returns 0 without inserting or refreshing.
		if(m_put == null) return 0;
		long i = table.m_database.insert(table.m_location(i_location), null, m_put);
		m_put = null;
		if(o_refresh != null) o_refresh.Refresh();
		// Returns whatever the database insert returned for the new row.
		return i;
	}

	@Override
	public Variant.Interface Finish() {
		PutFinish();
		return null;
	}

	private final ContentModule.ConventionalDatabase.Location i_location;
	private final Variant.Refresher o_refresh;
}
