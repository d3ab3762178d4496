/*
 * Base class for MediaStore registration. The constructor seeds the MIME type and file path
 * columns, and subclasses add more before Register inserts the values at the media URI. After an
 * insert, MediaBase.Notify starts a Notifier that connects to the media scanner, scans the file,
 * then disconnects and signals a content change. Unregister removes the file first and the
 * MediaStore rows second.
 */
package net.renvevan.android.libs.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import net.renvevan.android.libs.ContentModule;
import net.renvevan.android.libs.Task;

public abstract class Registrar extends ContentModule.ContentInterface
{
	private final Context	m_context;
	private final MediaBase	m_media;

	public Registrar(Context i_context, MediaBase i_media)
	{
		super();

		m_context = i_context;
		m_media = i_media;
		if (m_media.mime_type != null) {
			Put(MediaStore.Images.Media.MIME_TYPE, m_media.mime_type);
		}
		if (m_media.file_path != null) {
			Put(MediaStore.Images.Media.DATA, m_media.file_path);
		}
	}

	@Override
	public final Context	Context()
	{
		return m_context;
	}

	/**
	 * Runs entirely through callbacks: it connects in the constructor, calls scanFile once
	 * connected, and disconnects once the scan completes.
	 */
	private static final class	Notifier implements MediaScannerConnection.MediaScannerConnectionClient
	{
		private final Context
							m_context;
		private final Uri	m_uri;
		private final String
							m_file_path;
		private final String
							m_mime_type;
		private MediaScannerConnection
							m_conn;

		private Notifier(Context i_context, MediaBase i_media_base)
		{
			m_context = i_context;
			m_uri = i_media_base.media_uri;
			m_file_path = i_media_base.file_path;
			m_mime_type = i_media_base.mime_type;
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
			// Observers of the stored media URI are notified, not those of the URI the scan
			// reports.
			if (m_uri != null) {
				m_context.getContentResolver().notifyChange(m_uri, null);
			}
			m_conn = null;
		}
	}

	public static class	MediaBase
	{
		public final Uri	media_uri;
		public final String	mime_type;
		public final String	file_path;

		public MediaBase(Uri i_content_base_or_content_uri, String i_mime_type, String i_file_path)
		{
			media_uri = i_content_base_or_content_uri;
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

		public long			FileLastModified()
		{
			// Stays -1 when there is no path or when lastModified throws.
			long			tlm = -1;

			try {
				tlm = File().lastModified();
			}
			catch (Throwable e) {
			}
			return tlm;
		}

		public void			Notify(Context i_context)
		{
			new Notifier(i_context, this);
		}
	}

	public final void		Unregister()
	{
		File				f = m_media.File();

		if (f != null) {
			f.delete();
		}
		// Pauses between deleting the file and deleting the rows.
		Task.Status.Sleep();
		m_context.getContentResolver().delete(m_media.media_uri, null, null);
	}

	/**
	 * Returns the resolver's URI for the inserted row, which is null if the provider rejects the
	 * insert.
	 */
	public final Uri		Register()
	{
		Uri					u = m_context.getContentResolver().insert(m_media.media_uri, m_put);

		m_media.Notify(m_context);
		return u;
	}
}
