/*
 * Wraps the first child view inflated from layout XML between an up and a down image button,
 * stacked vertically, and reports clicks on any of the three as UP, DOWN or SPIN to a single
 * listener. onFinishInflate builds this structure and creates the buttons, so every setter that
 * touches a button or the wrapped view only works after inflation has finished. Until then those
 * fields are null. The setters return this, so calls can be chained.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.renvevan.android.libs.geometry.Size2;

/** スピン機能を持つコンポーネント。Viewをラップして、上下のボタンを表示する。 */
public final class SpinItem extends LinearLayout implements View.OnClickListener {

  /** スピンイベントの種類 */
  public static enum EventType {
    /** 上ボタンが押された */
    UP,
    /** 下ボタンが押された */
    DOWN,
    /** 中央ボタンが押された */
    SPIN
  }

  /** スピンのイベントを受け取るリスナ */
  public interface Listener {
    /** スピンのイベント
     * @param o_item SpinItem
     * @param i_event_type EventType
     */
    void onItemSpin(SpinItem o_item, EventType i_event_type);
  }

  /** スピンのボタン */
  private ImageButton m_button_up, m_button_dw;
  /** スピンの画像コンポーネント */
  private View m_spin;
  /** イベントリスナ */
  private Listener m_listener;

  public SpinItem(Context o_context) {
    super(o_context);
  }

  public SpinItem(Context o_context, AttributeSet i_attr) {
    super(o_context, i_attr);
  }

  public View GetSpin() {
    return m_spin;
  }

  public SpinItem SetSpinClickable(boolean i_clickable) {
    // Passing null removes the click listener as well as clickability, so clicks on the wrapped
    // view no longer reach onClick and no SPIN event is sent.
    m_spin.setOnClickListener(i_clickable ? this : null);
    m_spin.setClickable(i_clickable);
    return this;
  }

  public SpinItem EnableSpinButtons(boolean i_enabled) {
    m_button_up.setEnabled(i_enabled);
    m_button_dw.setEnabled(i_enabled);
    return this;
  }

  public SpinItem ShowSpinButtons(boolean i_show) {
    // INVISIBLE rather than GONE keeps the buttons' space in the layout, so hiding them does not
    // move the wrapped view.
    int v = i_show ? View.VISIBLE : View.INVISIBLE;
    m_button_up.setVisibility(v);
    m_button_dw.setVisibility(v);
    return this;
  }

  public SpinItem SetListener(Listener o_listener) {
    m_listener = o_listener;
    return this;
  }

  public SpinItem SetSpinButtonImage(int i_up, int i_down) {
    m_button_up.setImageResource(i_up);
    m_button_dw.setImageResource(i_down);
    return this;
  }

  public SpinItem SetLayoutParams(Size2 i_up_and_down, Size2 i_spin) {
    // Both buttons share this one LayoutParams object, so they always get the same size.
    LayoutParams bt = new LayoutParams(i_up_and_down.width, i_up_and_down.height);
    LayoutParams sp = new LayoutParams(i_spin.width, i_spin.height);
    return SetLayoutParams(bt, sp);
  }

  public SpinItem SetLayoutParams(LayoutParams i_up_and_down, LayoutParams i_spin) {
    m_button_up.setLayoutParams(i_up_and_down);
    m_button_dw.setLayoutParams(i_up_and_down);
    m_spin.setLayoutParams(i_spin);
    return this;
  }

  @Override
  public void onFinishInflate() {
    // The first child must be read before removeAllViews detaches it. Only that child is kept, and
    // any other children inflated from XML are dropped.
    m_spin = getChildAt(0);
    removeAllViews();
    m_button_up = new ImageButton(getContext());
    m_button_dw = new ImageButton(getContext());
    m_button_up.setScaleType(ImageView.ScaleType.FIT_XY);
    m_button_dw.setScaleType(ImageView.ScaleType.FIT_XY);
    m_button_up.setBackgroundColor(Color.TRANSPARENT);
    m_button_dw.setBackgroundColor(Color.TRANSPARENT);
    m_button_up.setPadding(0, 0, 0, 0);
    m_button_dw.setPadding(0, 0, 0, 0);
    m_button_up.setOnClickListener(this);
    m_button_dw.setOnClickListener(this);
    // The result is a vertical column: the up button on top, the wrapped view in the middle and
    // the down button at the bottom.
    setOrientation(LinearLayout.VERTICAL);
    addView(m_button_up);
    addView(m_spin);
    addView(m_button_dw);
    super.onFinishInflate();
  }

  public void onClick(View i_view) {
    // Clicks are dropped when no listener is set. Otherwise the clicked view is compared by
    // identity with the three views held here, so exactly one event type is sent for each of them.
    if (m_listener != null) {
      if (i_view == m_button_up) {
        m_listener.onItemSpin(this, EventType.UP);
      }
      if (i_view == m_button_dw) {
        m_listener.onItemSpin(this, EventType.DOWN);
      }
      if (i_view == m_spin) {
        m_listener.onItemSpin(this, EventType.SPIN);
      }
    }
  }

}
