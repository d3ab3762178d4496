/*
 * Older registration path. MediaList inserts or deletes MediaStore rows for a MediaInfo, and after
 * an insert it starts a media scan through a short-lived RegistrarOld acting as the scanner
 * client. That client connects in its constructor, scans once connected and disconnects on
 * completion. MediaInfo.Error guards both Insert and Delete, so no resolver call is made when the
 * URI, MIME type or path is null.
 */
package net.renvevan.android.libs.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import net.renvevan.android.libs.DataModule;
import net.renvevan.android.libs.Scope;

public class RegistrarOld implements MediaScannerConnection.MediaScannerConnectionClient
{
	public static final class	MediaInfo
	{
		public final Uri	media_uri;
		public final String	mime_type;
		public final String	file_path;

		public MediaInfo(Uri i_uri, String i_mime_type, String i_file_path)
		{
			media_uri = i_uri;
			mime_type = i_mime_type;
			file_path = i_file_path;
		}

		public boolean		Error()
		{
			return media_uri == null || mime_type == null || file_path == null;
		}

		public File			File()
		{
			return file_path == null ? null : new File(file_path);
		}
	}

	private MediaScannerConnection
						m_conn;
	private final String
						m_file_path;
	private final String
						m_mime_type;

	/**
	 * Private: created only from m_update, which discards the reference right after construction.
	 */
	private RegistrarOld(Context i_context, MediaInfo i_info)
	{
		super();

		m_file_path = i_info.file_path;
		m_mime_type = i_info.mime_type;
		m_conn = new MediaScannerConnection(i_context, this);
		m_conn.connect();
	}

	@Override
	public void			onMediaScannerConnected()
	{
		m_conn.scanFile(m_file_path, m_mime_type);
	}

	@Override
	public void			onScanCompleted(String i_path, Uri i_uri)
	{
		m_conn.disconnect();
		m_conn = null;
	}

	public static class	MediaList extends DataModule.Merger
	{
		private ContentResolver
							m_resolver;

		/**
		 * The resolver is fetched on first use and cached.
		 */
		private final ContentResolver
							m_resolver()
		{
			if (m_resolver == null) {
				m_resolver = Context().getContentResolver();
			}
			return m_resolver;
		}

		public MediaList(Scope o_scope)
		{
			super(o_scope);
		}

		public MediaList(Scope o_scope, Uri[] i_uris, String[] i_columns, String i_where, String i_order)
		{
			super(o_scope, i_uris, i_columns, i_where, i_order);
		}

		public final Uri	Insert(ContentValues i_cvs, MediaInfo i_info)
		{
			Uri				uri = null;

			if (i_cvs != null && i_info != null && i_info.Error() == false) {
				uri = m_resolver().insert(i_info.media_uri, i_cvs);
				m_update(i_info);
			}
			return uri;
		}

		public final void	Delete(MediaInfo i_info)
		{
			if (i_info != null && i_info.Error() == false) {
				i_info.File().delete();
				// The file is deleted and the thread yields before the rows are removed.
				Thread.yield();
				m_resolver().delete(i_info.media_uri, null, null);
			}
		}

		private final void	m_update(MediaInfo i_info)
		{
			new RegistrarOld(Context(), i_info);
			if (i_info.media_uri != null) {
				// Reads the field directly, which works because Insert has just called
				// m_resolver(). The change is signalled right away, not after the scan completes.
				m_resolver.notifyChange(i_info.media_uri, null);
			}
		}
	}
}
