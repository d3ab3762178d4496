package net.renvevan.android.libs;

import android.database.Cursor;

/**
 * Same deferred query as the provider version, but run directly on the table's database. Each
 * Cursor() call opens a new cursor.
 */
class ContentModule$ConventionalDatabase$Table$1 implements ContentModule.CursorAccessor.CursorInterface.QueryCursor {
	
	final ContentModule.ConventionalDatabase.Table table;

	ContentModule$ConventionalDatabase$Table$1(ContentModule.ConventionalDatabase.Table i_table, ContentModule.ConventionalDatabase.Location i_location, String[] i_select, ContentModule.ConventionalDatabase.Condition i_single_condition) {
		this.table = i_table;
		this.i_location = i_location;
		this.i_select = i_select;
		this.i_single_condition = i_single_condition;
	}

	@Override
	public Cursor Cursor() {
		// The two nulls mean no group-by and no having clause. A null condition selects all rows,
		// unsorted.
		return table.m_database.query(table.m_location(i_location), i_select, i_single_condition == null ? null : i_single_condition.WhereListener(), i_single_condition == null ? null : i_single_condition.where_args, null, null, i_single_condition == null ? null : i_single_condition.order_by);
	}

	private final ContentModule.ConventionalDatabase.Location i_location;
	private final String[] i_select;
	private final ContentModule.ConventionalDatabase.Condition i_single_condition;
}
