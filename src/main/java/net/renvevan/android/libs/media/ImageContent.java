/*
 * Builds MediaStore image rows and inserts them through the inherited list, using Register as a
 * fluent builder tied to the enclosing list. A Register wraps the file path, MIME type and target
 * collection in a MediaInfo, and its optional setters fill in the title, display name and tag.
 * Write then derives the date columns from the file's last-modified time and hands the values to
 * Insert, which also starts a media scan. Insert writes nothing and returns null when the URI,
 * MIME type or path is null.
 */
package net.renvevan.android.libs.media;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Scope;

@Deprecated
public class ImageContent extends RegistrarOld.MediaList
{
	public static final Uri	INTERNAL_URI;
	public static final Uri	EXTERNAL_URI;

	static
	{
		INTERNAL_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		EXTERNAL_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	public ImageContent(Scope o_context, String[] i_column, String i_where)
	{
		super(o_context, new Uri[] { INTERNAL_URI, EXTERNAL_URI }, i_column, i_where, null);
	}

	public ImageContent(Scope o_context)
	{
		super(o_context);
	}

	public final static Uri	StorageUri(boolean i_external)
	{
		return (i_external ? EXTERNAL_URI : INTERNAL_URI);
	}

	public final Register		Register(Uri i_uri, String i_mime_type, String i_file_path)
	{
		return new Register(i_uri, i_mime_type, i_file_path);
	}

	public final Register		Register(boolean i_external, String i_mime_type, String i_file_path)
	{
		return new Register(i_external, i_mime_type, i_file_path);
	}

	public final class			Register
	{
		public static final String
							TYPE_JPEG = "image/jpeg";

		private final RegistrarOld.MediaInfo
							m_media;
		private String		m_title;
		private String		m_display_name;
		private String		m_tag;
		private Long		m_date_added;
		private Long		m_date_taken;

		public Register(Uri i_uri, String i_mime_type, String i_file_path)
		{
			m_media = new RegistrarOld.MediaInfo(i_uri, i_mime_type, i_file_path);
		}

		public Register(boolean i_external, String i_mime_type, String i_file_path)
		{
			m_media = new RegistrarOld.MediaInfo(StorageUri(i_external), i_mime_type, i_file_path);
		}

		/**
		 * Sets the title and the display name to the same value.
		 */
		public Register			DiaplayTitle(String i_name)
		{
			m_title = m_display_name = i_name;
			return this;
		}

		public Register			Tag(String i_tag)
		{
			m_tag = i_tag;
			return this;
		}

		public Uri				Write()
		{
			long				tlm;
			Uri					uri;
			ContentValues		cv;
			
			// The file's modification time in milliseconds is the fallback for both date columns
			// and the source of DATE_MODIFIED.
			tlm = m_media.File().lastModified();
			cv = new ContentValues();
			if (m_title != null) {
				cv.put(MediaStore.Images.Media.TITLE, m_title);
			}
			if (m_display_name != null) {
				cv.put(MediaStore.Images.Media.DISPLAY_NAME, m_display_name);
			}
			if (m_tag != null) {
				cv.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, m_tag);
			}
			// DATE_ADDED and DATE_MODIFIED count seconds, DATE_TAKEN milliseconds.
			cv.put(MediaStore.Images.Media.DATE_ADDED, Long.valueOf(m_date_added == null ? tlm / DateTime.LONG_SECOND : m_date_added));
			cv.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(m_date_taken == null ? tlm : m_date_taken));
			cv.put(MediaStore.Images.Media.DATE_MODIFIED, Long.valueOf(tlm / DateTime.LONG_SECOND));
			cv.put(MediaStore.Images.Media.MIME_TYPE, m_media.mime_type);
			// Without a tag the bucket is named after the MIME type.
			if (m_tag == null) {
				cv.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, m_media.mime_type);
			}
			cv.put(MediaStore.Images.Media.DATA, m_media.file_path);
			uri = Insert(cv, m_media);
			return uri;
		}
	}
}
