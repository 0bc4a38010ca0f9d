/*
 * Sets up the app's locale, creates one DataManager at startup, and keeps activity listeners
 * grouped by activity class. Callers register listeners with addListener. initListeners attaches
 * them to an activity and handler, prepareListeners runs their prepare step, and releaseListeners
 * attaches them to null again. removeListener takes a listener out of the registry. The static
 * locale helper is set in attachBaseContext and reused on each configuration change.
 */
package eu.valriza.education.nationalanthems.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

import eu.valriza.education.nationalanthems.data.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TMApplication extends c.n.b_2
{
    public static LocaleHelper languageHelper;

    private DataManager dataManager;

    // Listeners grouped by the canonical class name of the activity they belong to
    private Map<String, List<ActivityListener<?, ?, ?>>> listenersByActivity = new HashMap<>();

    public void addListener(Activity activity, ActivityListener<?, ?, ?> activityListener)
    {
        // Keying by class name means every instance of the same activity class shares one listener
        // list, so listeners added for one instance are also served to a recreated instance.
        String key = activity.getClass().getCanonicalName();

        List<ActivityListener<?, ?, ?>> listeners = listenersByActivity.get(key);
        if (listeners == null)
        {
            listeners = new ArrayList<>();
            listenersByActivity.put(key, listeners);
        }
        listeners.add(activityListener);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // The helper is stored in the static field before the base context is attached, so
        // onConfigurationChanged can reuse it; the context returned by applyLocale becomes the
        // application's base.
        super.attachBaseContext(
                (languageHelper = new LocaleHelper(base)).applyLocale(base));
    }

    public void initListeners(Activity activity, Handler handler)
    {
        String key = activity.getClass().getCanonicalName();

        List<ActivityListener<?, ?, ?>> listeners = listenersByActivity.get(key);
        if (listeners != null)
            for (ActivityListener<?, ?, ?> listener: listeners)
                listener.attach(activity, handler);
    }

    public void prepareListeners(Activity activity)
    {
        String key = activity.getClass().getCanonicalName();

        List<ActivityListener<?, ?, ?>> listeners = listenersByActivity.get(key);
        if (listeners != null)
            for (ActivityListener<?, ?, ?> listener: listeners)
                listener.prepare(activity);
    }

    public void releaseListeners(Activity activity)
    {
        String key = activity.getClass().getCanonicalName();

        List<ActivityListener<?, ?, ?>> listeners = listenersByActivity.get(key);
        // Attaching null detaches each listener but leaves it registered, so a later initListeners
        // call can attach it again.
        if (listeners != null)
            for (ActivityListener listener: listeners)
                listener.attach(null, null);
    }

    public DataManager getDataManager()
    {
        return dataManager;
    }

    public void removeListener(ActivityListener<?, ?, ?> activityListener)
    {
        for (Map.Entry<String, List<ActivityListener<?, ?, ?>>> entry: listenersByActivity.entrySet())
        {
            List<ActivityListener<?, ?, ?>> listeners = entry.getValue();

            // Identity comparison removes at most the first matching entry in each list.
            for (int i = 0; i < listeners.size(); i++)
                if (listeners.get(i) == activityListener)
                {
                    listeners.remove(i);
                    break;
                }

            // Drop the activity's entry once it has no listeners left
            if (listeners.size() == 0)
            {
                listenersByActivity.remove(entry.getKey());
                // Stopping right after removing from the map ends iteration, so entries after this
                // one are not searched.
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reuses the helper created in attachBaseContext, which runs before any configuration
        // change reaches the application.
        languageHelper.applyLocale(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // getDataManager returns null until this line has run.
        dataManager = new DataManager();
    }
}
