/*
 * Adapts an option menu to the Scope.OptionMenu callbacks. Attaching keeps only a weak reference
 * to the activity. Creation inflates the menu resource through LayoutManager.Menu when the menu is
 * new and the id is neither null nor zero, then lets the optional Customize hook decide the
 * result. A selection is passed on to the Selected listener as an ItemInfo that exposes only the
 * item id.
 */
package net.renvevan.android.libs.gui;

import android.view.Menu;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

import net.renvevan.android.libs.Scope;

public final class OptionMenu implements Scope.OptionMenu {
	public OptionMenu (Customize o_customize, MenuInterface.Selected o_selected, Integer i_resource_id) {
		m_resource_id = i_resource_id ;
		m_customize   = o_customize   ;
		m_selected    = o_selected    ; }

	@Override
	public final void onOptionMenuAttach (Scope.Activity o_activity) {
		// A WeakReference does not keep the activity reachable, so get() may return null once the
		// activity has been collected.
		m_activity = new WeakReference <Scope.Activity> (o_activity) ; }

	@Override
	public final boolean onOptionMenuCreate (Menu o_menu, boolean i_new) {
		// m_activity is read here, so onOptionMenuAttach must have run before this; on a rebuild
		// (i_new false) the existing items are kept and not inflated again.
		if  (m_resource_id != null && m_resource_id != 0 && i_new)
		     LayoutManager.Menu (o_menu, m_activity.get(), m_resource_id) ;
		// Without a Customize hook the menu is always reported as ready to show.
		return  m_customize == null ? true : m_customize.onOptionMenuCustomize (o_menu) ; }

	@Override
	public final boolean onOptionMenuSelected (final MenuItem i_item) {
		return
			m_selected.onMenuSelected (new MenuInterface.ItemInfo() {
				public int GetID() { return i_item.getItemId() ; } }) ; }

	public interface Customize {
		boolean onOptionMenuCustomize (Menu o_menu) ; }
	/**
	 * Interface :  Customize
	 */

	private final Customize   m_customize   ;
	private final MenuInterface.Selected m_selected ;
	private final Integer     m_resource_id ;
	private WeakReference <Scope.Activity> m_activity ;
} /**
 * Class  :  OptionMenu
 */

/* vim:set et ai ts=4 sw=4 ft=java fenc=utf8: */
