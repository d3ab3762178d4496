/*
 * Callbacks for menu selection; each item exposes its integer identifier through GetID.
 */
package net.renvevan.android.libs.gui;

public final class MenuInterface {
    public static interface ItemInfo {
        public int GetID();
    }
    
    public static interface Selected {
        public boolean onMenuSelected(ItemInfo o_item);
    }
}
