package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's one store of settings and screen state, kept in the default shared preferences so that
 * the settings screen writes the same keys. Ints read -1 ("none") when unset, floats and longs 0.
 */
public class AppPreferences {

    // main screen
    public static final String KEY_SECTION = "key_section";
    public static final String KEY_PREVIOUS_SECTION = "key_previous_section";
    public static final String KEY_SECTION_ARG = "key_section_arg";
    public static final String KEY_LOGS = "key_logs";
    public static final String KEY_RESTART_MODE = "key_restart_mode";
    // circle menu
    public static final String CURRENT_MENU_ID = "current_menu_id";
    public static final String SELECTED_ITEM_ID = "selected_item_id";
    // anthem text request
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_TEXT_MODE = "key_text_mode";
    public static final String KEY_TEXT = "key_text";
    public static final String KEY_RES_ID = "key_res_id";
    public static final String KEY_EXTRA = "key_extra";
    public static final String KEY_ITEM_ID = "key_item_id";
    // country list and grid
    public static final String KEY_FILTER_TEXT = "key_filter_text";
    public static final String KEY_SCROLL_POSITION = "key_scroll_position";
    public static final String KEY_LIST_SCROLL_POSITION = "key_list_scroll_position";
    public static final String KEY_SELECTED_ID = "key_selected_id";
    public static final String KEY_PLAYING_CODE = "key_playing_code";
    public static final String KEY_REGION = "key_region";
    // pager
    public static final String KEY_MODE = "key_mode";
    public static final String KEY_ID = "key_id";
    public static final String KEY_POSITION = "key_position";
    public static final String KEY_ITEMS = "key_items";
    // map
    public static final String KEY_SELECTED_INDEX = "key_selected_index";
    public static final String KEY_OFFSET_X = "key_offset_x";
    public static final String KEY_OFFSET_Y = "key_offset_y";
    public static final String KEY_SCALE = "key_scale";
    public static final String KEY_FOCUS_X = "key_focus_x";
    public static final String KEY_FOCUS_Y = "key_focus_y";
    // favourites: comma separated item ids, each followed by a comma
    public static final String FAVOURITE_IDS = "favourite_ids";
    // ads, apps and logs
    public static final String KEY_LAUNCH_COUNT = "key_launch_count";
    public static final String KEY_LOAD_SCREEN_TIME = "key_load_screen_time";
    public static final String PROMO_CLICK_TIME = "promo_click_time";
    public static final String KEY_CONF = "key_conf";
    // settings screen (xml/preferences)
    public static final String KEY_LIST_OPTION = "pref_o_ps_language";
    public static final String KEY_CHECKBOX_OPTION = "pref_o_ps_loop";
    public static final String KEY_NOTIFICATION_OPTION = "pref_o_ps_notification";

    private static final String KEY_INITIALIZED = "key_initialized";

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * How a play request is made: with the notification, and looping the sound.
     */
    public static class PlaybackOptions {
        public boolean notificationActive;
        public boolean playingLoop;
    }

    public PlaybackOptions getPlaybackOptions() {
        PlaybackOptions options = new PlaybackOptions();
        options.notificationActive = preferences.getBoolean(KEY_NOTIFICATION_OPTION, true);
        options.playingLoop = preferences.getBoolean(KEY_CHECKBOX_OPTION, false);
        return options;
    }

    /**
     * Writes the first-run values once, or again when force is set: the circle menu as the section
     * to open, the first launch and an unzoomed map.
     */
    public void initialize(boolean force) {
        if (!force && preferences.getBoolean(KEY_INITIALIZED, false)) return;
        preferences.edit()
                .putInt(KEY_SECTION, 1)
                .putInt(KEY_PREVIOUS_SECTION, 1)
                .putInt(CURRENT_MENU_ID, 1)
                .putInt(KEY_LAUNCH_COUNT, 0)
                .putFloat(KEY_SCALE, 1.0f)
                .putBoolean(KEY_INITIALIZED, true)
                .apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public float getFloat(String key) {
        return preferences.getFloat(key, 0.0f);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
