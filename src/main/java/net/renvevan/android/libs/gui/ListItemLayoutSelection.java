/*
 * Shows each list row as a clickable TextView whose text is the row's layout data, and reports
 * clicks through onItemSelected with the row position.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

public abstract
class
ListItemLayoutSelection
implements
ListItem.LayoutListener,
View.OnClickListener
{
    public abstract void
    onItemSelected(int i_pos);

    @Override
    public final void
    onClick(View o_view)
    {
        onItemSelected(o_view.getId());
    }

    @Override
    public final View
    onItemView(Context o_ct, AbsListView.LayoutParams i_lp)
    {
        TextView v;

        v = new TextView(o_ct);
        v.setClickable(true);
        v.setOnClickListener(this);
        v.setLayoutParams(i_lp);
        return(v);
    }

    /**
     * The id is reset to the position on every bind, so a recycled TextView reports the row it now
     * shows.
     */
    @Override
    public final void
    onItemView(View o_view, int i_pos, ListItem.Data i_data)
    {
        ((TextView) (o_view))
            .setId(i_pos);
        ((TextView) (o_view))
            .setText((CharSequence) (i_data.layout_data));
    }

    @Override
    public final void
    onItemScroll(int i_first, int i_visible_count, int i_total)
    { }

    @Override
    public final void
    onItemScroll(int i_state)
    { }
}
