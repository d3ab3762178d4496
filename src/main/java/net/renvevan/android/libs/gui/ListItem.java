/*
 * ListView that pulls its rows on demand from two callbacks: a DataListener supplies the count and
 * per-position Data, and a LayoutListener creates and binds row views and receives scroll events.
 * One inner adapter serves both as the list's adapter and as its scroll listener, reading the
 * listeners stored by ListItemListener; until that call the list has no adapter.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class
ListItem
extends
ListView
{
    /**
     * Created in every constructor and reused, so repeated ListItemListener calls keep the same
     * adapter object.
     */
    private final AdapterListener m_this;
    private DataListener m_data;
    private LayoutListener m_layout;
    
    public
    ListItem(Context o_c)
    {
        super(o_c);
        m_this = new AdapterListener();
        setScrollingCacheEnabled(false);
    }
    
    public
    ListItem(Context o_c, AttributeSet i_as)
    {
        super(o_c, i_as);
        m_this = new AdapterListener();
        setScrollingCacheEnabled(false);
    }
    
    public
    ListItem(Context o_c, AttributeSet i_as, int i_style)
    {
        super(o_c, i_as, i_style);
        m_this = new AdapterListener();
        setScrollingCacheEnabled(false);
    }
    
    
    /**
     * Stores the listeners before installing the adapter, so they are in place when the list first
     * asks for counts or views. Returns this for chaining.
     */
    public final ListItem
    ListItemListener(DataListener o_data, LayoutListener o_layout)
    {
        m_data = o_data;
        m_layout = o_layout;
        
        setAdapter(m_this);
        setOnScrollListener(m_this);
        
        return(this);
    }
    
    /**
     * Call after the data behind DataListener changes, so the list re-reads the count and rebinds
     * visible rows.
     */
    public final ListItem
    ListItemModified()
    {
        m_this.notifyDataSetChanged();
        return(this);
    }
    
    
    public interface
    DataListener
    {
        public int
        onItemCount();
        
        /* called from the UI thread, must respond fast */
        public Data
        onItemData(int i_pos, int i_view_id_data);
    }
    
    public interface
    LayoutListener
    {
        public View
        onItemView(Context o_ct, AbsListView.LayoutParams i_lp);
        
        /* called from the UI thread, must respond fast */
        public void
        onItemView(View o_view, int i_pos, Data i_data);
        
        public void
        onItemScroll(int i_first, int i_visible_count, int i_total);
        
        public void
        onItemScroll(int i_state);
    }
    
    
    private
    final
    class
    AdapterListener
    extends
    BaseAdapter
    implements
    AbsListView.OnScrollListener
    {
        /**
         * A row is enabled only when data exists for it and its disabled flag is false; with no
         * DataListener every row is disabled.
         */
        @Override
        public boolean
        isEnabled(int i_pos)
        {
            Data d;
            
            d = (m_data == null ?
                null
                : m_data.onItemData(i_pos, Data.FLAG_DISABLED)
                );
            
            return(d != null && d.disabled == false);
        }

        /**
         * Zero rows until a DataListener is set.
         */
        @Override
        public int
        getCount()
        {
            return(m_data == null ?
                0
                : m_data.onItemCount()
                );
        }
    
        /**
         * Requests only the item data through FLAG_DATA; a null Data gives a null item.
         */
        @Override
        public Object
        getItem(int i_pos)
        {
            Data r;
    
            r = (m_data == null ?
                null
                : m_data.onItemData(i_pos, Data.FLAG_DATA)
                );
            return(r != null ? r.item_data : null);
        }
    
        @Override
        public long
        getItemId(int i_pos)
        {
            Data r;
    
            r = (m_data == null ?
                null
                : m_data.onItemData(i_pos, Data.FLAG_ID)
                );
            return(r == null ? 0 : r.item_id);
        }
    
        /**
         * Creates a row view only when no recycled one is offered, then binds on every call, so
         * onItemView must overwrite a recycled row's whole content. Requires a LayoutListener.
         */
        @Override
        public View
        getView(int i_pos, View o_view, ViewGroup i_parent)
        {
            if (o_view == null) {
                o_view = m_layout.onItemView(getContext(), new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            }
            m_layout.onItemView(o_view, i_pos, (m_data == null ? null : m_data.onItemData(i_pos, Data.FLAG_LAYOUT_DATA)));
    
            return(o_view);
        }

        @Override
        public void
        onScroll(AbsListView i_lv, int i_first, int i_visible_count, int i_total)
        {
            m_layout.onItemScroll(i_first, i_visible_count, i_total);
        }

        @Override
        public void
        onScrollStateChanged(AbsListView i_lv, int i_state)
        {
            m_layout.onItemScroll(i_state);
        }
    }
    
    
    /**
     * Per-position record returned by DataListener; the flag passed to onItemData says which field
     * the adapter will read, though an implementation may fill them all.
     */
    public static
    final
    class
    Data
    {
        /**
         * Single-bit values 1, 2, 4 and 8, one per adapter query.
         */
        public static int FLAG_ID = (1 << 0);
        public static int FLAG_DATA = (1 << 1);
        public static int FLAG_LAYOUT_DATA = (1 << 2);
        public static int FLAG_DISABLED = (1 << 3);
        
        public final Object item_data;
        public final long item_id;
        public final Object layout_data;
        
        /**
         * Defaults to false, leaving the row enabled unless set.
         */
        public boolean disabled;
        
        public
        Data(Object i_item_data, long i_item_id, Object i_layout_data)
        {
            item_data = i_item_data;
            item_id = i_item_id;
            layout_data = i_layout_data;
        }
    }
}
