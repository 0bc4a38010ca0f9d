package app.drawing;

/**
 * A request from a section to MainActivity: what it asks for, the main menu (region, 96
 * favourites, 97 quiz), the item, its group (region), a count, a value, a position and a state.
 */
public class ActionMessage {

    public int mainMenu;
    public int itemId;
    public int groupId;
    public int count;
    public int value;
    public int state;

    public ActionMessage(int action, int mainMenu, int itemId, int groupId, int count, int value, int index, int state) {
        this.mainMenu = mainMenu;
        this.itemId = itemId;
        this.groupId = groupId;
        this.count = count;
        this.value = value;
        this.state = state;
    }
}
