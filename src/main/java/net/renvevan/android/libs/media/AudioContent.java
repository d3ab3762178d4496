/*
 * Lists audio rows from both the internal and external MediaStore audio collections, and fetches
 * extra columns for one listed item by its row ID.
 */
package net.renvevan.android.libs.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import net.renvevan.android.libs.Scope;

@Deprecated
public class AudioContent extends RegistrarOld.MediaList
{
	public static final Uri	INTERNAL_URI;
	public static final Uri	EXTERNAL_URI;

	static
	{
		INTERNAL_URI = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		EXTERNAL_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	}

	public AudioContent(Scope o_context, String[] i_column, String i_select)
	{
		super(o_context, new Uri[] { INTERNAL_URI, EXTERNAL_URI }, i_column, i_select, null);
	}

	public final static Uri StorageUri(boolean i_external)
	{
		return (i_external ? EXTERNAL_URI : INTERNAL_URI);
	}

	public final Cursor GetAudioInfo(int i_index, String[] i_column)
	{
		Long				id = GetID(i_index);
		Cursor				cursor = null;

		// If there is no ID for the index, the method returns null; otherwise it queries that
		// item's base URI with the selection "_id=<id>", e.g. "_id=42".
		if (id != null) {
			String			where = "_id=" + id;

			cursor = Cursor(Context(), GetBaseUri(i_index), i_column, where);
		}
		return cursor;
	}
}
