/*
 * Application subclass that wraps its base context through ContextHelper, creates one EventLog,
 * MapLoader and DataManager in onCreate and hands them out through getters, and keeps a consent
 * flag that other code sets. Activity callbacks are fanned out to lists of ActivityListener looked
 * up by the activity's canonical class name. An activity with no list registered gets no calls.
 */
package eu.valriza.education.nationalanthems;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import app.drawing.EventLog;

import preferences.ContextHelper;

import ads.AdEvent;

import eu.valriza.education.nationalanthems.data.DataManager;
import eu.valriza.education.nationalanthems.tools.ActivityListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseApplication extends Application {

    private EventLog tracker;
    private MapLoader mapLoader;
    private DataManager dataManager;
    private boolean consentGiven;
    /**
     * Raw map from canonical class name to a List of ActivityListener. Each dispatch method casts
     * both the value and its elements, so anything else stored here fails with ClassCastException
     * at dispatch time.
     */
    private Map listenersByActivity = new HashMap<>();

    public void dispatchActivityWithHandler(Activity source, Handler handler) {
        List listeners = (List) listenersByActivity.get(source.getClass().getCanonicalName());
        if (listeners != null) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((ActivityListener) iterator.next()).attach(source, handler);
            }
        }
    }

    public void dispatchActivityEvent(Activity source) {
        List listeners = (List) listenersByActivity.get(source.getClass().getCanonicalName());
        if (listeners != null) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((ActivityListener) iterator.next()).prepare(source);
            }
        }
    }

    /**
     * Reaches the same listeners as dispatchActivityWithHandler but passes null for both
     * arguments, so they are handed no activity and no handler.
     */
    public void dispatchActivityEnd(Activity source) {

        List listeners = (List) listenersByActivity.get(source.getClass().getCanonicalName());
        if (listeners != null) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((ActivityListener) iterator.next()).attach(null, null);
            }
        }
    }

    public interface EventCallback {
        void onEvent(AdEvent event);
    }

    public boolean isConsentGiven() {
        return consentGiven;
    }

    public EventLog getTracker() {
        return tracker;
    }

    public MapLoader getMapLoader() {
        return mapLoader;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public void setConsentGiven(boolean consentGiven) {
        this.consentGiven = consentGiven;
    }

    /**
     * The base context is wrapped before super receives it, so resource lookups made through this
     * application's base context go through the wrapped one.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextHelper.wrap(base));
    }

    @Override
    public void onCreate() {
        // The getters return null until this runs. The MapLoader made here holds an empty list
        // until its load is called.
        super.onCreate();
        tracker = new EventLog();
        mapLoader = new MapLoader(getApplicationContext());
        dataManager = new DataManager(getApplicationContext());
    }
}
