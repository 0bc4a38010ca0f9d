/*
 * Fragment that shows a MapView of the AnthemRecords held by the application's MapLoader and
 * forwards user actions on it to a host Handler. onCreateView restores position, zoom, focus and
 * selection from AppPreferences through loadState, then builds the view from those values. onPause
 * writes the view's current values back through saveState. As the view's ItemClickListener,
 * onPlaylistAction turns item picks into handler messages and button commands into zoom steps.
 * selectedIndex is kept in step with ServiceMainApplication and records the selected item, or -1
 * for none.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.drawing.ActionRequest;
import app.map.AnthemRecord;
import map.ItemClickListener;
import map.MapButtons;
import app.map.MapView;

import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

import preferences.AppPreferences;

public class PlayerFragment extends Fragment implements ItemClickListener {

    /**
     * Only compared against zero: onCreateView builds a view only for a positive id, so the empty
     * constructor leaves mapId at 0 and the fragment returns no view.
     */
    private long mapId;
    private Handler handler;
    private int buttonsHeight;
    private MapView playerView;
    private TMApplication application;
    /**
     * -1 means nothing is selected. onPlaylistAction stores an AnthemRecord id here, and
     * createMapView may replace it with the service's current index.
     */
    private int selectedIndex = -1;
    private float offsetX = 0;
    private float offsetY = 0;
    private float scale = 1.0f;
    private float focusX = 0;
    private float focusY = 0;

    public PlayerFragment() {
        // Required empty constructor
    }

    /**
     * The handler and buttonsHeight only exist when this constructor is used. With the empty constructor,
     * handler stays null, so every sendMessage call fails and the failure is swallowed.
     */
    public PlayerFragment(long mapId, Handler handler, int buttonsHeight) {
        this.mapId = mapId;
        this.handler = handler;
        this.buttonsHeight = buttonsHeight;
    }

    /**
     * Messages carry only the code in what and an optional payload in obj, with arg1 and arg2 set
     * to 0.
     */
    private void sendMessage(int what, Object o) {
        try {
            Message message = handler.obtainMessage();
            message.what = what;
            message.arg1 = 0;
            message.arg2 = 0;
            message.obj = o;
            handler.sendMessage(message);
        }
        catch(Exception e) {
        }
    }

    /**
     * First syncs selectedIndex with the playback service. When nothing plays it becomes -1; while
     * playing, it takes the service's current index if that index is non-negative and different.
     * Any exception leaves the result null, which onCreateView then returns as the fragment's
     * view.
     */
    private MapView createMapView(Context context, Bundle bundle, boolean showTitle, int source) {
        MapView mapView = null;
        try {
            if (!ServiceMainApplication.isPlaying()) {
                selectedIndex = -1;
            } else {
                if ((ServiceMainApplication.getCurrentIndex() >= 0) && (selectedIndex != ServiceMainApplication.getCurrentIndex())) {
                    selectedIndex = ServiceMainApplication.getCurrentIndex();
                }
            }
            mapView = new MapView(getActivity(), application.getMapLoader().getMaps(), "s", scale, offsetX, offsetY, selectedIndex, showTitle, source, 0.0f, 0.0f, buttonsHeight);
            // Add listener.
            mapView.setOnItemClickListener(this);
            mapView.setMapMode(1);
            mapView.setMapMode(2);
            // Re-applies the restored position, zoom, focus and selection after the mode calls,
            // so the view starts where it was last saved.
            mapView.setViewState(offsetX, offsetY, scale, focusX, focusY, selectedIndex);
        } catch (Exception exc) {
        }
        return mapView;
    }

    /**
     * The focus is persisted from the view's focusX/focusY under the FOCUS keys. loadState
     * reads those same keys back into focusX/focusY. Without a view, nothing is written.
     */
    private void saveState() {
        AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
        if (playerView != null) {
            prefs.putInt(AppPreferences.KEY_SELECTED_INDEX, selectedIndex);
            prefs.putFloat(AppPreferences.KEY_OFFSET_X, playerView.offsetX);
            prefs.putFloat(AppPreferences.KEY_OFFSET_Y, playerView.offsetY);
            prefs.putFloat(AppPreferences.KEY_SCALE, playerView.getScale());
            prefs.putFloat(AppPreferences.KEY_FOCUS_X, playerView.focusX);
            prefs.putFloat(AppPreferences.KEY_FOCUS_Y, playerView.focusY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            application = (TMApplication) (getActivity()).getApplication();

            // loadState has to run before createMapView, which passes the restored scale, offsets,
            // focus and selection into the new view.
            loadState();

            if (mapId > 0) {
                playerView = createMapView(getActivity(), savedInstanceState, false, 1);
            }
        }
        catch (Exception exc){
        }
        return playerView;
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Failures while saving are ignored, and the pause still completes.
            saveState();
        } catch (Exception ignored) {}
    }

    /**
     * Restores the fields written by saveState.
     */
    protected void loadState() {
        AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
        selectedIndex = prefs.getInt(AppPreferences.KEY_SELECTED_INDEX);
        offsetX = prefs.getFloat(AppPreferences.KEY_OFFSET_X);
        offsetY = prefs.getFloat(AppPreferences.KEY_OFFSET_Y);
        scale = prefs.getFloat(AppPreferences.KEY_SCALE);
        focusX = prefs.getFloat(AppPreferences.KEY_FOCUS_X);
        focusY = prefs.getFloat(AppPreferences.KEY_FOCUS_Y);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing without a view. With stopImmediately the view's buttons are cleared and zoom is
     * not used; otherwise zoomStep is called with zoom and false.
     */
    public void applyPlayback(boolean zoom, boolean stopImmediately) {
            if (playerView != null) {
                if (!stopImmediately) {
                    playerView.zoomStep(zoom, false);
                } else {
                    playerView.clearButtons();
                }
            }
    }

    /**
     * Returns true whenever something was selected, even when nothing is playing. Code 51 is sent
     * and the selection cleared only while the service plays. For example, selectedIndex 7 with
     * playback stopped returns true and keeps 7.
     */
    public boolean stopPlayback(boolean resetMapSelection) {
        boolean hadSelection = false;
        if (selectedIndex != -1) {
            if (ServiceMainApplication.isPlaying()) {
                sendMessage(51, null);
                selectedIndex = -1;
            }
            hadSelection = true;
            if (resetMapSelection) {
                playerView.resetSelection();
            }
        }
        return hadSelection;
    }

    @Override
    public void onPlaylistAction(AnthemRecord anthemRecord, int command, boolean stopImmediately) {
        try {

            // With stopImmediately, the current selection is stopped first, without resetting the
            // view's selection, before the new command is handled.
            if (stopImmediately) {
                stopPlayback(false);
            }
            // Process the new anthem to be played
            if ((anthemRecord != null) && (command == 0)) {
                // Only a positive id is sent with code 50 and becomes the selection. A record with
                // id 0 or less sends code 12 with no payload.
                if (anthemRecord.id > 0) {
                    sendMessage(50, anthemRecord);
                    selectedIndex = anthemRecord.id;
                } else {
                    sendMessage(12, null);
                }
            }
            // Process player button click.
            if (command > 0) {
                // The four size commands map to zoomStep arguments: DECREASE_VALUE gives (true,
                // false), INCREASE_VALUE (false, false), DECREASE_WIDTH (true, true) and
                // INCREASE_WIDTH (false, true). A positive command matching none of these and not
                // SHOW_TEXT does nothing here.
                if (playerView != null) {
                    if (command == MapButtons.DECREASE_VALUE) playerView.zoomStep(true, false);
                    if (command == MapButtons.INCREASE_VALUE) playerView.zoomStep(false, false);
                    if (command == MapButtons.DECREASE_WIDTH) playerView.zoomStep(true, true);
                    if (command == MapButtons.INCREASE_WIDTH) playerView.zoomStep(false, true);
                    if (command == MapButtons.SHOW_TEXT && anthemRecord != null) {
                        int textRes = anthemRecord.textRes;
                        // The text request is only sent when the record has a positive text
                        // resource.
                        if (textRes > 0) {
                            sendMessage(1,
                                    new ActionRequest(1,
                                            2, anthemRecord.anthem.name, textRes,
                                            -1, 6, anthemRecord.id));
                        }
                    }
                }
            }
        } catch (Exception exc) {
        }
    }
}
