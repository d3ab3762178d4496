package net.renvevan.android.libs.gui;

/** {@link LayoutManager.Activity} を基にした抽象 Activity です。 */
public abstract class ViewsActivity extends LayoutManager.Activity {
}
