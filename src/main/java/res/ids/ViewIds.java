/*
 * Holds three fixed integer view identifiers as compile-time constants.
 */
package res.ids;

public abstract class ViewIds {

    public static final int viewIdOne = 2131296614;
    public static final int viewIdTwo = 2131296925;
    public static final int viewIdThree = 2131297017;
}
