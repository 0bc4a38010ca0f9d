package ads;

import com.google.android.ump.FormError;

public abstract class MessageUtils {

    /** The text to show for a consent error; "" when there is none. */
    public static String format(FormError error) {
        return error == null ? "" : error.getMessage();
    }
}
