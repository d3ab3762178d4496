/*
 * Helpers for home-screen widgets. An activity base reads the widget ID from its start action and
 * sets the configuration result. Static helpers read single or multiple widget IDs from extras.
 * Modifier applies one set of changes to several RemoteViews: it groups its Bind entries by layout
 * and provider class, keeps one RemoteViews per group, records every setter call in all of them,
 * and FlushModification pushes them to the widgets.
 */
package net.renvevan.android.libs.gui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.renvevan.android.libs.EventMap;
import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Variant;

/**
 * Widget支援クラス
 */
public abstract class WidgetManager extends ViewsActivity {

  public static abstract class Provider extends EventMap {
    public static final String ACTION_APPWIDGET_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
    public static final String ACTION_APPWIDGET_DELETED = AppWidgetManager.ACTION_APPWIDGET_DELETED;
    public static final String ACTION_APPWIDGET_ENABLED = AppWidgetManager.ACTION_APPWIDGET_ENABLED;
    public static final String ACTION_APPWIDGET_DISABLED = AppWidgetManager.ACTION_APPWIDGET_DISABLED;
    public Provider(Class<?> i_service) {
      super(i_service,
          new Mapping(ACTION_APPWIDGET_UPDATE),
          new Mapping(ACTION_APPWIDGET_DELETED),
          new Mapping(ACTION_APPWIDGET_ENABLED),
          new Mapping(ACTION_APPWIDGET_DISABLED));
    }
  }

  public final static AppWidgetManager Manager(Context i_context) {
    return AppWidgetManager.getInstance(i_context);
  }

  /**
   * Returns the IDs of every widget instance this app has placed for the given provider class.
   */
  public final static int[] GetWidgetIDs(Context i_context, Class<?> i_provider) {
    return Manager(i_context).getAppWidgetIds(new ComponentName(i_context, i_provider));
  }

  /** 選択されたWidgetIDを取得します。
   * @return int WidgetID */
  public final Integer GetWidgetID() {
    // The result is set to canceled first, so if the activity finishes without calling SetWidgetID
    // the host sees a canceled setup. Null is returned when there is no start action or it carries
    // no non-zero ID.
    setResult(RESULT_CANCELED, null);
    StartAction sa = StartAction();
    return sa != null ? GetWidgetID(sa.ThisInterface()) : null;
  }

  /** WidgetIDを設定します。
   * @param i_widget_id WidgetID */
  public final Variant.Interface SetWidgetID(int i_widget_id) {
    // Puts the ID into a new StartAction and makes its intent the RESULT_OK result.
    StartAction sa = new StartAction(this);
    SetWidgetID(i_widget_id, sa.PutInterface());
    setResult(RESULT_OK, sa.Intent());
    return sa.ThisInterface();
  }

  /** WidgetIDを設定します。
   * @param i_widget_id WidgetID
   * @param o_put {@link Variant.PutInterface} */
  public static final void SetWidgetID(int i_widget_id, Variant.PutInterface o_put) {
    // A null target is skipped without any error.
    if (o_put != null) {
      o_put.Put(AppWidgetManager.EXTRA_APPWIDGET_ID, i_widget_id).PutFinish();
    }
  }

