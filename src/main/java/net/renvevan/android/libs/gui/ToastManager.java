/*
 * Shows a layout resource as a toast. The superclass provides the view for the layout ID, the
 * constructor puts that view into a long-duration Toast with the system toast frame as its
 * background, and FlushModification displays it.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.widget.Toast;

/** Toastのカプセル化 */
public final class ToastManager extends LayoutManager.ContextInterface {

  /** Toast Objectです。 */
  private final Toast m_toast;

  /**
   * コンストラクタ
   * 
   * @param i_context
   *          {@link Context}
   * @param i_layout_id
   *          画面を構成するレイアウトリソースのID
   */
  public ToastManager(Context i_context, int i_layout_id) {
    super(i_context, i_layout_id);
    m_toast = new Toast(i_context);
    m_toast.setView(View());
    m_toast.setDuration(Toast.LENGTH_LONG);
    View().setBackgroundResource(android.R.drawable.toast_frame);
  }

  /** 表示時間を短くします。 */
  public ToastManager ShortDuration() {
    // Only has an effect on the shown toast when called before FlushModification.
    m_toast.setDuration(Toast.LENGTH_SHORT);
    return this;
  }

  @Override
  public void FlushModification() {
    m_toast.show();
  }

}
