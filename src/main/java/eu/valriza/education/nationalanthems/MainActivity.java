/*
 * Shows one screen fragment at a time, stored under a single tag and chosen by a numeric section
 * code that AppPreferences keeps across restarts. Bottom-bar buttons, drawer items, the options
 * menu and messages that fragments post to messageCallback all lead into showSection or
 * switchSection. selectSection, showGrid and showFavourites go through canLeaveQuiz, which refuses
 * the move while quiz playback runs. Playback commands go to ServiceMainApplication through a
 * bound Messenger, and the service's answers arrive on ReplyHandler. The lifecycle methods save
 * the section on pause, rebuild views after a restart, start a new background clock thread, and
 * keep the ad banner attached to the current container.
 */
package eu.valriza.education.nationalanthems;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import ads.AdEvent;
import ads.AdSlot;
import ads.MessageUtils;
import app.map.AnthemRecord;
import eu.valriza.education.nationalanthems.services.ServiceMainApplication;
import app.drawing.ActionMessage;
import app.drawing.ActionRequest;
import app.drawing.TimedEvent;
import preferences.AppPreferences;
import preferences.ContextHelper;
import app.ui.AppUtils;
import app.ui.Clock;
import app.ui.RegionDialogFragment;
import app.ui.RegionMenus;
import utils.RestartHelper;
import app.ui.ThemeHelper;

import java.util.ArrayList;

