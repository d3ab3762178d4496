/*
 * Holds EXIF tag/value pairs as a list of nodes, filled from an ExifInterface or a file path and
 * written back to an ExifInterface or a file. Get and Put scan the list in order and match nodes
 * by tag, so each tag appears at most once and keeps the position where it was first added. Apply
 * passes every entry through EnumExif, sets it as an attribute and then saves, so the map acts as
 * an edit buffer between reading and writing an image.
 */
package net.renvevan.android.libs.media;

import android.media.ExifInterface;

import java.util.LinkedList;
import java.util.List;

public final class ExifMap
{
	public static final String[]	DEFAULT_TAG_LIST =
			{
					ExifInterface.TAG_DATETIME,
					ExifInterface.TAG_GPS_LATITUDE,
					ExifInterface.TAG_GPS_LATITUDE_REF,
					ExifInterface.TAG_GPS_LONGITUDE,
					ExifInterface.TAG_GPS_LONGITUDE_REF,
					ExifInterface.TAG_IMAGE_WIDTH,
					ExifInterface.TAG_MODEL,
					ExifInterface.TAG_ORIENTATION,
			};

	private final List<Node>	m_map = new LinkedList<Node>();

	/**
	 * Tags the interface returns as null are skipped, so the map holds only tags present in the
	 * source.
	 */
	private void				m_copy_tag(String[] i_tag_list, ExifInterface i_exif_interface)
	{
		for (String t : i_tag_list) {
			String			v;

			v = i_exif_interface.getAttribute(t);
			if (v != null) {
				Put(t, v);
			}
		}
	}

	public ExifMap(String[] i_tag_list, ExifInterface i_exif_interface)
	{
		m_copy_tag(i_tag_list, i_exif_interface);
	}

	/**
	 * If the file can't be opened or read, the exception is swallowed and the map stays empty.
	 */
	public ExifMap(String[] i_tag_list, String i_file_path)
	{
		try {
			ExifInterface	ei = new ExifInterface(i_file_path);

			m_copy_tag(i_tag_list, ei);
		}
		catch (Throwable e) {
		}
	}

	public String				Get(String i_tag)
	{
		for (Node n : m_map) {
			if (n.equals(i_tag))
				return n.value;
		}
		return null;
	}

	public ExifMap				Put(String i_tag, String i_value)
	{
		for (Node n : m_map) {
			if (n.equals(i_tag)) {
				n.value = i_value;
				return this;
			}
		}
		m_map.add(new Node(i_tag, i_value));
		return this;
	}

	public void					EnumExif(EnumListener o_listener)
	{
		for (Node n : m_map) {
			o_listener.Enum(n.tag, n.value);
		}
	}

	public ExifInterface		Apply(String i_file_path)
	{
		ExifInterface	ei = null;

		try {
			ei = Apply(new ExifInterface(i_file_path));
		}
		catch (Throwable e) {
		}
		return ei;
	}

	/**
	 * Returns null if setting or saving fails, including for a null interface; otherwise returns
	 * the same interface after saveAttributes has written every entry.
	 */
	public ExifInterface		Apply(ExifInterface o_interface)
	{
		try {
			final ExifInterface	ei = o_interface;

			EnumExif(
				new EnumListener() {
					@Override
					public void Enum(String i_tag, String i_value)
					{
						ei.setAttribute(i_tag, i_value);
					}
				});
			o_interface.saveAttributes();
		}
		catch (Throwable e) {
			o_interface = null;
		}
		return o_interface;
	}

	public interface			EnumListener
	{
		public void				Enum(String i_tag, String i_value);
	}

	private class				Node
	{
		final String			tag;
		String					value;

		Node(String i_tag, String i_value)
		{
			tag = i_tag;
			value = i_value;
		}

		/**
		 * Compares this node's tag with the argument, here a tag string; a null tag throws inside
		 * the try and yields false.
		 */
		@Override
		public boolean			equals(Object i_tag)
		{
			boolean				flag = false;

			try {
				flag = tag.equals(i_tag);
			}
			catch (Throwable e) {
			}
			return flag;
		}
	}
}
