/*
 * Renders each list row as a RadioButton inside a FrameLayout and keeps at most one row selected,
 * reporting new selections through onItemChecked. m_pos holds the selected position and m_prev the
 * buttons shown checked; confirming a choice unchecks those, records the new button and updates
 * m_pos. With a ConfirmListener the tap is undone first and reapplied only when the listener
 * answers OK.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class
ListItemLayoutRadio
implements
ListItem.LayoutListener,
CompoundButton.OnCheckedChangeListener
{
    public interface
    ConfirmListener
    {
        public interface
        Confirm
        {
            public void
            ConfirmOK(boolean i_ok);
        }
        
        public void
        Confirm(Confirm o_confirm, int i_view_id, int i_pos);
    }
    
    
    public abstract void
    onItemChecked(int i_pos);

    
    /**
     * Buttons created checked for the selected row; rows are rebuilt on each bind, so it can
     * gather several buttons for one position before the next selection clears it.
     */
    private final Set<CompoundButton> m_prev;
    private final ConfirmListener m_confirm;
    /**
     * Selected position; the -1 set by the no-argument constructor matches no row, so nothing
     * starts checked.
     */
    private int m_pos;
    
    public
    ListItemLayoutRadio()
    {
        this(-1);
    }
    
    public
    ListItemLayoutRadio(int i_selected)
    {
        m_prev = new HashSet<CompoundButton>();
        m_pos = i_selected;
        m_confirm = null;
    }
    
    public
    ListItemLayoutRadio(ConfirmListener o_confirm, int i_selected)
    {
        m_prev = new HashSet<CompoundButton>();
        m_pos = i_selected;
        m_confirm = o_confirm;
    }
    
    @Override
    public final void
    onCheckedChanged(CompoundButton o_view, boolean i_checked)
    {
        // Unchecks are ignored, including those caused by m_prev_clear and by the revert below.
        if (i_checked) {
            if (m_confirm == null) {
                m_confirm(o_view);
            } else {
                // Undo the tap until confirmed; Confirm receives the button id, which equals its
                // row position, and the previously selected position.
                o_view.setChecked(false);
                m_confirm.Confirm(new ConfirmListener.Confirm() {
                    @Override
                    public void
                    ConfirmOK(boolean i_ok)
                    {
                        if (i_ok)
                        {
                            // The listener is detached while re-checking so this callback does not
                            // run again and ask for confirmation a second time.
                            o_view.setOnCheckedChangeListener(null);
                            o_view.setChecked(true);
                            o_view.setOnCheckedChangeListener(ListItemLayoutRadio.this);
                            m_confirm(o_view);
                        }
                    }
                }, o_view.getId(), m_pos);
            }
        }
    }

    @Override
    public final View
    onItemView(Context o_ct, AbsListView.LayoutParams i_lp)
    {
        FrameLayout v;
        
        v = new FrameLayout(o_ct);
        v.setLayoutParams(i_lp);
        return(v);
    }

    @Override
    public final void
    onItemView(View o_view, int i_pos, ListItem.Data i_data)
    {
        FrameLayout f;
        RadioButton r;

        // Ids are set to the position so the check callback can recover the row.
        o_view.setId(i_pos);
        f = ((FrameLayout) (o_view));
        f.removeAllViews();
        
        r = new RadioButton(o_view.getContext());
        r.setId(i_pos);
        r.setText((CharSequence) (i_data.layout_data));
        r.setFocusable(false);
        // Checked before the listener is attached, so restoring the selection does not call
        // onItemChecked.
        if (m_pos == i_pos) {
            m_prev_add(r).setChecked(true);
        }
        r.setOnCheckedChangeListener(this);
        f.addView(r);
    }

    @Override
    public final void
    onItemScroll(int i_first, int i_visible_count, int i_total)
    { }

    @Override
    public final void
    onItemScroll(int i_state)
    { }
    
    
    private final CompoundButton
    m_prev_add(CompoundButton o_b)
    {
        m_prev.add(o_b);
        return(o_b);
    }
    
    private final void
    m_prev_clear(CompoundButton o_b)
    {
        Iterator<CompoundButton> i;
        
        i = m_prev.iterator();
        
        while (i.hasNext()) {
            i.next().setChecked(false);
        }
        m_prev.clear();
        m_prev.add(o_b);
    }
    
    /**
     * Example: with m_pos 2, checking row 5 unchecks row 2's buttons, leaves only row 5's button
     * in m_prev, sets m_pos to 5 and calls onItemChecked(5).
     */
    private void
    m_confirm(CompoundButton o_view)
    {
        m_prev_clear(o_view);
        onItemChecked((m_pos = o_view.getId()));
    }
}
