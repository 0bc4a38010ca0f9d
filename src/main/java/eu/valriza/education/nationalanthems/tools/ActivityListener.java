package eu.valriza.education.nationalanthems.tools;

import android.app.Activity;
import android.os.Handler;

/**
 * A part that follows an activity: it is attached with the activity's handler, prepared before
 * the activity's state is saved, and detached (null, null) when it ends.
 */
public interface ActivityListener {

    void attach(Activity activity, Handler handler);

    void prepare(Activity activity);
}
