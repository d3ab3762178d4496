package net.renvevan.android.libs;

import android.database.Cursor;

/**
 * Query is deferred. Each Cursor() call runs a fresh ContentResolver query with the captured
 * location, columns and condition.
 */
class ContentModule$ConventionalDatabase$Connection$1 implements ContentModule.CursorAccessor.CursorInterface.QueryCursor {
	
	final ContentModule.ConventionalDatabase.Connection connection;

	ContentModule$ConventionalDatabase$Connection$1(ContentModule.ConventionalDatabase.Connection i_connection, ContentModule.ConventionalDatabase.Location i_location, String[] i_select, ContentModule.ConventionalDatabase.Condition i_single_condition) {
		this.connection = i_connection;
		this.i_location = i_location;
		this.i_select = i_select;
		this.i_single_condition = i_single_condition;
	}

	@Override
	public Cursor Cursor() {
		// With a null condition there is no selection, no arguments and no sort order, so every
		// row comes back in the provider's order.
		return connection.Context().getContentResolver().query(connection.m_content_uri(i_location), i_select, i_single_condition == null ? null : i_single_condition.WhereListener(), i_single_condition == null ? null : i_single_condition.where_args, i_single_condition == null ? null : i_single_condition.order_by);
	}

	private final ContentModule.ConventionalDatabase.Location i_location;
	private final String[] i_select;
	private final ContentModule.ConventionalDatabase.Condition i_single_condition;
}