  public static final Integer GetWidgetID(Variant.Interface i_get) {
    Integer wid = null;
    if (i_get != null) {
      // 0 is the default for a missing key, so an absent extra and an ID of 0 both give null. For
      // example, extras without the key lead to Get returning 0, which gives null.
      int id = i_get.Get(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
      if (id != 0) {
        wid = id;
      }
    }
    return wid;
  }

  public static final Variant.Array.Interface GetWidgetIDs(Variant.Interface i_get) {
    return i_get == null ? null : i_get.Array(AppWidgetManager.EXTRA_APPWIDGET_IDS);
  }

  /**
   * ModifierによるWidgetの設定変更、Widget表示のUpdateを容易にするクラスです。
   */
  public static class Modifier
  extends LayoutManager.Interface {

    /**
     * Pairs a layout resource with either a provider class or a widget ID. The class constructor
     * sets widget_id to 0, meaning no ID, and the ID constructor leaves provider null.
     */
    public static final class Bind {
      public final Class<?> provider;
      public final int widget_id;
      public final int layout;
      public Bind(Class<?> i_class, int i_layout) {
        provider = i_class;
        widget_id = 0;
        layout = i_layout;
      }
      public Bind(int i_widget_id, int i_layout) {
        provider = null;
        widget_id = i_widget_id;
        layout = i_layout;
      }
    }

    /**
     * A grouping key ordered by layout and then by provider. The three-argument constructor turns
     * the collected ID set into an array and creates the RemoteViews for the group.
     */
    private final class BindKey
    implements Comparable<BindKey> {
      final int layout;
      final Class<?> provider;
      final int[] widget_ids;
      final RemoteViews views;
      BindKey(int i_layout, Class<?> i_provider) {
        layout = i_layout;
        provider = i_provider;
        widget_ids = null;
        views = null;
      }
      BindKey(String i_package_name, Set<Integer> i_widget_ids, BindKey i_source) {
        layout = i_source.layout;
        provider = i_source.provider;
        // A null or empty set leaves widget_ids null, so Update sends only through the provider
        // component.
        if (i_widget_ids != null && !i_widget_ids.isEmpty()) {
          this.widget_ids = new int[i_widget_ids.size()];
          int i = 0;
          for (int wid : i_widget_ids) {
            this.widget_ids[i ++] = wid;
          }
        } else {
          this.widget_ids = null;
        }
        views = new RemoteViews(i_package_name, layout);
      }
      /**
       * Both paths can run for one key. The component update covers every instance of the
       * provider, and after it the explicit IDs are updated.
       */
      void Update(AppWidgetManager o_awm) {
        if (provider != null) {
          o_awm.updateAppWidget(new ComponentName(Context(), provider), views);
        }
        if (widget_ids != null && widget_ids.length > 0) {
          o_awm.updateAppWidget(widget_ids, views);
        }
      }
      @Override
      public int compareTo(BindKey i_right) {
        // Orders by layout first. For equal layouts, two set providers compare by class name, two
        // null providers are equal, and a null provider sorts before a set one. For example,
        // layouts 5 and 7 keep the initial -1.
        int i = -1;
        if (this.layout >= i_right.layout) {
          if (this.layout > i_right.layout) {
            i = 1;
          } else if (this.provider != null && i_right.provider != null) {
            i = this.provider.toString().compareTo(i_right.provider.toString());
          } else if (this.provider == null && i_right.provider == null) {
            i = 0;
          } else if (this.provider != null) {
            i = i_right.provider == null ? 1 : 0;
          }
        }
        return i;
      }
    }

    /**
     * Held weakly, so Context() can return null once the context has been collected.
     */
    private final WeakReference<Context> m_context;
    /**
     * One entry for each distinct layout and provider pair, in TreeMap order. RemoteViews(int)
     * indexes into this array.
     */
    private final BindKey[] m_keys;

    public final RemoteViews RemoteViews(int i_index) {
      return m_keys[i_index].views;
    }

    public static Variant.Array.Interface OnUpdateIDs(StartAction i_sa) {
      return GetWidgetIDs(i_sa.ThisInterface());
    }

    /** {@link StartAction} の内容から WidgetID を抽出します。 */
    public static Integer OnDeletedID(StartAction i_sa) {
      return GetWidgetID(i_sa.ThisInterface());
    }

    /**
     * Modifierを生成します。
     * 
     * @param o_c
     *          Context
     * @param i_provider
     *          broadcast class （request update）
     * @param i_layout
     *          レイアウト
     */
    public Modifier(Context o_c, Class<?> i_provider, int i_layout) {
      this(o_c, o_c.getPackageName(), new Bind[] { new Bind(i_provider, i_layout) });
    }

    /**
     * Modifierを生成します。
     * 
     * @param o_c
     *          Context
     * @param i_widget_id
     *          Widget ID
     * @param i_layout
     *          レイアウト
     */
    public Modifier(Context o_c, int i_widget_id, int i_layout) {
      this(o_c, o_c.getPackageName(), new Bind[] { new Bind(i_widget_id, i_layout) });
    }

    /**
     * Widget ID 毎の {@link Bind} を生成します。
     * 
     * @param i_widget_ids
     *          Widget IDs（AppWidgetManager#getAppWidgetIds）
     * @param i_layout
     *          レイアウト
     */
    private static final Bind[] m_binds(int[] i_widget_ids, int i_layout) {
      // Every Bind here has a null provider and the same layout, so the main constructor merges
      // them all into one key that holds all of the IDs.
      Bind[] b = new Bind[i_widget_ids.length];
      for (int i = 0; i != i_widget_ids.length; ++ i) {
        b[i] = new Bind(i_widget_ids[i], i_layout);
      }
      return b;
    }

    public Modifier(Context o_c, int[] i_widget_ids, int i_layout) {
      this(o_c, m_binds(i_widget_ids, i_layout));
    }

    public Modifier(Context o_c, Bind[] i_bind) {
      this(o_c, o_c.getPackageName(), i_bind);
    }

    public Modifier(Context o_c, String i_package_name, Bind[] i_bind) {
      m_context = new WeakReference<Context>(o_c);
      // Binds with equal keys under compareTo share one ID set. For example, Bind(10, L), Bind(11,
      // L) and Bind(P, L) give the key (L, null) with {10, 11} and the key (L, P) with an empty
      // set.
      TreeMap<BindKey, Set<Integer>> tm = new TreeMap<BindKey, Set<Integer>>();
      for (Bind b : i_bind) {
        BindKey bk = new BindKey(b.layout, b.provider);
        Set<Integer> s = tm.get(bk);
        if (s != null) {
          // A widget_id of 0 marks a provider-only Bind, so no ID is added for it.
          if (b.widget_id != 0) s.add(b.widget_id);
        } else {
          Set<Integer> s1 = new TreeSet<Integer>(); 
          if (b.widget_id != 0) s1.add(b.widget_id);
          tm.put(bk, s1);
        }
      }
      int n = tm.size();
      m_keys = new BindKey[n];
      int i = 0;
      // Replaces each lookup key with a full BindKey that owns the ID array and a new RemoteViews.
      for (BindKey bk : tm.keySet()) {
        m_keys[i] = new BindKey(i_package_name, tm.get(bk), bk);
        i ++;
      }
    }

    @Override
    public final Context Context() {
      return m_context.get();
    }

    @Override
    public final View View() {
      // There is no inflated view, because the content exists only in the RemoteViews, so both
      // View lookups return null.
      return null;
    }

    @Override
    public final View View(int i_view_id) {
      return null;
    }

    @Override
    public final LayoutManager.Interface SetEnabled(int i_vid, boolean i_enabled) {
      for (BindKey bk : m_keys) {
        // Each setter only records the change in every group's RemoteViews. Nothing reaches the
        // widgets until FlushModification.
        bk.views.setBoolean(i_vid, "setEnabled", i_enabled);
      }
      return this;
    }

    @Override
    public final LayoutManager.Interface SetClickable(int i_vid, boolean i_clickable) {
      for (BindKey bk : m_keys) {
        bk.views.setBoolean(i_vid, "setClickable", i_clickable);
      }
      return this;
    }

    @Override
    public final LayoutManager.Interface SetText(int i_vid, CharSequence i_txt) {
      for (BindKey bk : m_keys) {
        bk.views.setTextViewText(i_vid, i_txt);
      }
      return this;
    }

    /**
     * テキストを設定します。
     * 
     * @param i_vid
     *          対象Viewの識別ID
     * @param i_tid
     *          文字列リソースの識別ID
     * @param i_args
     *          optional.
     * @return {@link LayoutManager.Interface}
     */
    @Override
    public final LayoutManager.Interface SetText(int i_vid, int i_tid, Object... i_args) {
      for (BindKey bk : m_keys) {
        // The text is formatted through the context for each group, so a collected context stops
        // this call.
        bk.views.setTextViewText(i_vid, Context().getString(i_tid, i_args));
      }
      return this;
    }

    @Override
    public final LayoutManager.Interface SetImage(int i_vid, int i_resource_id) {
      for (BindKey bk : m_keys) {
        bk.views.setImageViewResource(i_vid, i_resource_id);
      }
      return this;
    }

    @Override
    public final LayoutManager.Interface SetImage(int i_vid, Bitmap i_bitmap) {
      for (BindKey bk : m_keys) {
        bk.views.setImageViewBitmap(i_vid, i_bitmap);
      }
      return this;
    }

    @Override
    public final LayoutManager.Interface SetBackground(int i_vid, int i_resource) {
      for (BindKey bk : m_keys) {
        // The background is set by the view method named here, in the same way that setEnabled and
        // setClickable are set above.
        bk.views.setInt(i_vid, "setBackgroundResource", i_resource);
      }
      return this;
    }

    public final Modifier SetClick(int i_vid, PendingIntent i_pit) {
      for (BindKey bk : m_keys) {
        bk.views.setOnClickPendingIntent(i_vid, i_pit);
      }
      return this;
    }

    @Override
    public final LayoutManager.Interface SetVisivility(int i_vid, int i_visibility) {
      for (BindKey bk : m_keys) {
        bk.views.setViewVisibility(i_vid, i_visibility);
      }
      return this;
    }

    public void UpdateWidget() {
      FlushModification();
    }

    @Override
    public void FlushModification() {
      // Sends every group's RemoteViews through the widget manager of the current context.
      AppWidgetManager wm = AppWidgetManager.getInstance(Context());
      for (BindKey bk : m_keys) {
        bk.Update(wm);
      }
    }

  }

}
