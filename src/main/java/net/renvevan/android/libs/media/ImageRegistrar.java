/*
 * Registers image files with MediaStore. Media describes one file and its optional metadata, and
 * its Register and Unregister methods build a throwaway LocalRegistrar that turns those fields
 * into column values. Register inserts the values at the content URI and then starts a scan, so
 * the title, tag and dates must be set on Media before Register is called.
 */
package net.renvevan.android.libs.media;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Variant;

public abstract class ImageRegistrar extends Registrar
{
	public ImageRegistrar(Context i_context, Media i_media)
	{
		super(i_context, i_media);
	}

	public static final class	Media extends MediaBase
	{
		public String		title;
		public String		display_name;
		public String		tag;
		public Long			date_added;
		public Long			date_taken;

		public static Uri	ContentUri(boolean i_external_storage)
		{
			return i_external_storage
					? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}

		public Media(String i_file_path, boolean i_external_storage, Type i_image_type)
		{
			// The MIME type comes from the enum constant's name, e.g. Type.png gives "image/png".
			super(ContentUri(i_external_storage), "image/" + i_image_type, i_file_path);
		}

		public Media(String i_file_path, Uri i_stored_uri)
		{
			// This constructor sets no MIME type, so no MIME_TYPE column is put and Error()
			// reports true.
			super(i_stored_uri, null, i_file_path);
		}

		public Uri			Register(Context i_context)
		{
			Uri				u;

			u = new LocalRegistrar(i_context).Register();
			// Registrar.Register has already started one scan with a change notice, and this call
			// requests another for the same file.
			Notify(i_context);
			return u;
		}

		public void			Unregister(Context i_context)
		{
			new LocalRegistrar(i_context).Unregister();
		}

		private final class	LocalRegistrar extends ImageRegistrar
		{
			public LocalRegistrar(Context i_context)
			{
				super(i_context, Media.this);

				long				tlm;

				// Without a path this is -1 (see FileLastModified), and that value then flows into
				// the date columns.
				tlm = Media.this.FileLastModified();
				if (Media.this.title != null) {
					Put(MediaStore.Images.Media.TITLE, Media.this.title);
				}
				if (Media.this.display_name != null) {
					Put(MediaStore.Images.Media.DISPLAY_NAME, Media.this.display_name);
				}
				if (Media.this.tag != null) {
					Put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, Media.this.tag);
				}
				// DATE_ADDED and DATE_MODIFIED count seconds, DATE_TAKEN milliseconds.
				Put(MediaStore.Images.Media.DATE_ADDED, Media.this.date_added == null ? tlm / DateTime.LONG_SECOND : Media.this.date_added);
				Put(MediaStore.Images.Media.DATE_TAKEN, Media.this.date_taken == null ? tlm : Media.this.date_taken);
				Put(MediaStore.Images.Media.DATE_MODIFIED, tlm / DateTime.LONG_SECOND);
			}

			@Override
			public long			PutFinish()
			{
				return 0;
			}

			@Override
			public Variant.Interface	Finish()
			{
				return null;
			}
		}

		public enum Type
		{
			jpeg, png
		};
	}
}
