/*
 * Shows the text of the selected anthem and a start/stop button and a pause/resume button that
 * drive playback by posting messages 50 to 53. The selection, an ActionRequest, comes from the
 * constructor or is rebuilt from AppPreferences in loadOptions, and savePreferences writes it back
 * on pause. setupViews binds the views and handlers and calls refreshUi, which loads the text
 * resource and sets the button labels. Labels and click actions are chosen from
 * ServiceMainApplication.getPlaybackState, read afresh at each check.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

import preferences.AppPreferences;

import app.drawing.ActionRequest;
import app.drawing.ResourceTextLoader;
import app.map.AnthemRecord;

public class AnthemBodyFragment extends BaseFragment {

    /**
     * Set in onCreateView; the start click uses its data manager to look up the record.
     */
    public TMApplication application;

    private TextView titleView = null;
    private TextView anthemView = null;

    private Button startStopButton, pauseResumeButton;
    private boolean needsRefresh = false;
    /**
     * Null until given to the constructor or rebuilt by loadOptions; loadOptions never replaces it
     * once set.
     */
    private ActionRequest options = null;

    /**
     * With no options here, refreshUi rebuilds them from the saved preferences.
     */
    public AnthemBodyFragment() {
        this.options = null;
    }

    // Playback states 20 and 23 offer pause, 22 offers resume, any other state offers start
    private void updateButtons() {
        if (ServiceMainApplication.getPlaybackState() == 20 ||
                ServiceMainApplication.getPlaybackState() == 23) {
            startStopButton.setText(getResources().getString(R.string.d_stop));
            pauseResumeButton.setVisibility(View.VISIBLE);
            pauseResumeButton.setText(getResources().getString(R.string.d_pause));
        } else if (ServiceMainApplication.getPlaybackState() == 22) {
            startStopButton.setText(getResources().getString(R.string.d_stop));
            pauseResumeButton.setVisibility(View.VISIBLE);
            pauseResumeButton.setText(getResources().getString(R.string.d_resume));
        } else {
            startStopButton.setText(getResources().getString(R.string.d_start));
            pauseResumeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If the activity is missing or the cast fails, the exception is swallowed and
            // application stays null.
            this.application = (TMApplication) getActivity().getApplication();
        } catch (Exception e) {
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Saving on pause lets a fragment built without options restore them through
            // loadOptions.
            savePreferences();
        } catch (Exception e) {
        }
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        try {
            titleView = (TextView) view.findViewById(R.id.aab_tv_tittle);
            anthemView = (TextView) view.findViewById(R.id.aab_tv_anthem);
            startStopButton = (Button) view.findViewById(R.id.btn_start_stop);
            startStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // States 0 and 21 post 50 with the record for options.itemId, when there are
                    // options; states 20, 22 and 23 post 51. Each check reads the state afresh.
                    if (options != null && (ServiceMainApplication.getPlaybackState() == 0 ||
                            ServiceMainApplication.getPlaybackState() == 21)) {
                        // The record is looked up by options.itemId and sent with message 50.
                        AnthemRecord anthemRecord = application.getDataManager().findById(options.itemId);
                        postMessage(50, anthemRecord);
                    }
                    if (ServiceMainApplication.getPlaybackState() == 20 ||
                            ServiceMainApplication.getPlaybackState() == 23 ||
                            ServiceMainApplication.getPlaybackState() == 22) {
                        postMessage(51, null);
                    }
                }
            });
            pauseResumeButton = (Button) view.findViewById(R.id.btn_pause_resume);
            pauseResumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State 20 or 23 posts 52 and state 22 posts 53. updateButtons runs straight
                    // after and reads the state again, so the labels change only if the state has
                    // already moved.
                    if (ServiceMainApplication.getPlaybackState() == 23 ||
                            ServiceMainApplication.getPlaybackState() == 20) {
                        postMessage(52, null);
                    }
                    if (ServiceMainApplication.getPlaybackState() == 22) {
                        postMessage(53, null);
                    }
                    updateButtons();
                }
            });
            // Runs after the views are bound, since refreshUi writes to them.
            refreshUi();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void savePreferences() {
        // With null options nothing is written and the stored values stay as they were.
        AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
        if (options != null) {
            prefs.putInt(AppPreferences.KEY_TYPE, options.type);
            prefs.putInt(AppPreferences.KEY_TEXT_MODE, options.mode);
            prefs.putString(AppPreferences.KEY_TEXT, options.text);
            prefs.putInt(AppPreferences.KEY_RES_ID, options.resId);
            prefs.putInt(AppPreferences.KEY_EXTRA, options.extra);
            prefs.putInt(AppPreferences.KEY_ITEM_ID, options.itemId);
        }
    }

    protected void refreshUi() {
        if (needsRefresh) {
            onContentRefresh();
        }
        String title = "";
        String text;
        String heading;
        loadOptions();
        // A resId of 0 or less, or no options, shows the not-available message with an empty
        // heading. Text mode 2 also puts options.text in the title; any other mode leaves the
        // title empty.
        if (options == null || options.resId <= 0) {
            text = getResources().getString(R.string.a_this_option_is_not_available_yet);
            heading = "";
        } else {
            if (this.options.mode == 2) {
                title = this.options.text;
            }
            ResourceTextLoader textLoader = new ResourceTextLoader(getActivity().getApplicationContext(),
                    options.resId);
            textLoader.load();
            text = textLoader.getContents();
            heading = textLoader.getTitle();
        }
        titleView.setText(title);
        // Heading and body are split by two line separators, so an empty heading leaves the text
        // starting with two blank lines.
        anthemView.setText(heading + System.getProperty("line.separator") + System.getProperty("line.separator") + text);
        updateButtons();
    }

    public ActionRequest getOptions() {
        return this.options;
    }

    protected void loadOptions() {
        AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
        int type = prefs.getInt(AppPreferences.KEY_TYPE);
        int mode = prefs.getInt(AppPreferences.KEY_TEXT_MODE);
        String text = prefs.getString(AppPreferences.KEY_TEXT, "");
        int resId = prefs.getInt(AppPreferences.KEY_RES_ID);
        int extra = prefs.getInt(AppPreferences.KEY_EXTRA);
        int itemId = prefs.getInt(AppPreferences.KEY_ITEM_ID);
        // Options are rebuilt only when none exist, type, mode and resId are not -1 and text is
        // non-empty. A stored resId of 0 passes this test but refreshUi still treats it as
        // unavailable. The fifth constructor argument is always -1 here.
        if (this.options == null && type != -1 && mode != -1 && !text.equals("") && resId != -1) {
            this.options = new ActionRequest(type, mode, text,
                    resId, -1, extra, itemId);
        }
    }

    /**
     * Lets callers update the labels after a playback state change.
     */
    public void refreshButtons() {
        updateButtons();
    }

    public void onContentRefresh() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The layout ID and handler go to BaseFragment. Options given here take precedence over saved
     * ones, because loadOptions only fills a null field.
     */
    public AnthemBodyFragment(Context context, Handler handler, ActionRequest options) {
        super(context, R.layout.activity_main_fragment_anthem_body, handler);
        this.options = options;
    }
}
