package map;

/**
 * The commands of the buttons drawn along the bottom of the map, in their order there.
 */
public abstract class MapButtons {

    public static final int DECREASE_VALUE = 1;
    public static final int INCREASE_VALUE = 2;
    public static final int DECREASE_WIDTH = 3;
    public static final int INCREASE_WIDTH = 4;
    public static final int SHOW_TEXT = 5;
}
