/*
 * Serves context menus for several views from one object. Popup stores a resource id, a customize
 * hook and a selection listener for a view, then asks the activity to show the context menu for
 * that view. When the menu is created, that view's entry becomes m_created, its resource is
 * inflated and the hook runs. A later selection goes to that entry's listener. Entries stay in the
 * map, and calling Popup again for the same view replaces its entry.
 */
package net.renvevan.android.libs.gui;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import net.renvevan.android.libs.Scope;

public final class PopupMenu implements Scope.ContextMenu {
	public PopupMenu (Scope.Activity o_activity) {
		m_activity = o_activity ; }

	public void Popup (Customize o_customize, MenuInterface.Selected o_selected, View i_view, Integer i_resource_id) {
		Parameter p = new Parameter() ;
		p.menu_resource_id = i_resource_id ;
		p.customize = o_customize ;
		p.selected  = o_selected  ;
		m_map.put   (i_view, p) ;
		m_activity.onContextMenuShow (i_view, this) ; }

	@Override
	public void onContextMenuCreate (ContextMenu o_menu, View i_view) {
		// m_created is overwritten even when the view has no entry, so a selection on such a menu
		// returns false rather than reaching an older view's listener.
		if ((m_created = m_map.get (i_view)) != null) {
			if  (m_created.menu_resource_id != null)
				 LayoutManager.Menu (
					o_menu, m_activity, m_created.menu_resource_id) ;
			if  (m_created.customize != null) {
				m_created.customize.onPopupMenuCustomize (o_menu) ; } } }

	@Override
	public boolean onContextMenuSelected (final MenuItem i_item) {
		// False means unhandled; it is returned when no menu was created from an entry or that
		// entry has no listener.
		return  m_created == null ? false :
			m_created.selected == null ? false :
				m_created.selected.onMenuSelected (new MenuInterface.ItemInfo() {
					public int GetID() { return i_item.getItemId() ; } }) ; }

	private static final class Parameter {
		MenuInterface.Selected selected ;
		Customize customize ;
		Integer   menu_resource_id ; }
	/**
	 * Class  :  Parameter
	 */

	public interface Customize {
		void onPopupMenuCustomize (ContextMenu o_menu) ; }
	/**
	 * Interface :  Customize
	 */

	private final Map <View, Parameter> m_map = new HashMap <View, Parameter> () ;
	private final Scope.Activity        m_activity ;
	private Parameter m_created ;
} /**
 * Class  :  PopupMenu
 */

/* vim:set et ai ts=4 sw=4 ft=java fenc=utf8: */
