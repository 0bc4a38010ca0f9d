package zaldano.circle;

import android.content.Context;
import android.view.View;

import eu.valriza.education.nationalanthems.circle.CircleLayout;

import java.util.ArrayList;

/**
 * Keeps items and menus in insertion order. Lookups signal "not found" with a fresh sentinel whose
 * ids are all -1.
 */
public class CircleMenuRegistry {
    private Context context;
    private ArrayList<CircleItem> items;
    private ArrayList<MenuItem> menuItems;

    public class CircleItem {
        public int angle;
        public int height;
        public int index;
        public int itemId;
        public String label;
        public int left;
        public int menuId;
        public int radius;
        public String sound;
        public int top;
        public int width;

        public CircleItem(int index, int menuId, int itemId, int left, int top, int width, int height, int angle, int radius, String label, String sound) {
            this.index = index;
            this.menuId = menuId;
            this.itemId = itemId;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.angle = angle;
            this.radius = radius;
            this.label = label;
            this.sound = sound;
        }
    }

    public class MenuItem {
        public CircleLayout itemView;
        public CircleLayout layout;
        public int id;
        public int nextId;
        public String name;

        public MenuItem(int id, int nextId, CircleLayout itemView, CircleLayout layout, String name) {
            this.id = id;
            this.nextId = nextId;
            this.itemView = itemView;
            this.layout = layout;
            this.name = name;
        }
    }

    public CircleMenuRegistry(Context context1) {
        context = context1;
        menuItems = new ArrayList<>();
        items = new ArrayList<>();
    }

    public void addItem(int index, int menuId, int itemId, int left, int top, int width, int height, int angle, int radius, String label, String sound) {
        try {
            // With no context, nothing is ever registered.
            if (this.context == null) {
                return;
            }
            // Duplicates are keyed on menuId, not itemId, so only the first item per menu is
            // stored. Any exception is swallowed and the item is dropped.
            if (findItemByMenuId(menuId).menuId == -1) {
                this.items.add(new CircleItem(index, menuId, itemId, left, top, width, height, angle, radius, label, sound));
            }
        } catch (Exception e) {
        }
    }

    public void addMenu(int id, int nextId, CircleLayout itemView, CircleLayout layout, String name) {
        try {
            if (this.context == null) {
                return;
            }
            // findMenuById(-1) always returns the sentinel, so menus with id -1 are always added,
            // even repeatedly.
            if (findMenuById(id).id == -1) {
                this.menuItems.add(new MenuItem(id, nextId, itemView, layout, name));
            }
        } catch (Exception e) {
        }
    }

    public CircleItem findItemById(int itemId) {
        // Callers test the returned fields against -1 instead of checking for null.
        CircleItem item = new CircleItem(-1, -1, -1, -1, -1, -1, -1, -1, -1, "", "");
        int position = 0;
        try {
            while (position < this.items.size()) {
                CircleItem item2 = this.items.get(position);
                if (item2.itemId == itemId) {
                   return item2;
                }
                position++;
            }
            return item;
        } catch (Exception e) {
            return item;
        }
    }

    public CircleItem findItemByMenuId(int menuId) {
        CircleItem item = new CircleItem(-1, -1, -1, -1, -1, -1, -1, -1, -1, "", "");
        int position = 0;
        try {
            while (position < this.items.size()) {
                CircleItem item2 =  this.items.get(position);
                if (item2.menuId == menuId) {
                    return item2;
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
        // -1 is reserved as "none", so it never matches a stored menu.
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
        if (id == -1) {
            return;
        }
        int position = 0;
        try {
            while (position < this.menuItems.size()) {
                MenuItem menuItem = this.menuItems.get(position);
                if (menuItem.id != id) {
                    // The other menus take no layout space. The menu with the given id keeps
                    // its current visibility.
                    menuItem.itemView.setVisibility(View.GONE);
                }
                position++;
            }
        } catch (Exception e) {
        }
    }
}
