package net.renvevan.android.libs;

import android.content.Context;

/**
 * Values gathered in m_put are written as one update on the table's database, limited to rows
 * matching the condition.
 */
final class ContentModule$ConventionalDatabase$Table$1LocalInterface extends ContentModule.ContentInterface {
	
	final ContentModule.ConventionalDatabase.Table table;

	ContentModule$ConventionalDatabase$Table$1LocalInterface(ContentModule.ConventionalDatabase.Table i_table, ContentModule.ConventionalDatabase.Location i_location, ContentModule.ConventionalDatabase.Condition i_condition, Variant.Refresher o_refresh) {
		super();
		table = i_table;
		this.i_location = i_location;
		this.i_condition = i_condition;
		this.o_refresh = o_refresh;
	}

	@Override
	public Context Context() {
		return table.m_scope.Context();
	}

	@Override
	public long PutFinish() {
		// With nothing pending, this returns 0 without touching the database or the refresher.
		if(m_put == null) return 0;
		// A null condition updates every row in the table. The result is the number of rows
		// changed.
		long i = table.m_database.update(table.m_location(i_location), m_put, i_condition == null ? null : i_condition.WhereListener(), i_condition == null ? null : i_condition.where_args);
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
