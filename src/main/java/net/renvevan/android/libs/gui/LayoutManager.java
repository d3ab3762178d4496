/*
 * Static helpers that inflate layouts, menus and progress bars, convert between dp and pixels, and
 * wrap views in centering layouts, plus a view-lookup wrapper and a progress display. Interface
 * defines typed lookups and chained setters by view id on top of a few abstract primitives, and
 * ContextInterface implements them against one root view by searching it with findViewById.
 * Activity keeps the ContextInterface whose root it last passed to setContentView, so its
 * subclasses reach their views through Views(). ProgressBarSet builds its text and horizontal bar
 * once and regroups them into a vertical LinearLayout on each DisplayProgress call, while
 * SetProgress updates that shared text and bar.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.renvevan.android.libs.Scope;

public abstract class
LayoutManager {
    /**
     * Fetches the system LayoutInflater; any exception from the lookup is swallowed and null is
     * returned instead.
     */
    public static LayoutInflater
    View(Context i_context)
    {
        LayoutInflater r;
        
        r = null;
        try {
            r = (LayoutInflater) (i_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        } catch (Throwable t) { }
        return(r);
    }

    /**
     * Inflates with a null parent, so the result is unattached and the layout params written on
     * the XML root are not applied; the caller adds it wherever it belongs.
     */
    public static View
    View(Context i_context, int i_layout_id)
    {
        return(View(i_context).inflate(i_layout_id, null));
    }

    /**
     * Inflates the menu resource into the given context menu with the activity's MenuInflater,
     * adding its items to those the menu already holds.
     */
    public static void
    Menu(ContextMenu o_applied, android.app.Activity i_activity, int i_menu_id)
    {
        i_activity.getMenuInflater()
            .inflate(i_menu_id, o_applied);
    }
    /**
     * Same as the ContextMenu overload, for a plain Menu.
     */
    public static void
    Menu(Menu o_applied, android.app.Activity i_activity, int i_menu_id)
    {
        i_activity.getMenuInflater()
            .inflate(i_menu_id, o_applied);
    }
    
    /**
     * Returns null rather than throwing when inflation fails or the layout root is not a
     * ClickItem, since the ClassCastException is caught here too.
     */
    public static ClickItem
    ClickItem(Context i_context, int i_layout_id)
    {
        ClickItem r;
        
        r = null;
        try {
            r = (ClickItem)(View(i_context, i_layout_id));
        } catch (Throwable t) { }
        return(r);
    }
    
    /**
     * Same catch-all as ClickItem: null when inflation fails or the root is not a PopupItem.
     */
    public static PopupItem
    PopupItem(Context i_context, int i_layout_id)
    {
        PopupItem r;
        
        r = null;
        try {
            r = (PopupItem)(View(i_context, i_layout_id));
        } catch (Throwable t) { }
        return(r);
    }

    /**
     * Null when inflation fails or the layout root is some other view type.
     */
    public static LinearLayout
    LinearLayout(Context i_context, int i_layout_id)
    {
        LinearLayout r;
        
        r = null;
        try {
            r = (LinearLayout)(View(i_context, i_layout_id));
        } catch (Throwable t) { }
        return(r);
    }
    
    /**
     * Wraps an existing view; a null view gives null instead of an interface with no root.
     */
    public static final ContextInterface
    ContextInterface(Context i_context, View o_view)
    {
        return(o_view == null ?
            null
            : new ContextInterface(i_context, o_view)
            );
    }
    
    /**
     * Inflates through the ContextInterface constructor and drops the wrapper when no root view
     * came back, so callers get null rather than an interface whose lookups all fail.
     */
    public static final ContextInterface
    ContextInterface(Context i_context, int i_layout_id)
    {
        ContextInterface r;
        
        r = new ContextInterface(i_context, i_layout_id);
        if (r.View() == null) {
            r = null;
        }
        return(r);
    }
    
    /**
     * Each call inflates a new bar from the library's round progress layout; the cast assumes that
     * layout's root is a ProgressBar.
     */
    public static ProgressBar
    ProgressBarRound(Context i_context)
    {
        return((ProgressBar)(View(i_context, R.layout.libs_progressbar_round)));
    }
    /**
     * Horizontal counterpart of ProgressBarRound, likewise a new instance on every call.
     */
    public static ProgressBar
    ProgressBarHorizontal(Context i_context)
    {
        return((ProgressBar)(View(i_context, R.layout.libs_progressbar_horizontal)));
    }
    
    /**
     * Scale factor in pixels per dp; 1.0 on a 160 dpi baseline screen.
     */
    public static float
    GetDensity(Context i_context)
    {
        return(i_context.getResources().getDisplayMetrics().density);
    }
    /**
     * Resolves a dimension resource to pixels; getDimension applies the unit given in the
     * resource, so a 10dp resource at density 2.0 yields 20.0.
     */
    public static float
    DPIDtoPX(Context i_context, int i_dp_resource)
    {
        return(i_context.getResources().getDimension(i_dp_resource));
    }
    /**
     * Multiplies by density without rounding: 8 dp at density 1.5 gives 12.0 px, so callers
     * needing whole pixels round for themselves, as m_add_text does.
     */
    public static float
    DPtoPX(Context i_context, float i_dp)
    {
        return(GetDensity(i_context) * i_dp);
    }
    /**
     * Inverse of DPtoPX: 30 px at density 1.5 gives 20.0 dp.
     */
    public static float
    PXtoDP(Context i_context, float i_px)
    {
        return(i_px / GetDensity(i_context));
    }
    
    /**
     * Inflates the library's centering layout, puts the view into its container and returns the
     * outer root. The view must not already have a parent, or addView throws
     * IllegalStateException.
     */
    public static View
    CenteringView(Context i_context, View i_view)
    {
        View r;
        
        r = View(i_context, R.layout.libs_centering);
        ((ViewGroup) (r.findViewById(R.id.libs_centering_container)))
            .addView(i_view);
        return(r);
    }
    /**
     * Same as CenteringView but with the fill variant of the centering layout, which uses the same
     * container id.
     */
    public static View
    CenteringFillView(Context i_context, View i_view)
    {
        View r;
        
        r = View(i_context, R.layout.libs_centering_fill);
        ((ViewGroup) (r.findViewById(R.id.libs_centering_container)))
            .addView(i_view);
        return(r);
    }
    
    
    /**
     * Implements Interface against a single root view; neither constructor stores the context it
     * receives, and Context() takes it from the root instead.
     */
    public static
    class
    ContextInterface
    extends
    Interface
    {
        /**
         * Null when inflation in the int constructor produced nothing; Context() and the lookups
         * tolerate that, but the setters do not.
         */
        private final View m_root_view;
        
        public
        ContextInterface(Context i_context, View o_root_view)
        {
            m_root_view = o_root_view;
        }
        /**
         * Inflates the layout itself; the result may be null, which the
         * LayoutManager.ContextInterface factory checks for.
         */
        public
        ContextInterface(Context i_context, int i_root_view)
        {
            m_root_view = LayoutManager.View(i_context, i_root_view);
        }
        
        /**
         * Null when there is no root view.
         */
        @Override
        public final Context
        Context()
        {
            return(m_root_view == null ?
                null
                : m_root_view.getContext()
                );
        }
        
        /**
         * Builds a child interface rooted at a descendant, so its lookups search only that
         * subtree; null when the id is not found.
         */
        public final ContextInterface
        NewInterface(int i_view_id)
        {
            View v;
            
            v = View(i_view_id);
            return(v == null ?
                null
                : new ContextInterface(Context(), v)
                );
        }
        
        @Override
        public final View
        View()
        {
            return(m_root_view);
        }
        /**
         * Searches the root and its descendants; a missing id, or a null root whose
         * NullPointerException is caught, gives null.
         */
        @Override
        public final View
        View(int i_view_id)
        {
            View r;
            
            r = null;
            try {
                r = m_root_view.findViewById(i_view_id);
            } catch (Throwable t) { }
            return(r);
        }
        
        /**
         * Each setter resolves the id first and throws NullPointerException when it is absent;
         * returning this lets calls be chained.
         */
        @Override
        public final Interface
        SetEnabled(int i_view_id, boolean i_enabled)
        {
            View(i_view_id)
                .setEnabled(i_enabled);
            return(this);
        }
        @Override
        public final Interface
        SetClickable(int i_view_id, boolean i_clickable)
        {
            View(i_view_id)
                .setClickable(i_clickable);
            return(this);
        }
        @Override
        public final Interface
        SetBackground(int i_view_id, int i_drawable_id)
        {
            View(i_view_id)
                .setBackgroundResource(i_drawable_id);
            return(this);
        }
        /**
         * ImageView() casts, so the id must name an ImageView or a subclass, otherwise
         * ClassCastException is thrown.
         */
        @Override
        public final Interface
        SetImage(int i_view_id, int i_drawable_id)
        {
            ImageView(i_view_id)
                .setImageResource(i_drawable_id);
            return(this);
        }
        @Override
        public final Interface
        SetImage(int i_view_id, Bitmap i_drawable)
        {
            ImageView(i_view_id)
                .setImageBitmap(i_drawable);
            return(this);
        }
        @Override
        public final Interface
        SetText(int i_view_id, CharSequence i_text)
        {
            TextView(i_view_id)
                .setText(i_text);
            return(this);
        }
        /**
         * Formats the string resource with the arguments through Context.getString: a resource
         * "%1$d items" with 3 gives "3 items".
         */
        @Override
        public final Interface
        SetText(int i_view_id, int i_string_id, Object... i_format_data)
        {
            TextView(i_view_id)
                .setText(Context().getString(i_string_id, i_format_data));
            return(this);
        }
        /**
         * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
         */
        @Override
        public final Interface
        SetVisivility(int i_view_id, int i_visibility)
        {
            View(i_view_id)
                .setVisibility(i_visibility);
            return(this);
        }
        
        /**
         * Setters here change the views at once, so there is nothing to flush.
         */
        @Override
        public void
        FlushModification()
        { }
    }
    
    /**
     * Base activity that owns the ContextInterface for its content view, set by one of the Views
     * overloads.
     */
    public static
    abstract
    class
    Activity
    extends
    Scope.Activity
    {
        /**
         * Null until Views(View) or Views(int) has run; each such call replaces it.
         */
        private ContextInterface m_interface;
        
        protected final ContextInterface
        Views()
        {
            return(m_interface);
        }
        
        /**
         * Shows the given view as content and keeps its wrapper; o_view must be non-null, because
         * the null interface returned for a null view is dereferenced at once.
         */
        protected final ContextInterface
        Views(View o_view)
        {
            setContentView((m_interface = ContextInterface(Activity.this, o_view))
                .View());
            return(m_interface);
        }
        /**
         * Inflates the layout, shows it as content and keeps the wrapper; inflation must succeed
         * for the same reason as in Views(View).
         */
        protected final ContextInterface
        Views(int i_layout_id)
        {
            setContentView((m_interface = ContextInterface(Activity.this, i_layout_id))
                .View());
            return(m_interface);
        }
        
        
        public final
        class
        Views
        extends
        LayoutManager
        { }
    }
    
    /**
     * Subclasses supply the context, the root, lookup by id and the setters; this class adds typed
     * accessors and shortcuts that attach listeners, all built on those primitives.
     */
    public static
    abstract
    class
    Interface
    {
        /**
         * Delegates to the abstract CharSequence overload with the resolved string, without any
         * formatting.
         */
        public final Interface
        SetText(int i_view_id, int i_string_id)
        {
            return(SetText(i_view_id, Context().getString(i_string_id)));
        }
        
        /**
         * Every typed accessor goes through ViewItem, so a missing id yields null, while a view of
         * another type throws ClassCastException at the cast in that accessor.
         */
        public final Button
        Button(int i_view_id)
        {
            return((Button) (ViewItem(i_view_id)));
        }
        
        public final EditText
        EditText(int i_view_id)
        {
            return((EditText) (ViewItem(i_view_id)));
        }
        
        public final TextView
        TextView(int i_view_id)
        {
            return((TextView) (ViewItem(i_view_id)));
        }
        
        public final CheckBox
        CheckBox(int i_view_id)
        {
            return((CheckBox) (ViewItem(i_view_id)));
        }
        
        public final ImageView
        ImageView(int i_view_id)
        {
            return((ImageView) (ViewItem(i_view_id)));
        }
        
        public final ImageButton
        ImageButton(int i_view_id)
        {
            return((ImageButton) (ViewItem(i_view_id)));
        }
        
        public final LinearLayout
        LinearLayout(int i_view_id)
        {
            return((LinearLayout) (ViewItem(i_view_id)));
        }
        
        public final FrameLayout
        FrameLayout(int i_view_id)
        {
            return((FrameLayout) (ViewItem(i_view_id)));
        }
        
        public final ClickItem
        ClickItem(int i_view_id)
        {
            return((ClickItem) (ViewItem(i_view_id)));
        }
        
        public final SpinItem
        SpinItem(int i_view_id)
        {
            return((SpinItem) (ViewItem(i_view_id)));
        }
        
        public final ListItem
        ListItem(int i_view_id)
        {
            return((ListItem) (ViewItem(i_view_id)));
        }
        
        public final PopupItem
        PopupItem(int i_view_id)
        {
            return((PopupItem) (ViewItem(i_view_id)));
        }
        
        public final SeekbarItem
        SeekbarItem(int i_view_id)
        {
            return((SeekbarItem) (ViewItem(i_view_id)));
        }
        
        public final SurfaceItem
        SurfaceItem(int i_view_id)
        {
            return((SurfaceItem) (ViewItem(i_view_id)));
        }
        
        /**
         * Looks up the button and installs the click listener; the id must exist, since the result
         * is dereferenced.
         */
        public final Button
        Button(View.OnClickListener o_listener, int i_view_id)
        {
            Button b;
            
            b = Button(i_view_id);
            b.setOnClickListener(o_listener);
            return(b);
        }
        
        public final ClickItem
        ClickItem(ClickItem.Listener o_listener, int i_item_id)
        {
            ClickItem c;
            
            c = ClickItem(i_item_id);
            c.SetListener(o_listener);
            return(c);
        }
        
        /**
         * Installs both listeners and the adapter through ListItemListener and returns the list
         * for chaining.
         */
        public final ListItem
        ListItem(ListItem.DataListener o_data, ListItem.LayoutListener o_layout, int i_view_id)
        {
            ListItem l;
            
            l = ListItem(i_view_id);
            return(l.ListItemListener(o_data, o_layout));
        }
        
        public final SeekbarItem
        SeekbarItem(SeekbarItem.Listener o_listener, int i_item_id)
        {
            SeekbarItem s;
            
            s = SeekbarItem(i_item_id);
            return(s.SetListener(o_listener));
        }
        
        public final SurfaceItem
        SurfaceItem(SurfaceItem.Listener o_listener, int i_item_id)
        {
            SurfaceItem s;
            
            s = SurfaceItem(i_item_id);
            s.SetListener(o_listener);
            return(s);
        }
        
        
        public abstract Context
        Context();
        
        public abstract View
        View();
        public abstract View
        View(int i_view_id);
        /**
         * Wraps View(int) and swallows its exceptions; the cast to T is unchecked and erased, so a
         * type mismatch surfaces only where the caller uses the result as a concrete type.
         */
        public final <T> T
        ViewItem(int i_view_id)
        {
            View r;
            
            r = null;
            try {
                r = View(i_view_id);
            } catch (Throwable t) { }
            return((T) r);
        }
        
        public abstract Interface
        SetEnabled(int i_view_id, boolean i_enabled);
        public abstract Interface
        SetClickable(int i_view_id, boolean i_clickable);
        public abstract Interface
        SetBackground(int i_view_id, int i_drawable_id);
        public abstract Interface
        SetImage(int i_view_id, int i_drawable_id);
        public abstract Interface
        SetImage(int i_view_id, Bitmap i_drawable_id);
        public abstract Interface
        SetText(int i_view_id, CharSequence i_text);
        public abstract Interface
        SetText(int i_view_id, int i_string_id, Object... i_format_data);
        public abstract Interface
        SetVisivility(int i_view_id, int i_visibility);
        
        /**
         * Every implementation must provide it; ContextInterface makes it a no-op.
         */
        public abstract void
        FlushModification();
    }
    
    /**
     * Progress display with a "now / max" text laid over a horizontal bar, optionally with a round
     * bar as well; DisplayProgress returns the root view and SetProgress updates the text and bar.
     */
    public static
    class
    ProgressBarSet
    implements
    ProgressReporter
    {
        private final Context m_context;
        
        /**
         * The text and horizontal bar are created once and reused by every DisplayProgress call,
         * so they are moved between containers rather than recreated.
         */
        private final LinearLayout m_root;
        private final TextView m_text;
        private final ProgressBar m_progressbar;
        
        public
        ProgressBarSet(Context i_context)
        {
            m_context = i_context;
            
            m_root = new LinearLayout(m_context);
            m_text = new TextView(m_context);
            m_progressbar = ProgressBarHorizontal(m_context);
        }
        
        public ProgressBar
        ProgressBar()
        {
            return(m_progressbar);
        }
        
        /**
         * The text reads e.g. "3     /     10"; setMax runs only when the maximum differs, then
         * the progress is set, so SetProgress(3, 10) on a bar at max 100 sets max 10 and then
         * progress 3.
         */
        @Override
        public void
        SetProgress(int i_now, int i_max)
        {
            m_text.setText(i_now + "     /     " + i_max);
            if (m_progressbar.getMax() != i_max) {
                m_progressbar.setMax(i_max);
            }
            m_progressbar.setProgress(i_now);
        }
        
        /**
         * Passing false for both bars empties the root, leaving it in place but blank.
         */
        @Override
        public void
        CloseProgress()
        {
            DisplayProgress(false, false, false);
        }
        
        /**
         * Rebuilds the root on each call. With neither flag the root stays empty; otherwise the
         * round bar goes above the horizontal block unless i_revert_position puts the horizontal
         * block first, and both get full width and wrapped height.
         */
        public final View
        DisplayProgress(boolean i_round_progress, boolean i_horizontal_progress, boolean i_revert_position)
        {
            LinearLayout.LayoutParams lp;
            
            m_root.removeAllViews();
            m_root.setOrientation(LinearLayout.VERTICAL);
            
            if ((i_round_progress == false)
                && (i_horizontal_progress == false)
                ) {
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                
                if (i_revert_position) {
                    if (i_horizontal_progress) {
                        m_add_text(lp);
                    }
                    if (i_round_progress) {
                        m_add_round(lp);
                    }
                } else {
                    if (i_round_progress) {
                        m_add_round(lp);
                    }
                    if (i_horizontal_progress) {
                        m_add_text(lp);
                    }
                }
            }
            
            return(m_root);
        }
        
        /**
         * A new round bar is inflated on each call, so none is reused between displays.
         */
        private final void
        m_add_round(LinearLayout.LayoutParams i_lp)
        {
            m_root.addView(CenteringView(m_context, ProgressBarRound(m_context)), i_lp);
        }
        /**
         * Builds the horizontal block: a FrameLayout stacking the centered text over the bar,
         * which is padded 10 dp at each side. The bar is reset to 0 of 100 and the text cleared,
         * so the block starts empty until SetProgress runs.
         */
        private final void
        m_add_text(LinearLayout.LayoutParams i_lp)
        {
            FrameLayout f;
            int m;
            
            f = new FrameLayout(m_context);
            // 10 dp rounded to the nearest pixel: at density 1.5, 15.0 + 0.5 truncates to 15; at
            // density 2.75, 27.5 + 0.5 gives 28.
            m = (int)((DPtoPX(m_context, 10) + 0.5f));
            
            // An earlier call left the bar and the text in its centering containers.
            if (m_progressbar.getParent() != null) ((ViewGroup) m_progressbar.getParent()).removeView(m_progressbar);
            if (m_text.getParent() != null) ((ViewGroup) m_text.getParent()).removeView(m_text);
            m_text.setText("");
            m_progressbar.setMax(100);
            m_progressbar.setProgress(0);
            m_progressbar.setPadding(m, 0, m, 0);
            
            // Added in this order, the text is drawn above the bar inside the frame.
            f.addView(CenteringFillView(m_context, m_progressbar));
            f.addView(CenteringView(m_context, m_text));
            m_root.addView(f, i_lp);
        }
    }
}
