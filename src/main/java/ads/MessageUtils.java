package ads;

import consent.ConsentError;

public abstract class MessageUtils {

    /** The text to show for a consent error; "" when there is none. */
    public static String format(ConsentError error) {
        return error == null ? "" : error.getMessage();
    }
}
