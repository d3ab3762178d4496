/*
 * Serves a fixed string array, given directly or read from a string-array resource, to a ListItem;
 * each row's item and layout data are the string, and its id is its position.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;

public final
class
ListItemDataString
implements
ListItem.DataListener
{
    private final CharSequence[] m_list;

    public
    ListItemDataString(Context i_context, int i_string_array)
    {
        m_list = i_context.getResources().getStringArray(i_string_array);
    }

    public
    ListItemDataString(CharSequence[] i_list)
    {
        m_list = i_list;
    }

    @Override
    public int
    onItemCount()
    {
        return(m_list.length);
    }

    @Override
    public ListItem.Data
    onItemData(int i_pos, int i_view_id_data)
    {
        CharSequence c;

        c = m_list[i_pos];
        return(new ListItem.Data(c, i_pos, c));
    }
}
