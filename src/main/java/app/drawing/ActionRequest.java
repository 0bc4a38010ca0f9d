package app.drawing;

/**
 * A request to open a screen; type 1 opens the anthem text. mode 2 shows the text as title, resId
 * is the text's string-array, extra the section to return to and itemId the anthem's item.
 */
public class ActionRequest {

    public int type;
    public int mode;
    public String text;
    public int resId;
    public int extra;
    public int itemId;

    public ActionRequest(int type, int mode, String text, int resId, int unused, int extra, int itemId) {
        this.type = type;
        this.mode = mode;
        this.text = text;
        this.resId = resId;
        this.extra = extra;
        this.itemId = itemId;
    }
}