/**
 * Acts as the drawer's item listener and as the AdManager event listener. Every ad event only
 * triggers a refresh of the current fragment.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AdManager.AdEventListener {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    public AppPreferences prefs           = null;
    /**
     * Assigned in onCreate from getApplication(). The ad manager and the tracker are reached
     * through it, so methods that use them depend on onCreate having run.
     */
    public TMApplication  app;
    /**
     * Created in onCreate and set to null in onDestroy. The delayed UI tasks use mainHandler
     * instead.
     */
    public Handler        uiHandler;

    // Navigation panels
    LinearLayout      controlsBar = null;
    /**
     * Each showSection call hides this bar together with timeContainer when layoutMode is 1, and
     * shows both otherwise.
     */
    LinearLayout      appBar      = null;
    /**
     * Hidden together with controlsBar only when the landscape viewer is built in full-screen
     * mode.
     */
    LinearLayout      bottomBar   = null;

    // Navigation buttons
    private FrameLayout backButton      = null;
    /**
     * The circle button opens section 1 through the quiz check and leaves previousSection
     * unchanged, like the back and full-screen buttons.
     */
    private FrameLayout circleButton    = null;
    private FrameLayout listButton      = null;
    private FrameLayout gridButton      = null;
    /**
     * Besides opening section 6, this button's measured height sizes the player, because
     * showSection gives PlayerFragment 80 percent of it.
     */
    private FrameLayout mapButton       = null;
    /**
     * Opens the question-count dialog rather than a section.
     */
    private FrameLayout quizButton      = null;
    /**
     * Opens the pager in favourites mode if the favourites list is not empty.
     */
    private FrameLayout favouritesButton = null;
    /**
     * Switches between layout modes through switchSection, which saves state and restarts with the
     * other theme.
     */
    private FrameLayout fullScreenButton = null;

    /**
     * Looked up again by every bindViews call and handed to the ad manager in onCreate, onResume
     * and onConfigurationChanged, so the banner follows the newest container after a rebuild.
     */
    public  RelativeLayout  adContainer   = null;
    /**
     * Target of hideSystemUiTask. It stays null until bindViews has run.
     */
    private View            rootView;
    /**
     * Written once a second by updateClock on the UI thread while the clock runs.
     */
    private TextView        timeView;
    private LinearLayout    timeContainer;
    /**
     * Every section's fragment is stored under this one tag. currentFragment therefore finds the
     * latest replacement, and removeCurrentFragment can drop it whatever section it belongs to.
     */
    String fragmentTag = "fragment_const";
    /**
     * Set at the end of onCreate and onResume and cleared by onRestart. onResume rebuilds the
     * layout, views and drawer only when it finds this flag false.
     */
    private boolean resumed         = false;
    /**
     * Read by the ticker thread on every pass. onResume sets it and onPause clears it, so the
     * clock text stops changing while the activity is paused.
     */
    private boolean clockRunning    = false;
    /**
     * Time of the last back press that showed the exit toast. onBackPressed compares it with
     * Clock.now().
     */
    private long    lastBackPressTime;

    // Background clock thread
    private Runnable clockTask = null;
    /**
     * Never started as built here. bindViews and onResume assign a new thread that runs a fresh
     * ClockTicker and start that one.
     */
    Thread           clockThread = new Thread(clockTask);

    // Current section
    private int  currentSection  = 0;
    /**
     * currentSection holds the code of the section on screen. previousSection is where sections 20
     * to 22 return on back, and most navigation buttons write it before they move.
     */
    private int  previousSection = 0;
    /**
     * Every showSection call receives this value unchanged and writes it back. Only
     * loadPreferences gives it a new value, and savePreferences persists it next to the two
     * section codes.
     */
    private long sectionArg      = 0;

    // Service connection
    private boolean   serviceBound    = false;
    /**
     * Set when the service connects and cleared when it disconnects. Each send method returns
     * early while it is null.
     */
    Messenger         serviceMessenger = null;
    /**
     * Attached as replyTo on each outgoing message so the service can answer on ReplyHandler.
     */
    Messenger         replyMessenger   = new Messenger(new ReplyHandler());
    /**
     * Untyped list of NavTab entries that every bindViews call rebuilds.
     */
    ArrayList         navTabs          = new ArrayList();

    /**
     * Main-thread handler for the delayed UI tasks. Each post is preceded by removeCallbacks,
     * which leaves at most one pending copy of each task.
     */
    private final Handler mainHandler = new Handler();

    // 1 = full screen, 2 = normal
    private int layoutMode = 1;

    /**
     * Returns the tracker's isDoubleTap flag. The rate menu action uses it to decide whether to
     * write "L" to KEY_LOGS, which setupDrawer then reads to reveal the logs item.
     */
    private boolean isPurchased() {
        return app.getTracker().isDoubleTap();
    }

    // -------------------------------------------------------------------------
    // Dialog
    // -------------------------------------------------------------------------

    private void showQuestionCountDialog() {
        // Lists four question counts. Only the row whose second column is 1 is offered without the
        // PRO suffix. Picking that row opens the pager (section 5) with an ActionMessage that
        // carries 97 and the count. Picking any other row opens the PRO dialog instead, and the
        // list dialog is dismissed in both cases.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.d_select_the_number_of_questions));

        // {questions, 1 = available without the PRO version}
        final int options[][] = {
                { 5,  1 },
                { 10, 0 },
                { 15, 0 },
                { 20, 0 }
        };

        CharSequence[] items  = new CharSequence[options.length];
        String       suffix = " (" + getResources().getString(R.string.abp_information_only_in_the_PRO_version) + ")";

        // The second column chooses the label. A 1 keeps the plain formatted number, and a 0 adds
        // the suffix, so 10 becomes "10 (" plus the PRO text plus ")".
        for (int i = 0; i < options.length; i++) {
            items[i] = options[i][1] == 1
                    ? AppUtils.formatNumber(options[i][0])
                    : AppUtils.formatNumber(options[i][0]) + suffix;
        }

        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                // Checks the same column as the labels, so only the 5-question row passes.
                boolean allowed = options[which][1] != 0;
                if (allowed) {
                    // The chosen count, for example 5, travels in the fifth constructor argument,
                    // next to the 97 marker that canLeaveQuiz and startQuiz later look for as the
                    // service's main menu.
                    ActionMessage action = new ActionMessage(1, 97, -1, -1, options[which][0], -1, -1, -1);
                    showSection(5, sectionArg, null, action, false);
                } else {
                    AppUtils.showProVersionDialog(MainActivity.this);
                }
                dlg.dismiss();
            }
        });

        builder.create().show();
    }

    private void showFavouriteDialog(final int regionId, int title) {
        // The title joins the favourites string, a space and the caller's string resource id.
        // messageCallback case 6 passes the message's value as that id. "Set all" calls
        // updateFavourites with mode 1 and "reset all" with mode 2, each followed by refreshes,
        // while cancel changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(AppUtils.getDialogIcon());
        builder.setTitle(getResources().getString(R.string.d_favourites) + " " + getResources().getString(title));

        builder.setPositiveButton(getString(R.string.button_set_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                try {
                    // If the update throws, the catch skips both refreshes, and the screen keeps
                    // its old state.
                    RegionMenus.updateFavourites(getApplicationContext(), regionId, 1);
                    refreshFavourites();

                    ActionMessage action = new ActionMessage(1, 1, -1, -1, -1, -1, -1, -1);
                    updateFragment(action);
                } catch (Exception e) {
                }
            }
        });
        builder.setNeutralButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                // user pressed cancel
            }
        });
        builder.setNegativeButton(getString(R.string.button_reset_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                try {
                    RegionMenus.updateFavourites(getApplicationContext(), regionId, 2);
                    refreshFavourites();

                    ActionMessage action = new ActionMessage(1, 1, -1, -1, -1, -1, -1, -1);
                    updateFragment(action);
                } catch (Exception e) {
                }
            }
        });

        builder.create().show();
    }

    /**
     * Returns the fragment stored under fragmentTag, or null if there is none or the lookup
     * throws. Every caller checks the type with instanceof before casting.
     */
    private Fragment currentFragment() {
        Fragment fragment = null;
        try {
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        } catch (Exception e) {
        }
        return fragment;
    }

    private void loadPreferences() {
        // Reads the three values that savePreferences writes. It runs through initData on create,
        // on a configuration change and on the first resume after a restart.
        currentSection  = prefs.getInt(AppPreferences.KEY_SECTION);
        previousSection = prefs.getInt(AppPreferences.KEY_PREVIOUS_SECTION);
        sectionArg      = prefs.getLong(AppPreferences.KEY_SECTION_ARG);
    }

    private void setupDrawer() {
        // Sets the toolbar as the action bar and wires the drawer toggle only when both views
        // exist in the current layout. Otherwise the method does nothing. Any exception aborts the
        // setup silently.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                DrawerLayout drawer = findViewById(R.id.am_drawer_layout);
                if (drawer != null) {
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                            this, drawer, toolbar,
                            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    drawer.addDrawerListener(toggle);
                    toggle.syncState();
                    NavigationView navigationView = findViewById(R.id.am_nav_view);
                    if (navigationView != null) {
                        navigationView.setNavigationItemSelectedListener(this);
                    }
                    // The value "L" makes the logs entry visible. Any other value, including the
                    // default, leaves the entry as the menu resource defines it.
                    String logsValue = prefs.getString(AppPreferences.KEY_LOGS, "");
                    if (logsValue.equals("L")) {
                        MenuItem logsItem = navigationView.getMenu().findItem(R.id.nav_logs);
                        if (logsItem != null) {
                            logsItem.setVisible(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void removeCurrentFragment() {
        // Removes the tagged fragment. onPause calls this, so the restoreSection call in onResume
        // builds a fresh fragment for the saved section.
        try {
            FragmentManager fm  = getSupportFragmentManager();
            Fragment                          frg = fm.findFragmentByTag(fragmentTag);
            if (frg != null) {
                fm.beginTransaction().remove(frg).commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty list only shows a toast. Otherwise dialog 4 asks first, and onDialogPositiveClick
     * code 4 does the actual clearing.
     */
    private void confirmResetFavourites() {
        int count = RegionMenus.countFavourites(getApplicationContext());
        if (count == 0) {
            AppUtils.showToast(getApplicationContext(), Toast.LENGTH_SHORT,
                                      getResources().getString(R.string.d_favorites_list_is_empty));
        } else {
            showInfoDialog(4, null);
        }
    }

    private void savePreferences() {
        // Persists the section state. It runs before each theme restart and in onPause, so the
        // next initData returns to the same place.
        prefs.putInt(AppPreferences.KEY_SECTION, currentSection);
        prefs.putInt(AppPreferences.KEY_PREVIOUS_SECTION, previousSection);
        prefs.putLong(AppPreferences.KEY_SECTION_ARG, sectionArg);
    }

    private boolean handleBack(int mode) {
        // The result tells onBackPressed whether the press was used. A false result sends the
        // press to the double-press exit check.
        boolean result = true;
        try {
            NavigationView navigationView = findViewById(R.id.am_nav_view);
            // With no navigation view in the layout, a back press in layoutMode 1 toggles to the
            // other layout through a theme restart, and the press counts as used.
            if (navigationView == null) {
                if (layoutMode == 1) {
                    switchSection(currentSection, true, null);
                }
            } else {
                MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_circle);
                int section = currentSection;
                // The press starts as used for every section except 1. Cases 1 to 6 then replace
                // this with whether the fragment undid something.
                result = section != 1;
                int targetSection = 4;
                // Trace for section 3: if a country is selected, clearSelection returns true and
                // the target is 3, which equals the section, so nothing is rebuilt. With nothing
                // selected, result is false, so no section is shown and onBackPressed moves on to
                // its exit check. Sections 4, 5 and 6 behave the same way.
                switch (section) {
                    case 1:
                        result = refreshCurrentFragment(1);
                        targetSection = 0;
                        break;
                    case 2:
                        result = refreshCurrentFragment(1);
                        // refreshCurrentFragment has just replaced currentSection with the body
                        // fragment's extra value. If that value is 3, for example, the target 3
                        // differs from 2 and the list is rebuilt.
                        targetSection = currentSection;
                        break;
                    case 3:
                        result = refreshCurrentFragment(1);
                        targetSection = result ? 3 : 1;
                        break;
                    case 4:
                        result = refreshCurrentFragment(1);
                        targetSection = result ? 4 : 1;
                        break;
                    case 5:
                        result = refreshCurrentFragment(1);
                        targetSection = result ? 5 : 4;
                        break;
                    case 6:
                        result = refreshCurrentFragment(1);
                        targetSection = result ? 6 : 1;
                        break;
                    case 20:
                    case 21:
                    case 22:
                        // Sections 20 to 22 return to previousSection. For example, settings
                        // opened from the list go back to 3. A stored 0, or the same section,
                        // falls back to the circle menu.
                        targetSection = previousSection;
                        if (targetSection <= 0 || targetSection == section) {
                            targetSection = 1;
                        }
                        break;
                    default:
                        // Any other code, such as 23, gets no target. Result stays true, so the
                        // press is used without moving.
                        targetSection = 0;
                        break;
                }
                // A used press that leads elsewhere (from the text, info, apps or settings) shows
                // that section.
                if (result && targetSection > 0 && targetSection != section) {
                    showSection(targetSection, sectionArg, null, null, false);
                }
                if (targetSection == 1) {
                    // This is the same lookup as before the switch, so in every branch the circle
                    // entry is the item that gets checked below.
                    menuItem = navigationView.getMenu().findItem(R.id.nav_circle);
                }
                int index = 0;
                // Finds the position of the chosen item in the menu, or keeps 0 if it is not
                // found.
                for (int i = 0; i < navigationView.getMenu().size(); i++) {
                    if (menuItem == navigationView.getMenu().getItem(i)) {
                        index = i;
                        break;
                    }
                }
                navigationView.getMenu().getItem(index).setChecked(true);
            }
        } catch (Exception e) {
            // An exception returns the result reached so far and skips the interstitial.
            return result;
        }
        try {
            // After each back press that gets this far, an interstitial is requested unless the
            // service reports playback.
            if (!ServiceMainApplication.isPlaying()) {
                app.getAdManager().showInterstitial();
            }
        } catch (Exception e) {
        }
        return result;
    }

    private boolean refreshCurrentFragment(int action) {
        // Asks the current fragment to undo its transient state for the current section. True
        // means something was undone. action 1 comes from a back press. Section 2 treats any other
        // action value as "record the caller only".
        boolean result = false;
        try {
            Fragment fragment = currentFragment();
            switch (currentSection) {
                case 6:
                    if (fragment != null && fragment instanceof PlayerFragment) {
                        result = ((PlayerFragment) fragment).stopPlayback(true);
                    }
                    break;
                case 3:
                    if (fragment != null && fragment instanceof CountryListFragment) {
                        result = ((CountryListFragment) fragment).clearSelection();
                    }
                    break;
                case 5:
                    if (fragment != null && fragment instanceof AnthemPagerFragment) {
                        result = ((AnthemPagerFragment) fragment).stopPlaybackIfPlaying();
                    }
                    break;
                case 4:
                    if (fragment != null && fragment instanceof AnthemGridFragment) {
                        result = ((AnthemGridFragment) fragment).resetSelection();
                    }
                    break;
                case 2:
                    if (fragment != null && fragment instanceof AnthemBodyFragment) {
                        if (action == 1) {
                            // A back press in the body fragment returns to the section stored in
                            // its extra field, and sends resume if the service's playback state is
                            // 22.
                            currentSection = ((AnthemBodyFragment) fragment).getOptions().extra;
                            if (ServiceMainApplication.getPlaybackState() == 22) {
                                sendResumeMessage();
                            }
                        } else {
                            // With any other action the extra value is only stored as
                            // previousSection, and currentSection stays 2.
                            previousSection = ((AnthemBodyFragment) fragment).getOptions().extra;
                        }
                        result = true;
                    }
                    break;
                case 1:
                    if (fragment != null && fragment instanceof CircleMenuFragment) {
                        // The circle menu first tries to dismiss a selection, and only if nothing
                        // was dismissed does it run its own back handling.
                        result = ((CircleMenuFragment) fragment).dismissSelection();
                        if (!result) {
                            result = ((CircleMenuFragment) fragment).handleBackPress();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Replaces the single fragment stored under fragmentTag. currentSection and sectionArg are
     * updated first, even for an unknown code. An unknown code creates no fragment, so the old one
     * stays on screen. Section 0 maps to the circle menu (1). The calls in this class all pass
     * navigate as false.
     */
    private void showSection(int section, long arg, ActionRequest request,
                             ActionMessage message, boolean navigate) {
        Fragment fragment;
        try {
            currentSection = section;
            sectionArg     = arg;

            if (section == 0) {
                currentSection = 1;
            }

            // In layoutMode 1 the clock and the app bar are hidden for every section. In any other
            // mode both are shown.
            if (layoutMode == 1) {
                if (timeContainer != null) timeContainer.setVisibility(View.GONE);
                if (appBar       != null) appBar.setVisibility(View.GONE);
            } else {
                if (timeContainer != null) timeContainer.setVisibility(View.VISIBLE);
                if (appBar       != null) appBar.setVisibility(View.VISIBLE);
            }

            switch (currentSection) {
                case 1:
                    fragment = new CircleMenuFragment(this, messageCallback);
                    break;
                case 2:
                    fragment = new AnthemBodyFragment(this, messageCallback, request);
                    break;
                case 3:
                    fragment = new CountryListFragment(this, messageCallback);
                    break;
                case 4:
                    fragment = new AnthemGridFragment(this, messageCallback, message);
                    break;
                case 5:
                    int viewerLayout = R.layout.activity_main_fragment_viewer_portrait;
                    // Only landscape changes the viewer layout. Full-screen mode also hides the
                    // clock and both bars, while normal mode shows the clock and the controls.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (layoutMode == 1) {
                            if (timeContainer != null) timeContainer.setVisibility(View.GONE);
                            if (controlsBar   != null) { controlsBar.setVisibility(View.GONE); bottomBar.setVisibility(View.GONE); }
                            viewerLayout = R.layout.activity_main_fullscreen_fragment_viewer_landscape;
                        } else {
                            if (timeContainer != null) timeContainer.setVisibility(View.VISIBLE);
                            if (controlsBar   != null) controlsBar.setVisibility(View.VISIBLE);
                            viewerLayout = R.layout.activity_main_fragment_viewer_landscape;
                        }
                    }
                    fragment = new AnthemPagerFragment(this, viewerLayout, messageCallback,
                            layoutMode, message);
                    break;
                case 6:
                    int playerHeight = 0;
                    if (mapButton != null) {
                        // A button 120 px tall, for example, gives 96. The height stays 0 when the
                        // button is missing or not yet measured.
                        playerHeight = (int) (mapButton.getHeight() * 0.8);
                    }
                    fragment = new PlayerFragment(1L,
                            messageCallback, playerHeight);
                    break;
                case 20:
                    fragment = new InfoFragment();
                    break;
                case 21:
                    fragment = new OurAppsFragment();
                    break;
                case 22:
                    fragment = new SettingsFragment(messageCallback);
                    break;
                case 23:
                    fragment = new LogsFragment(messageCallback);
                    break;
                default:
                    fragment = null;
                    break;
            }

            if (fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                // Replacing under the shared tag discards the previous section's fragment. commit
                // only schedules the transaction, so the new fragment becomes findable after the
                // transaction runs.
                fm.beginTransaction().replace(R.id.frame_container, fragment, fragmentTag).commit();
            }

            if (navigate && !ServiceMainApplication.isPlaying()) {
                app.getAdManager().showInterstitial();
            }
        } catch (Exception e) {
        }
    }

    private boolean updateFragment(ActionMessage message) {
        // Pushes a refresh into the current fragment according to the section. Only the pager
        // receives the message. Sections 1, 2 and 20 and above are ignored. A null message, as
        // sent by refreshTask, onAdEvent and onConfigurationChanged, reaches applySelection
        // unchanged. The method returns false in every case.
        try {
            Fragment fragment = currentFragment();
            switch (currentSection) {
                case 5:
                    if (fragment != null && fragment instanceof AnthemPagerFragment) {
                        ((AnthemPagerFragment) fragment).applySelection(message, 0);
                    }
                    break;
                case 4:
                    if (fragment != null && fragment instanceof AnthemGridFragment) {
                        ((AnthemGridFragment) fragment).reloadData();
                    }
                    break;
                case 3:
                    if (fragment != null && fragment instanceof CountryListFragment) {
                        ((CountryListFragment) fragment).refreshAll();
                    }
                    break;
                case 6:
                    if (fragment != null && fragment instanceof PlayerFragment) {
                        ((PlayerFragment) fragment).applyPlayback(false, true);
                    }
                    break;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean updateFavouriteFragment(ActionMessage message) {
        try {
            Fragment fragment = currentFragment();
            // Only the grid reacts, and only when the message's groupId differs from its selected
            // type, so repeating the current type does nothing.
            if (currentSection == 4 && fragment != null && fragment instanceof AnthemGridFragment) {
                AnthemGridFragment gridFragment = (AnthemGridFragment) fragment;
                if (gridFragment.getSelectedType() != message.groupId) {
                    gridFragment.selectType(message);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void setContentLayout() {
        try {
            // Theme 1 selects the full-screen layout and any other value the normal one. This must
            // run before bindViews, which looks up its views in the new content.
            int contentLayout = ThemeHelper.getCurrentTheme() == 1
                    ? R.layout.activity_main_fullscreen
                    : R.layout.activity_main;
            setContentView(contentLayout);
        } catch (Exception e) {
        }
    }

    private void switchSection(int section, boolean toggleFullScreen,
                               ActionMessage message) {
        // A code of 0 or less keeps the current section. For example, restoreSection passes 0.
        if (section <= 0) {
            section = currentSection;
        }
        // In full-screen mode the section is rebuilt through showSectionDelayed, which reapplies
        // the immersive flags 300 ms later. Normal mode rebuilds the section directly.
        if (layoutMode == 1) {
            if (toggleFullScreen) {
                // The mode flips before saving and restarting, and also before the rebuild below,
                // so that rebuild already uses the new mode's bar visibility.
                layoutMode = 2;
                // Saved first so that the restarted activity reads the same section in initData.
                savePreferences();
                ThemeHelper.setThemeAndRestart(this, layoutMode);
            }
            showSectionDelayed(section, true, message);
        } else {
            if (toggleFullScreen) {
                layoutMode = 1;
                savePreferences();
                ThemeHelper.setThemeAndRestart(this, layoutMode);
            }
            showSection(section, sectionArg, null, message, false);
        }
    }

    private void restoreSection() {
        try {
            // A stored 0 is shown as the circle menu. Codes 1, 2, 3, 5 and 6 go through the quiz
            // check. Any other code, such as 4 or 22, goes to switchSection(0), which keeps
            // currentSection and shows it without that check.
            if (currentSection == 0) {
                currentSection = 1;
            }
            int[] validSections = {1, 2, 3, 5, 6};
            boolean isValid     = false;
            for (int section : validSections) {
                if (currentSection == section) {
                    isValid = true;
                    break;
                }
            }
            if (isValid) {
                selectSection(currentSection);
            } else {
                switchSection(0, false, null);
            }
        } catch (Exception e) {
        }
    }

    private void selectSection(int section) {
        // The move happens only when canLeaveQuiz allows it. Otherwise the user gets the quiz
        // toast and stays put.
        if (canLeaveQuiz(section)) {
            switchSection(section, false, null);
        }
    }

    private void showGrid() {
        if (canLeaveQuiz(0)) {
            // While the service plays, the grid button opens the pager (5) instead of the grid
            // (4).
            int sectionId = ServiceMainApplication.isPlaying() ? 5 : 4;
            ActionMessage message = new ActionMessage(1, 1, -1, -1, -1, -1, -1, -1);
            showSection(sectionId, sectionArg, null, message, false);
        }
    }

    /**
     * Cancels any pending hideActionBarTask and rebuilds the section only when rebuild is true.
     * It then reapplies the system UI flags 300 ms later. restoreTask passes false, so only the
     * flags are reapplied.
     */
    private void showSectionDelayed(int section, boolean rebuild, ActionMessage message) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        mainHandler.removeCallbacks(hideActionBarTask);
        if (rebuild) {
            showSection(section, sectionArg, null, message, false);
        }
        mainHandler.postDelayed(hideSystemUiTask, 300);
    }

    private void startQuiz() {
        // Uses the same test as canLeaveQuiz: the service is playing with main menu 97. A new
        // question-count dialog is refused while that holds.
        boolean quizRunning = ServiceMainApplication.isPlaying()
                && ServiceMainApplication.getMainMenu() == 97;
        if (quizRunning) {
            AppUtils.showToast(getApplicationContext(), Toast.LENGTH_SHORT,
                    getResources().getString(R.string.d_quiz_active));
        } else {
            showQuestionCountDialog();
        }
    }

    private void logRateEvent(TimedEvent.EventType type) {
        // Stamps the event with Clock.now() and hands it to the tracker.
        app.getTracker().addEvent(Clock.now(), type);
    }

    private boolean canLeaveQuiz(int nextSection) {
        boolean quizRunning = ServiceMainApplication.isPlaying()
                && ServiceMainApplication.getMainMenu() == 97;
        // Example: with a quiz running, staying in the pager (current 5, next 5) is allowed. The
        // grid and favourites actions pass 0, so they are refused with the toast.
        boolean result = !quizRunning
                || (currentSection == 5 && nextSection == 5);
        if (!result) {
            AppUtils.showToast(getApplicationContext(), Toast.LENGTH_SHORT,
                    getResources().getString(R.string.d_quiz_active));
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // Runnables
    // -------------------------------------------------------------------------

    private final Runnable hideSystemUiTask = new Runnable() {
        @Override
        public void run() {
            // These flags hide the status and navigation bars and lay out the content as if they
            // were absent. A swipe brings the bars back, which fires the visibility listener set
            // up in bindViews and schedules restoreTask.
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    private final Runnable hideActionBarTask = new Runnable() {
        @Override
        public void run() {
            // Hides the action bar when one exists, the counterpart of the show call in
            // showSectionDelayed.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    };

    private final Runnable restoreTask = new Runnable() {
        // Passes false, so the section is not rebuilt. The action bar is shown and the immersive
        // flags return 300 ms later.
        @Override public void run() { showSectionDelayed(currentSection, false, null); }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each touch pushes the restore 3000 ms further out. Returning false lets the touch
            // continue to the view.
            scheduleRestore(3000);
            return false;
        }
    };

    private final Runnable refreshTask = new Runnable() {
        // Runs with a null message, so the pager gets applySelection(null, 0) and the other
        // sections refresh normally.
        @Override public void run() { updateFragment(null); }
    };

    private void scheduleRefresh(int delayMs) {
        // Removing the pending task first merges bursts. Two calls 200 ms apart produce one
        // refresh, 500 ms after the second call.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.postDelayed(refreshTask, delayMs);
    }

    private void scheduleRestore(int delayMs) {
        // Uses the same removal, so repeated touches or bar reveals leave a single restore, 3000
        // ms after the last one.
        mainHandler.removeCallbacks(restoreTask);
        mainHandler.postDelayed(restoreTask, delayMs);
    }

    /**
     * Background loop that asks the UI thread to redraw the clock about once a second while
     * clockRunning is set. It ends on requestStop or interrupt. A new one is started by each
     * bindViews and by onResume after a stop, and the old loop notices its flag within a second.
     */
    public class ClockTicker implements Runnable {
        /**
         * volatile, so a requestStop made on the UI thread is seen by the loop thread without
         * locking.
         */
        private volatile boolean stopRequested = false;

        private void setStopRequested(boolean value) {
            if (stopRequested != value) {
                stopRequested = value;
            }
        }

        public void requestStop() {
            setStopRequested(true);
        }

        @Override
        public void run() {
            setStopRequested(false);
            // Both exit conditions are checked once per pass, so a stop takes effect at most one
            // sleep later.
            while (!Thread.currentThread().isInterrupted() && !stopRequested) {
                try {
                    if (clockRunning) {
                        updateClock();
                    }
                    // The loop sleeps even while clockRunning is false, so a paused clock still
                    // wakes once a second.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt status that sleep cleared, so the while test ends the
                    // loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Service binding
    // -------------------------------------------------------------------------

    private void bindPlaybackService() {
        Intent intent = new Intent(this, ServiceMainApplication.class);
        // BIND_AUTO_CREATE creates the service if needed. serviceBound is set as soon as the
        // request is made, but sends still wait for onServiceConnected because they also need
        // serviceMessenger.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void unbindPlaybackService() {
        // Unbinds only after a bind was requested, and resets the flag so a second call does
        // nothing.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the service's binder. From here on the send methods can reach the service.
            serviceMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection is lost. Sends return early until the service connects
            // again.
            serviceMessenger = null;
        }
    };

    /**
     * Empty hook that onCreate and onRestoreInstanceState call with the saved state bundle.
     */
    protected void readBundle(Bundle bundle) {
    }

    protected void initData() {
        // Loads the persisted section state before bindViews and restoreSection use it.
        loadPreferences();
    }

    protected void bindViews() {
        // Looks up views in the current content layout and wires their listeners, so it must
        // follow setContentLayout. It runs from onCreate, from onResume after a restart, from
        // onConfigurationChanged and for message codes 103 to 110.
        try {
            rootView = findViewById(R.id.am_rl_main);
            // A no-op click listener makes the root view clickable, so taps on empty space stop
            // there.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // bars became visible again in full screen mode
                    if (ThemeHelper.getCurrentTheme() == 1 && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        scheduleRestore(3000);
                    }
                }
            });
            decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
            });
            adContainer = findViewById(R.id.am_ll_admob);
            controlsBar = findViewById(R.id.nam_ll_controls);
            appBar      = findViewById(R.id.am_ll_app_bar_main);
            bottomBar   = findViewById(R.id.am_ll_bottom);

            backButton = findViewById(R.id.nam_fl_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBack(1);
                }
            });
            circleButton = findViewById(R.id.nam_fl_circle);
            circleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSection(1);
                }
            });
            listButton = findViewById(R.id.nam_fl_list);
            listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // List, grid, map, quiz and favourites each record the section they leave
                    // before moving. Circle, back and full screen do not.
                    previousSection = currentSection;
                    selectSection(3);
                }
            });
            gridButton = findViewById(R.id.nam_fl_grid);
            gridButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousSection = currentSection;
                    showGrid();
                }
            });
            mapButton = findViewById(R.id.nam_fl_map);
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousSection = currentSection;
                    selectSection(6);
                }
            });
            quizButton = findViewById(R.id.nam_fl_quiz);
            quizButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousSection = currentSection;
                    // previousSection is written even if the question dialog is later dismissed
                    // without a choice.
                    startQuiz();
                }
            });
            favouritesButton = findViewById(R.id.nam_fl_favourites);
            favouritesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousSection = currentSection;
                    showFavourites();
                }
            });
            fullScreenButton = findViewById(R.id.nam_fl_full_screen);
            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the current section across the switch to the other layout mode.
                    switchSection(currentSection, true, null);
                }
            });

            // The list is cleared first, so the size test always passes, and each bind ends with
            // five inactive tabs for back, circle, list, grid and map.
            navTabs.clear();
            if (navTabs.size() == 0) {
                navTabs.add(new NavTab(1, backButton, false));
                navTabs.add(new NavTab(2, circleButton, false));
                navTabs.add(new NavTab(3, listButton, false));
                navTabs.add(new NavTab(4, gridButton, false));
                navTabs.add(new NavTab(5, mapButton, false));
            }

            timeView      = findViewById(R.id.am_tv_time);
            timeContainer = findViewById(R.id.am_ll_time);
            // Each bind stops the previous ticker thread and starts a new one.
            if (clockTask != null) ((ClockTicker) clockTask).requestStop();
            clockTask     = new ClockTicker();
            clockThread   = new Thread(clockTask);
            // The new thread starts immediately. clockRunning decides whether it actually updates
            // the text.
            clockThread.start();
        } catch (Exception e) {
        }
    }

    // -------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------

    public class NavTab {
        /**
         * The tab number is 1 to 5 as assigned in bindViews. view is the matching button, and
         * every tab is created with active false.
         */
        public int         id;
        public FrameLayout view;
        public boolean     active;

        public NavTab(int id, FrameLayout view, boolean active) {
            this.id     = id;
            this.view   = view;
            this.active = active;
        }
    }

    /**
     * Handles answers from the service on the main thread, because the handler is created with the
     * activity. What 5 makes the current fragment drop its selection or stop playback, much like a
     * back press. What 6 refreshes the body fragment's buttons.
     */
    class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Fragment fragment = currentFragment();
            switch (message.what) {
                case 5:
                    String serviceData = message.getData().getString("service_data");
                    switch (currentSection) {
                        case 1:
                            if (fragment != null && fragment instanceof CircleMenuFragment) {
                                ((CircleMenuFragment) fragment).dismissSelection();
                                ((CircleMenuFragment) fragment).handleBackPress();
                            }
                            break;
                        case 2:
                            if (fragment != null && fragment instanceof AnthemBodyFragment) {
                                // Unlike the other sections, the body fragment leaves: it returns
                                // to its extra section, rebuilds it, and sends resume when the
                                // playback state is 22.
                                currentSection = ((AnthemBodyFragment) fragment).getOptions().extra;
                                showSection(currentSection, sectionArg, null, null, false);
                                if (ServiceMainApplication.getPlaybackState() == 22) {
                                    sendResumeMessage();
                                }
                            }
                            break;
                        case 3:
                            if (fragment != null && fragment instanceof CountryListFragment) {
                                ((CountryListFragment) fragment).clearSelection();
                            }
                            break;
                        case 4:
                            if (fragment != null && fragment instanceof AnthemGridFragment) {
                                ((AnthemGridFragment) fragment).resetSelection();
                            }
                            break;
                        case 5:
                            if (fragment != null && fragment instanceof AnthemPagerFragment) {
                                ((AnthemPagerFragment) fragment).stopPlaybackIfPlaying();
                            }
                            break;
                        case 6:
                            if (fragment != null && fragment instanceof PlayerFragment) {
                                ((PlayerFragment) fragment).stopPlayback(true);
                            }
                            break;
                    }
                    break;
                case 6:
                    if (currentSection == 2 && fragment != null && fragment instanceof AnthemBodyFragment) {
                        ((AnthemBodyFragment) fragment).refreshButtons();
                    }
                    break;
            }
        }
    }

    /**
     * The channel that fragments use to ask the activity for navigation, favourite changes,
     * dialogs, playback and restarts. Returning false lets the Handler's own handleMessage run,
     * which does nothing for a plain Handler.
     */
    Handler messageCallback = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    ActionRequest request = (ActionRequest) message.obj;
                    // Only requests of type 1 open the body section, and the request is handed on
                    // to the new fragment.
                    if (request.type == 1) {
                        showSection(2, sectionArg, request, null, false);
                    }
                    break;
                }
                case 5: {
                    ActionMessage actionMsg = (ActionMessage) message.obj;
                    // A groupId of 0 is ignored. Any other value may switch the grid to that type.
                    if (actionMsg.groupId != 0) {
                        updateFavouriteFragment(actionMsg);
                    }
                    break;
                }
                case 100:
                    restartApp(1);
                    break;
                case 600:
                    finish();
                    break;
                case 6:
                    ActionMessage dialogMsg = (ActionMessage) message.obj;
                    // groupId selects the region and value is used as the string resource id for
                    // the title suffix.
                    showFavouriteDialog(dialogMsg.groupId, dialogMsg.value);
                    break;
                case 7:
                    ActionMessage pagerMsg = (ActionMessage) message.obj;
                    if (pagerMsg.groupId != 0) {
                        switchSection(5, false, pagerMsg);
                    }
                    break;
                case 8: {
                    ActionMessage toggleMsg = (ActionMessage) message.obj;
                    // Inverts the current state. A value of 0 writes flag 1, and a nonzero value
                    // such as 1 writes 0.
                    int           flag = toggleMsg.value != 0 ? 0 : 1;
                    RegionMenus.setFavourite(getApplicationContext(), toggleMsg.itemId, flag);
                    refreshFavourites();
                    break;
                }
                case 10:
                    AppUtils.showProVersionDialog(MainActivity.this);
                    break;
                case 13: {
                    ActionMessage stateMsg = (ActionMessage) message.obj;
                    if (stateMsg.itemId != 0) {
                        // State 0 writes 1 and state 1 writes 0. Other states write nothing but
                        // still refresh the fragment. An itemId of 0 skips both steps, yet
                        // refreshFavourites still runs.
                        int flag = stateMsg.state == 0 ? 1 : 0;
                        if (stateMsg.state == 0 || stateMsg.state == 1) {
                            RegionMenus.setFavourite(getApplicationContext(), stateMsg.itemId, flag);
                        }
                        updateFragment(stateMsg);
                    }
                    refreshFavourites();
                    break;
                }
                case 50: {
                    // Any other payload type is ignored. Playback options are read fresh on each
                    // request, so a changed setting applies to the next track.
                    if (message.obj instanceof AnthemRecord) {
                        AnthemRecord record  = (AnthemRecord) message.obj;
                        AppPreferences      prefs   = new AppPreferences(getApplicationContext());
                        AppPreferences.PlaybackOptions  options = prefs.getPlaybackOptions();
                        sendPlaybackMessage(1,
                                record.soundRes, record.drawableRes, record.index,
                                record.mainMenu, options.notificationActive, record.title,
                                record.details.text, options.playingLoop);
                    }
                    break;
                }
                case 51:
                    sendStopMessage();
                    break;
                case 52:
                    sendPauseMessage();
                    break;
                case 53:
                    sendResumeMessage();
                    break;
                case 101:
                    previousSection = currentSection;
                    showSection(20, sectionArg, null, null, false);
                    break;
                // Each of these codes rebinds the views, which also replaces the clock thread.
                case 103: case 104: case 105: case 106:
                case 107: case 108: case 109: case 110:
                    bindViews();
                    break;
            }
            return false;
        }
    });

    public void sendStopMessage() {
        if (!serviceBound || serviceMessenger == null) return;
        // Every send returns early while serviceBound is false or the service is not connected,
        // and sets replyTo so the answer reaches ReplyHandler.
        Message message = Message.obtain(null, 2, 0, 0);
        try {
            message.replyTo = replyMessenger;
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendPlaybackMessage(int mode, int resSound, int resDrawable,
                                    int index, int mainMenu, boolean notification,
                                    String title, String text, boolean loop) {
        if (!serviceBound || serviceMessenger == null) return;
        // The bundle keys must match the ones the service reads. What 1 carries the track, while
        // stop, pause and resume send what 2, 3 and 4 with no data.
        Message message = Message.obtain(null, 1, 0, 0);
        try {
            message.replyTo = replyMessenger;
            Bundle data = new Bundle();
            data.putInt("von_mode", mode);
            data.putInt("von_res_sound", resSound);
            data.putInt("von_res_drawable", resDrawable);
            data.putInt("von_index", index);
            data.putInt("von_main_menu", mainMenu);
            data.putBoolean("von_notification_active", notification);
            data.putString("von_title", title);
            data.putString("von_text", text);
            data.putBoolean("von_playing_loop", loop);
            message.setData(data);
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void refreshFavourites() {
        // Builds the same fixed action message as the favourite dialog and pushes it through
        // updateFragment. Codes 8 and 13 and both dialog buttons rely on this.
        ActionMessage action = new ActionMessage(1, 1, -1, -1, -1, -1, -1, -1);
        updateFragment(action);
    }

    public void sendPauseMessage() {
        if (!serviceBound || serviceMessenger == null) return;
        // What 3 is the pause command. It has no data, and the reply goes to ReplyHandler.
        Message message = Message.obtain(null, 3, 0, 0);
        try {
            message.replyTo = replyMessenger;
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void restartApp(int mask) {
        try {
            // Relaunches the package's launch activity with CLEAR_TOP and CLEAR_TASK, so the
            // current task is replaced. If the package has no launch intent,
            // getLaunchIntentForPackage returns null and the catch swallows the failure.
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Stored before the new activity starts so that it can read the restart mode.
            RestartHelper.setRestartMode(this, 2);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void showFavourites() {
        // An empty list only gives a toast. Otherwise the quiz check runs with 0 as the next
        // section, so a running quiz blocks this action. On success the pager opens with an
        // ActionMessage carrying 96.
        int count = RegionMenus.countFavourites(getApplicationContext());
        if (count == 0) {
            AppUtils.showToast(getApplicationContext(), Toast.LENGTH_SHORT,
                    getResources().getString(R.string.d_favorites_list_is_empty));
        } else if (canLeaveQuiz(0)) {
            currentSection = 5;
            ActionMessage action = new ActionMessage(1, 96, -1, -1, -1, -1, -1, -1);
            showSection(5, sectionArg, null, action, false);
        }
    }

    /**
     * Only codes 4, 7, 8, 9 and 50 fill a title. Any other code leaves it empty and no dialog is
     * shown. The same code is passed to the dialog, and onDialogPositiveClick handles 4, 9 and 50
     * under those codes.
     */
    void showInfoDialog(int dialogCode, Object extra) {
        try {
            String title = "";
            String text  = "";
            String positiveTitle = "";
            String negativeTitle = "";

            switch (dialogCode) {
                case 4:
                    title = getResources().getString(R.string.d_reset_favourites);
                    text  = getResources().getString(R.string.d_reset_favourites);
                    positiveTitle = getResources().getString(R.string.button_ok);
                    negativeTitle = getResources().getString(R.string.button_dont);
                    break;
                case 50:
                    title = getResources().getString(R.string.s_rodo_title);
                    text  = getResources().getString(R.string.s_rodo_withdrawal_of_consent);
                    positiveTitle = getResources().getString(R.string.button_ok);
                    negativeTitle = getResources().getString(R.string.button_dont);
                    break;
                case 7:
                    title = getResources().getString(R.string.s_permissions_needed);
                    text  = getResources().getString(R.string.s_need_permissions_gps);
                    positiveTitle = getResources().getString(R.string.button_ok);
                    negativeTitle = getResources().getString(R.string.button_dont);
                    break;
                case 8:
                    title = getResources().getString(R.string.s_permissions_needed);
                    text  = getResources().getString(R.string.s_need_permissions_gps)
                            + ". " + getResources().getString(R.string.s_no_permissions);
                    positiveTitle = getResources().getString(R.string.button_ok);
                    negativeTitle = getResources().getString(R.string.button_dont);
                    break;
                case 9:
                    title = getResources().getString(R.string.l_buy_button);
                    text  = getResources().getString(R.string.d_buy_full_version);
                    positiveTitle = getResources().getString(R.string.button_ok);
                    negativeTitle = getResources().getString(R.string.button_dont);
                    break;
            }

            // An empty title means a code with no dialog, so nothing is shown.
            if (!title.equals("")) {
                RegionDialogFragment fragment = RegionDialogFragment.newInstance(
                        dialogCode, title, text, positiveTitle, negativeTitle, "", 0L, 0.0, 0.0);
                // Uses the platform fragment manager, not the support manager that holds the
                // section fragments.
                fragment.show(getFragmentManager(), "dialog");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        try {
            // Stays 0 for actions such as reset favourites, buy and withdrawal of consent, which
            // run their own flow instead of changing section.
            int section      = 0;

            switch (menuItem.getItemId()) {
                case R.id.nav_circle:
                    section = 1;
                    break;
                case R.id.nav_list:
                    previousSection = currentSection;
                    section = 3;
                    break;
                case R.id.nav_grid:
                    previousSection = currentSection;
                    section = 4;
                    break;
                case R.id.nav_map:
                    previousSection = currentSection;
                    section = 6;
                    break;
                case R.id.nav_settings:
                    previousSection = currentSection;
                    section = 22;
                    break;
                case R.id.nav_info:
                    previousSection = currentSection;
                    section = 20;
                    break;
                case R.id.nav_logs:
                    // Logs leaves previousSection alone. A back press from section 23 then stays
                    // put, because handleBack gives it no target.
                    section = 23;
                    break;
                case R.id.nav_our_apps:
                    previousSection = currentSection;
                    section = 21;
                    break;
                case R.id.nav_reset_favourites:
                    confirmResetFavourites();
                    break;
                case R.id.nav_favourites:
                    showFavourites();
                    break;
                case R.id.nav_buy_full_version:
                    showInfoDialog(9, null);
                    break;
                case R.id.nav_withdrawal_of_consent:
                    showInfoDialog(50, null);
                    break;
            }

            if (section > 0) {
                showSection(section, sectionArg, null, null, false);
            }

            DrawerLayout drawerLayout = findViewById(R.id.am_drawer_layout);
            if (drawerLayout != null) {
                // The drawer closes after any item handled without an exception.
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        } catch (Exception e) {
        }
        // Returning true tells NavigationView to show the item as selected.
        return true;
    }

    public void sendResumeMessage() {
        if (!serviceBound || serviceMessenger == null) return;
        // What 4 is the resume command. It has no data, and the reply goes to ReplyHandler.
        Message message = Message.obtain(null, 4, 0, 0);
        try {
            message.replyTo = replyMessenger;
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdEvent(AdSlot slot, AdEvent eventType) {
        try {
            // Any ad event, whatever the slot or type, refreshes the current fragment with a null
            // message.
            updateFragment(null);
        } catch (Exception e) {
        }
    }

    /**
     * Declining or dismissing any of these dialogs changes nothing.
     */
    public void onDialogNegativeClick(int dialogId) {
    }

    public void onDialogNeutralClick(int dialogId) {
    }

    public void onDialogPositiveClick(int dialogId, long itemId, double menuId, double action) {
        try {
            // The ids match the codes given to showInfoDialog. Codes 7 and 8 have no positive
            // action here.
            switch (dialogId) {
                case 4:
                    // Clears the stored favourite ids directly, then refreshes the screen so it
                    // shows the empty list.
                    new AppPreferences(getApplicationContext()).putString(AppPreferences.FAVOURITE_IDS, "");
                    refreshFavourites();
                    break;
                case 9:
                    AppUtils.openUrl(getApplicationContext(),
                            AppUtils.getStoreUrl(getApplicationContext(), true));
                    break;
                case 50:
                    app.getAdManager().showConsentForm();
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void updateClock() {
        // Called from the ticker thread and posts the update to the UI thread. The text has the
        // form "09:05:07", and any failure leaves the previous text.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String timeText = Clock.formatNow("HH:mm:ss");
                            timeView.setText(timeText);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    // -------------------------------------------------------------------------
    // Back-press navigation
    // -------------------------------------------------------------------------

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so resources resolve through
        // ContextHelper's wrapper.
        super.attachBaseContext(ContextHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Order of handling: an open drawer is closed first. Otherwise handleBack runs, and the
        // exit path is reached only when it reports the press as unused.
        boolean handled = false;

        DrawerLayout drawerLayout = findViewById(R.id.am_drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            handled = true;
        }

        if (!handled) {
            boolean refreshed = handleBack(1);
            if (!refreshed) {
                long currentTime = Clock.now();
                // Example: presses at 10000 and 10600 differ by 600, which is under 1000, so the
                // activity ends. A second press at 11200 instead shows the toast again and
                // restarts the window.
                if (currentTime - lastBackPressTime < 1000) {
                    ((TMApplication) getApplication()).dispatchActivityEnd(this);
                    // The application is told that the activity is ending before the default back
                    // handling finishes it.
                    super.onBackPressed();
                } else {
                    AppUtils.showToast(getApplicationContext(), Toast.LENGTH_SHORT,
                            getResources().getString(R.string.a_press_again_to_exit));
                    lastBackPressTime = currentTime;
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Activity lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the screen in place. Preferences are saved first so initData reloads the same
        // section, which is then shown again in the new layout. The banner is paused before its
        // container is replaced and resumed into the new adContainer that bindViews found.
        super.onConfigurationChanged(newConfig);
        try {
            app.getAdManager().pauseBanner();
            savePreferences();
            setContentLayout();
            initData();
            bindViews();
            setupDrawer();
            app.getAdManager().resumeBanner(this, adContainer);
            // Rebuilds the reloaded section in the new layout, then refreshes the new fragment
            // once.
            restoreSection();
            updateFragment(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs is created and initialized before super.onCreate, ahead of initData, which reads
        // it.
        prefs = new AppPreferences(this);
        prefs.initialize(false);
        super.onCreate(savedInstanceState);
        try {
            setContentLayout();
            uiHandler = new Handler();
            readBundle(savedInstanceState);
            initData();
            bindViews();
            setupDrawer();
            // layoutMode is read after applyTheme so that it matches the theme actually applied.
            ThemeHelper.applyTheme(this);
            layoutMode                     = ThemeHelper.getCurrentTheme();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            app                            = (TMApplication) getApplication();
            app.getAdManager().setConsentListener(null);
            app.getAdManager().setActivity(this);
            app.getAdManager().setAdEventListener(this);
            // The banner is placed in the adContainer found by bindViews, which therefore must run
            // first.
            app.getAdManager().init(this, defaultDisplay, adContainer, false, 0);
            // Setting this flag makes the first onResume skip a second rebuild of views that were
            // just bound.
            resumed = true;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main, menu);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Destroys the banner and unbinds the service. Each step sits inside the same try, so
            // an exception skips the rest.
            app.getAdManager().destroyBanner();
            unbindPlaybackService();
            uiHandler = null;
            prefs     = null;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_our_apps:
                    // The apps action records an A_TYPE_FIRST event and the rate action a
                    // B_TYPE_SECOND event before acting.
                    logRateEvent(TimedEvent.EventType.A_TYPE_FIRST);
                    previousSection = currentSection;
                    showSection(21, sectionArg, null, null, false);
                    return true;
                case R.id.action_rate:
                    logRateEvent(TimedEvent.EventType.B_TYPE_SECOND);
                    if (isPurchased()) {
                        // Writes "L" so that the next setupDrawer shows the logs entry.
                        prefs.putString(AppPreferences.KEY_LOGS, "L");
                    }
                    String storeUrl = AppUtils.getStoreUrl(this, false);
                    AppUtils.openUrl(this, storeUrl);
                    return true;
                case R.id.action_settings:
                    previousSection = currentSection;
                    showSection(22, sectionArg, null, null, false);
                    return true;
            }
        } catch (Exception e) {
        }
        // Unhandled ids and any exception fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops clock drawing at once and asks the ticker to end. onResume starts a new ticker
            // when it finds this stop flag set.
            clockRunning = false;
            if (clockTask != null) {
                ((ClockTicker) clockTask).requestStop();
            }
            // Saves the section before dropping the fragment, so onResume can build it again.
            savePreferences();
            removeCurrentFragment();
            app.getAdManager().pauseBanner();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without changing the menu, so it is shown as inflated.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            ((TMApplication) getApplication()).dispatchActivityWithHandler(this, messageCallback);
            // Clearing the flag makes the coming onResume rebuild the content layout, views and
            // drawer.
            resumed = false;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            ((TMApplication) getApplication()).dispatchActivityWithHandler(this, messageCallback);
            // Passes the restored bundle to the empty readBundle hook.
            readBundle(savedInstanceState);
        } catch (Exception e) {
        }
    }

    /**
     * Order matters here. The clock is enabled first, the views are rebuilt only after a restart,
     * a stopped ticker is started again, and the banner resumes into the current container. The
     * section is restored after the permission request, and a single refresh is scheduled 500 ms
     * later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            clockRunning = true;
            if (!resumed) {
                setContentLayout();
                initData();
                bindViews();
                setupDrawer();
            } else {
                resumed = false;
            }
            // A pause without a restart stopped the ticker and bound no new one.
            if (clockTask != null && ((ClockTicker) clockTask).stopRequested) {
                clockTask   = new ClockTicker();
                clockThread = new Thread(clockTask);
                clockThread.start();
            }
            app.getAdManager().resumeBanner(this, adContainer);
            if (!AppUtils.hasPermissions(this)) {
                AppUtils.requestPermissions(this);
            }
            restoreSection();
            // A stored consent error is formatted and shown as a toast. An empty result shows
            // nothing.
            String message = MessageUtils.format(app.getAdManager().getLastConsentError());
            if (!message.equals("")) {
                AppUtils.showToast(getApplicationContext(), Toast.LENGTH_SHORT, message);
            }
            // One merged refresh of the new or restored fragment follows 500 ms later.
            scheduleRefresh(500);
            resumed = true;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            ((TMApplication) getApplication()).dispatchActivityEvent(this);
        } catch (Exception e) {
        }
        // The application is notified before the framework saves the instance state.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Binds on every start. Sends succeed only after onServiceConnected delivers the
            // messenger.
            bindPlaybackService();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        // Nothing extra happens on stop. The service stays bound until onDestroy unbinds it.
        super.onStop();
    }
}
