package net.renvevan.android.libs.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * This is a TabHost that builds its own tab widget and content frame, so it needs no child layout
 * in XML.
 */
public class TabItem extends TabHost {

  /** コンテントを提供するファクトリ */
  private final static class TabContent implements TabContentFactory {

    /** スクロールの有無 */
    private final boolean m_autoscroll;
    /** コンテントの内容 */
    private final View m_content;

    /** コンストラクタ
     * @param o_content コンテントの内容
     * @param i_autoscroll スクロールの有無
     */
    public TabContent(View o_content, boolean i_autoscroll) {
      m_autoscroll = i_autoscroll;
      m_content = o_content;
    }

    /** コンテントの内容を提供します。
     * @param i_s   未使用
     * @return View コンテントの内容
     */
    public View createTabContent(String i_s) {
      // The tag argument is unused. Whether to wrap in a ScrollView is fixed at construction.
      if (!m_autoscroll) {
        return m_content;
      } else {
        ScrollView view = new ScrollView(m_content.getContext());
        // The content fills the width and wraps its height, so a tall tab scrolls vertically.
        view.addView(m_content, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
      }
    }

  }

  /**
   * The ids must be the platform ones. TabHost.setup() finds its children by android.R.id.tabs and
   * android.R.id.tabcontent, and fails without them. Call this once, before any AddTab().
   */
  public final TabItem Setup() {
    TabWidget w = new TabWidget(getContext());
    FrameLayout l = new FrameLayout(getContext());
    setId(android.R.id.tabhost);
    w.setId(android.R.id.tabs);
    l.setId(android.R.id.tabcontent);
    LinearLayout t = new LinearLayout(getContext());
    // One LayoutParams object serves the widget, the frame and the container.
    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    t.addView(w, p);
    t.addView(l, p);
    t.setOrientation(LinearLayout.VERTICAL);
    addView(t, p);
    setup();
    return this;
  }
  
	/**
	 * タブを追加します。 (アイコンを使用しない)
	 * 
	 * @param o_content
	 *            タブ毎のコンテント
	 * @param i_autoscroll
	 *            スクロールの有無
	 * @param i_tag
	 *            タブの一意な識別名
	 * @param i_label
	 *            表示名
	 * @return {@link TabItem}
	 */
  public final TabItem AddTab(View o_content, boolean i_autoscroll, CharSequence i_tag, CharSequence i_label) {
    return AddTab(o_content, i_autoscroll, i_tag, i_label, 0);
  }

  /** タブを追加します。 (アイコンのリソースIDが 0 の場合はアイコンを使用しない)
   * @param o_content タブ毎のコンテント
   * @param i_autoscroll スクロールの有無
   * @param i_tag タブの一意な識別名
   * @param i_label 表示名
   * @param i_icon アイコン
   * @return {@link TabItem}
   */
  public final TabItem AddTab(View o_content, boolean i_autoscroll, CharSequence i_tag, CharSequence i_label, int i_icon) {
    // A resource id of 0 means no icon. Any other id is loaded as a Drawable.
    return i_icon == 0 ? AddTab(o_content, i_autoscroll, i_tag, i_label, null, null) : 
      AddTab(o_content, i_autoscroll, i_tag, i_label, getContext().getResources().getDrawable(i_icon), null); 
  }

  /** タブを追加します。
   * @param o_content タブ毎のコンテント
   * @param i_autoscroll スクロールの有無
   * @param i_tag タブの一意な識別名
   * @param i_label 表示名
   * @param i_icon アイコン
   * @param i_tab タブ
   * @return {@link TabItem}
   */
  public final TabItem AddTab(View o_content, boolean i_autoscroll, CharSequence i_tag, CharSequence i_label, Drawable i_icon, View i_tab) {
    // A null tag throws NullPointerException here.
    TabSpec s = newTabSpec(i_tag.toString());
    // The custom indicator view takes precedence, and the label is unused when it is given.
    // Otherwise an icon gives label plus icon, else the label alone.
    if (i_tab != null) {
      s.setIndicator(i_tab);
    } else if (i_icon != null) {
      s.setIndicator(i_label, i_icon);
    } else {
      s.setIndicator(i_label);
    }
    s.setContent(new TabContent(o_content, i_autoscroll));
    addTab(s);
    return this;
	}

  @Override
  public void onFinishInflate() {
    // The tab structure is built before super.onFinishInflate() runs.
    Setup();
  	super.onFinishInflate();
  }
	
  /** タブを追加します。 (アイコンを使用しない)
   * @param o_host {@link TabHost}
   * @param o_content タブ毎のコンテント
   * @param i_autoscroll スクロールの有無
   * @param i_tag タブの一意な識別名
   * @param i_label 表示名
   * @return {@link TabHost}
   */
  public static final TabHost AddTab(
      TabHost o_host, View o_content, boolean i_autoscroll, CharSequence i_tag, CharSequence i_label) {
    return AddTab(o_host, o_content, i_autoscroll, i_tag, i_label, 0);
  }

  /** タブを追加します。 (アイコンのリソースIDが 0 の場合はアイコンを使用しない)
   * @param o_host {@link TabHost}
   * @param o_content タブ毎のコンテント
   * @param i_autoscroll スクロールの有無
   * @param i_tag タブの一意な識別名
   * @param i_label 表示名
   * @param i_icon アイコン
   * @return {@link TabHost}
   */
  public static final TabHost AddTab(
      TabHost o_host, View o_content, boolean i_autoscroll, CharSequence i_tag, CharSequence i_label, int i_icon) {
    return i_icon == 0 ? AddTab(o_host, o_content, i_autoscroll, i_tag, i_label, null, null) : 
      AddTab(o_host, o_content, i_autoscroll, i_tag, i_label, o_host.getContext().getResources().getDrawable(i_icon), null); 
  }

  /** タブを追加します。
   * @param o_host {@link TabHost}
   * @param o_content タブ毎のコンテント
   * @param i_autoscroll スクロールの有無
   * @param i_tag タブの一意な識別名
   * @param i_label 表示名
   * @param i_icon アイコン
   * @param i_tab タブ
   * @return {@link TabHost}
   */
	public static final TabHost AddTab(
	    TabHost o_host, View o_content, boolean i_autoscroll, CharSequence i_tag, CharSequence i_label, Drawable i_icon, View i_tab) {
    // o_host must already have had setup() called, for example through Setup().
    TabSpec s = o_host.newTabSpec(i_tag.toString());
    if (i_tab != null) {
      s.setIndicator(i_tab);
    } else if (i_icon != null) {
      s.setIndicator(i_label, i_icon);
    } else {
      s.setIndicator(i_label);
    }
		s.setContent(new TabContent(o_content, i_autoscroll));
		o_host.addTab(s);
		return o_host;
	}

  public TabItem(Context o_c) {
    super(o_c);
  }

  public TabItem(Context o_c, AttributeSet i_as) {
    super(o_c, i_as);
  }

}
