/*
 * Preference screen built from R.xml.preferences that reports selected changes to a host Handler.
 * onCreate looks up the list, checkbox and link preferences, gives the link entries browser or
 * email intents from AppUtils, copies the stored checkbox value in and fills summaries. While
 * resumed, the fragment listens to the shared preferences. The first change of the list option
 * sends code 100 to the handler, other changes refresh the changed preference's summary, and a
 * click on the description entry sends code 101.
 */
package eu.valriza.education.nationalanthems;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import preferences.AppPreferences;

import app.ui.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Set only by the Handler constructor. With the empty constructor it stays null, and
     * sendMessage then throws into its callers' catch blocks.
     */
    private Handler handler;
    private ListPreference listPref;
    CheckBoxPreference checkBoxPref;
    Preference descriptionPref;
    Preference websitePref;
    Preference emailPref;
    Preference ratePref;
    Preference morePref;
    /**
     * Set true on the first list option change and not reset here, so later changes of that option
     * take the summary branch instead of notifying again.
     */
    private boolean reloading = false;
    private SharedPreferences prefs;
    AppPreferences settings=null;

    public SettingsFragment() {
    }

    /**
     * Has no exception handling of its own; both callers wrap it in try blocks.
     */
    private void sendMessage(int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = 0;
        message.arg2 = 0;
        handler.sendMessage(message);
    }

    /**
     * Reads the stored checkbox value, with false as the default when the key is absent.
     */
    private void syncCheckBox() {
        checkBoxPref.setChecked(prefs.getBoolean(AppPreferences.KEY_CHECKBOX_OPTION, false));
    }

    /**
     * Recurses into categories and refreshes the summaries of the leaf preferences inside them;
     * any other preference is updated directly by its key.
     */
    private void updatePreference(SharedPreferences sharedPreferences, Preference preference) {

        if (preference instanceof PreferenceCategory) {
            PreferenceGroup category = (PreferenceCategory) preference;
            for (int i = 0; i < category.getPreferenceCount(); i++) {
                updatePreference(prefs, category.getPreference(i));
            }
        } else {
            updateSummary(prefs, preference.getKey());
        }
    }

    private void notifyPrefsChanged() {
        try {
            sendMessage(100);
        } catch (Exception ignored) {}
    }

    /**
     * A list preference shows its selected entry's label, not its stored value, and an edit text
     * preference shows its text. Other preference types, and keys with no preference, are left
     * unchanged.
     */
    private void updateSummary(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        CharSequence value;

        if (preference instanceof ListPreference) {
            value = ((ListPreference) preference).getEntry();
            preference.setSummary(value);
        }

        if (preference instanceof EditTextPreference) {
            value=((EditTextPreference) preference).getText();
            preference.setSummary(value);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // This unregistration pairs with the registration in onResume. Keep the two balanced, or
            // changes arrive at a paused fragment, or the listener is added twice.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            AppUtils.log(1, "onPause");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, so the hierarchy from R.xml.preferences exists
        // for the lookups below.
        super.onCreate(savedInstanceState);
        // Any exception in the setup below silently stops the rest of it, leaving later
        // preferences without intents or summaries.
        try {

            settings = new AppPreferences(getActivity());

            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            listPref = findPreference(AppPreferences.KEY_LIST_OPTION);

            // Returning true lets every new list value be stored, which fires
            // onSharedPreferenceChanged while the fragment is resumed.
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            checkBoxPref = findPreference(AppPreferences.KEY_CHECKBOX_OPTION);

            descriptionPref = getPreferenceManager().findPreference("pref_o_ps_description");
            if (descriptionPref != null) {
                descriptionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            sendMessage(101);
                        } catch (Exception ignored) {}
                        return true;
                    }
                });
            }

            websitePref = getPreferenceManager().findPreference("pref_o_ps_www");
            if (websitePref != null) {
                String webAddress = getResources().getString(R.string.tf_www_company_full);
                Intent browser = AppUtils.createBrowserIntent(getActivity(), webAddress);
                // When createBrowserIntent returns null, the entry is left without an intent.
                if (browser != null) {
                    websitePref.setIntent(browser);
                }
            }

            emailPref = getPreferenceManager().findPreference("pref_o_ps_email");
            if (emailPref != null) {
                String email = getResources().getString(R.string.tf_email);
                String appId = AppUtils.getAppIdentifier(getActivity(), false);
                Intent emailProgram = AppUtils.createEmailIntent(getActivity(), email, appId, "");
                if (emailProgram != null) {
                    emailPref.setIntent(emailProgram);
                }
            }

            ratePref = getPreferenceManager().findPreference("pref_o_ps_rate");
            if (ratePref != null) {
                String webAddress = getResources().getString(R.string.tf_www_market) + AppUtils.getAppIdentifier(getActivity(), false);
                Intent browser = AppUtils.createBrowserIntent(getActivity(), webAddress);
                // Falls back to the web store address when the market address yields no intent. If
                // both yield none, the entry has no intent.
                if (browser == null) {
                    webAddress = getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getAppIdentifier(getActivity(), false);
                    browser = AppUtils.createBrowserIntent(getActivity(), webAddress);
                }
                if (browser != null) {
                    ratePref.setIntent(browser);
                }
            }

            morePref = getPreferenceManager().findPreference("pref_o_ps_more");
            if (morePref != null) {
                String webAddress = getResources().getString(R.string.tf_www_cygnus_software);
                Intent browser = AppUtils.createBrowserIntent(getActivity(), webAddress);
                if (browser != null) {
                    morePref.setIntent(browser);
                }
            }

            // The checkbox is synced to the stored value before the summaries are filled.
            syncCheckBox();

            // Initialize preferences.
            Preference preference;

            PreferenceScreen preferenceScreen = getPreferenceScreen();

            int prefCount = preferenceScreen.getPreferenceCount();

            // Only top-level entries are walked here; updatePreference descends into categories.
            for (int i = 0; i < prefCount; i++) {
                preference = preferenceScreen.getPreference(i);
                updatePreference(prefs, preference);
            }
        }
        catch (Exception ignored) {
        }
    }

    public SettingsFragment(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Keys without a matching preference on this screen are ignored.
            Preference preference = findPreference(key);

            if (preference == null) {
                return;
            }

            // On the notifying branch the list summary is not refreshed.
            if (key.equals(AppPreferences.KEY_LIST_OPTION) && !reloading) {
                reloading = true;
                notifyPrefsChanged();
            } else {
                updateSummary(sharedPreferences, key);
            }
        } catch (Exception ignored) {}
    }
}
