/*
 * Keeps two in-memory lists for a circular menu: item records and menu records, each menu tied to
 * a CircleLayout. Lookups scan the lists in order and return the first match, or a fresh record
 * whose fields are all -1 when nothing matches. The add methods use those lookups to skip ids
 * already stored, and hideOtherMenus hides the circle of every menu but one. Failures are caught
 * and swallowed throughout, so callers see either a sentinel or no change.
 */
package zaldano.circle;

import android.content.Context;
import android.view.View;

import eu.valriza.education.nationalanthems.circle.CircleLayout;

import java.util.ArrayList;

public class CircleMenuRegistry {
    /**
     * Only checked for null: a null context makes both add methods do nothing.
     */
    private Context context;
    private ArrayList<CircleItem> items;
    private ArrayList<MenuItem> menuItems;

    public class CircleItem {
        public int drawableRes;
        public int soundRes;
        public int index;
        public int menuId;
        public String label;
        public int left;
        public int itemId;
        public int bodyRes;
        public String menuTitle;
        public int nextMenuId;
        public int mode;

        public CircleItem(int index, int itemId, int menuId, int left, int nextMenuId, int mode, int soundRes, int drawableRes, int bodyRes, String label, String menuTitle) {
            this.index = index;
            this.itemId = itemId;
            this.menuId = menuId;
            this.left = left;
            this.nextMenuId = nextMenuId;
            this.mode = mode;
            this.soundRes = soundRes;
            this.drawableRes = drawableRes;
            this.bodyRes = bodyRes;
            this.label = label;
            this.menuTitle = menuTitle;
        }
    }

    public class MenuItem {
        public CircleLayout circle;
        public CircleLayout parentCircle;
        public int id;
        public int parentId;
        public String name;

        public MenuItem(int id, int parentId, CircleLayout circle, CircleLayout parentCircle, String name) {
            this.id = id;
            this.parentId = parentId;
            this.circle = circle;
            this.parentCircle = parentCircle;
            this.name = name;
        }
    }

    public CircleMenuRegistry(Context context) {
        this.context = context;
        menuItems = new ArrayList<>();
        items = new ArrayList<>();
    }

    public void addItem(int index, int itemId, int menuId, int left, int nextMenuId, int mode, int soundRes, int drawableRes, int bodyRes, String label, String menuTitle) {
        try {
            if (this.context == null) {
                return;
            }
            // Duplicates are keyed on the item id, so an item id is stored once. Any exception is
            // swallowed and the item is dropped.
            if (findItemById(itemId).itemId == -1) {
                this.items.add(new CircleItem(index, itemId, menuId, left, nextMenuId, mode, soundRes, drawableRes, bodyRes, label, menuTitle));
            }
        } catch (Exception e) {
        }
    }

    public void addMenu(int id, int parentId, CircleLayout circle, CircleLayout parentCircle, String name) {
        try {
            if (this.context == null) {
                return;
            }
            // findMenuById(-1) always returns the sentinel, so a menu with id -1 is added again on
            // every call instead of being skipped.
            if (findMenuById(id).id == -1) {
                this.menuItems.add(new MenuItem(id, parentId, circle, parentCircle, name));
            }
        } catch (Exception e) {
        }
    }

    public CircleItem findItemByMenuId(int menuId) {
        // A new sentinel is built on each call, so a caller that changes the returned "not found"
        // record does not affect the lists.
        CircleItem item = new CircleItem(-1, -1, -1, -1, -1, -1, -1, -1, -1, "", "");
        int position = 0;
        try {
            while (position < this.items.size()) {
                CircleItem circleItem = this.items.get(position);
                // Returns the first item added with this menu id; later items sharing it are not
                // reachable here.
                if (circleItem.menuId == menuId) {
                   return circleItem;
                }
                position++;
            }
            return item;
        } catch (Exception e) {
            return item;
        }
    }

    public CircleItem findItemById(int itemId) {
        CircleItem item = new CircleItem(-1, -1, -1, -1, -1, -1, -1, -1, -1, "", "");
        int position = 0;
        try {
            while (position < this.items.size()) {
                CircleItem circleItem = this.items.get(position);
                // Matches on itemId, the same key addItem uses to skip duplicates.
                if (circleItem.itemId == itemId) {
                    return circleItem;
                }
                position++;
            }
            return item;
        } catch (Exception e) {
            return item;
        }
    }

    public MenuItem findMenuById(int id) {
        MenuItem item = new MenuItem(-1, -1, null, null, "");
        // -1 is the sentinel id, so it is answered without scanning.
        if (id == -1) {
            return item;
        }
        int position = 0;
        try {
            while (position < this.menuItems.size()) {
                MenuItem menuItem = this.menuItems.get(position);
                if (menuItem.id == id) {
                   return menuItem;
                }
                position++;
            }
            return item;
        } catch (Exception e) {
            return item;
        }
    }

    public void hideOtherMenus(int id) {
        // -1 is treated as "no menu" and hides nothing.
        if (id == -1) {
            return;
        }
        int position = 0;
        try {
            while (position < this.menuItems.size()) {
                MenuItem menuItem = this.menuItems.get(position);
                // An exception inside the loop, such as from a menu added with a null circle, ends
                // the loop, so the menus after it keep their visibility.
                if (menuItem.id != id) {
                    // The other menus take no layout space. The menu with the given id keeps
                    // its current visibility.
                    menuItem.circle.setVisibility(View.GONE);
                }
                position++;
            }
        } catch (Exception e) {
        }
    }
}
