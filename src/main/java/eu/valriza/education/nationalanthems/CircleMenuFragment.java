/*
 * Shows a main circle menu and nine region circles as nested menus tracked in a
 * CircleMenuRegistry, and turns presses and clicks on their items into requests posted through
 * postMessage. setupViews registers every circle with its parent and fills it with items, then
 * attaches touch listeners, then restoreMenuState brings back the stored menu and selection,
 * adjusted to ServiceMainApplication's state while it is active. The circle callbacks share
 * currentMenuId, selectedItemId, previewItemId and lastSelectedId: selectInCircle changes the
 * selection, switchMenu hides and shows circles and announces an item, and updateMenuTitle
 * rebuilds the breadcrumb text after each change. onPause frees the shown circle's images and
 * saves the menu and selection to preferences.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zaldano.circle.CircleItemView;
import zaldano.circle.CircleMenuRegistry;

import app.drawing.ActionRequest;
import app.ui.AppUtils;
import app.ui.RegionMenus;
import preferences.AppPreferences;

import eu.valriza.education.nationalanthems.circle.CircleLayout;
import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

import java.util.ArrayList;

public class CircleMenuFragment extends BaseFragment implements
        CircleLayout.OnItemClickListener,
        CircleLayout.OnItemSelectedListener,
        CircleLayout.OnRotationFinishedListener,
        CircleLayout.OnItemDownListener {

    private RelativeLayout circleMenuRoot;
    private TextView menuNameText;
    private CircleLayout mainMenuCircle;
    private CircleLayout southAmericaCircle;
    private CircleLayout northAmericaCircle;
    private CircleLayout africa1Circle;
    private CircleLayout africa2Circle;
    private CircleLayout europe1Circle;
    private CircleLayout europe2Circle;
    private CircleLayout asia1Circle;
    private CircleLayout asia2Circle;
    private CircleLayout australiaOceaniaCircle;
    FrameLayout closeLayout;
    private TextView countryText;
    private ImageButton bodyImageButton;
    private FrameLayout bodyLayout;
    private TextView bodyText;
    public TMApplication app;
    /**
     * Created in setupViews; every menu and item lookup in this class goes through it, so it must
     * be filled before restoreMenuState or any circle callback runs.
     */
    private CircleMenuRegistry menuRegistry = null;
    private boolean needsRefresh = false;
    /**
     * Id of the menu whose circle is shown. handleBackPress treats 1 as the top, and loadState
     * replaces it only with a stored id above 0.
     */
    private int currentMenuId = 1;
    /**
     * Item marked as selected in the current circle, or -1 for none; savePreferences stores it and
     * loadState reads it back.
     */
    private int selectedItemId = -1;
    /**
     * Last item pressed down in onItemDown; the body panel and restoreMenuState fall back to it
     * when nothing is selected.
     */
    private int previewItemId = -1;
    /**
     * Set each time selectInCircle selects and not reset on deselect, so it keeps the most recent
     * selection.
     */
    private int lastSelectedId = -1;

    /**
     * Builds one CircleItemView per row of the menu's item table and registers each row in
     * menuRegistry with its row index i. Columns used: 0 item id, 1 next menu id, 2 mode, 3 name
     * string resource, 4 drawable, 8 body resource, and 6 passed on to the registry. Any error,
     * including running out of memory, ends the loop silently and keeps the items added so far.
     */
    private void populateItems(CircleLayout menu) {
        try {
            int[][] items = RegionMenus.loadItemsWithFavourites(getActivity().getApplicationContext(),
                    menu.menuArrayId);
            // A missing table leaves this circle with no items.
            if(items == null) return;
            for(int i = 0; i < items.length; i++) {
                FrameLayout.LayoutParams params;
                String names = getResources().getString(items[i][3]);
                CircleItemView fl = new CircleItemView(getActivity().getApplicationContext(),
                        null,
                        R.style.style_frame_layout);
                fl.setCFL_Id_item_self(items[i][0]);
                fl.setCFL_Id_menu_next(items[i][1]);
                fl.setCFL_Item_name(names);
                fl.setCFL_Item_mode(items[i][2]);
                fl.setCFL_Item_res_drawable(items[i][4]);
                fl.setCFL_Item_res_body(items[i][8]);
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                fl.setBackgroundResource(R.drawable.shape_iv_border_normal);
                fl.setLayoutParams(params);
                fl.setClickable(true);
                // The ImageButton sits at the top centre of the full-size item frame; no image is
                // set on it here.
                ImageButton imgb = new ImageButton(getActivity().getApplicationContext(),
                        null,
                        R.style.style_image_button_in_frame);
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgb.setLayoutParams(params);
                imgb.setClickable(true);
                fl.addView(imgb);
                menu.addView(fl);
                menuRegistry.addItem(i,
                        items[i][0],
                        menu.menuSelfId,
                        -1,
                        items[i][1],
                        items[i][2],
                        items[i][6],
                        items[i][4],
                        items[i][8],
                        names,
                        menu.labelText);
            }
        } catch(OutOfMemoryError oom) {
        } catch(Exception ex) {
        }
    }

    /**
     * Mode 1 makes this fragment all four listeners, registers the circle and fills it; mode 2
     * only attaches touch listeners. Because a parent circle must already be registered to supply
     * item.circle, a parent has to go through mode 1 before its children, which is why setupViews
     * sets up the main circle first. Any exception is swallowed and leaves this circle
     * unregistered.
     */
    private void setupCircle(CircleLayout menu, int mode) {
        try {
            // Looked up before this menu is added. In mode 1 the returned entry's circle is what
            // gets stored with the new menu as its parent circle.
            CircleMenuRegistry.MenuItem item = menuRegistry.findMenuById(menu.menuParentId);
            if(mode == 1) {
                menu.setOnItemClickListener(this);
                menu.setOnItemSelectedListener(this);
                menu.setOnRotationFinishedListener(this);
                menu.setOnItemDownListener(this);
                menuRegistry.addMenu(menu.menuSelfId,
                        menu.menuParentId,
                        menu,
                        item.circle,
                        menu.labelText);
                populateItems(menu);
            } else if(mode == 2) {
                menu.attachTouchListeners();
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Does nothing without a selection. Otherwise posts code 51, then calls selectInCircle with
     * item id -1, which always takes the deselect branch and sets selectedItemId to -1.
     */
    private void clearSelection() {
        if(selectedItemId != -1) {
            postMessage(51, null);
            CircleMenuRegistry.MenuItem item = menuRegistry.findMenuById(currentMenuId);
            selectInCircle(item.circle, false, -1, 1);
        }
    }

    /**
     * Selects only when itemId is not -1, mode is 1, and either state is true or itemId is not
     * already selected; every other case deselects itemId and clears selectedItemId. So a click
     * (state false) on the selected item 12 toggles it off, a click on 15 moves the selection to
     * 15, and restoreMenuState passes state true to mark 12 again although selectedItemId already
     * holds 12. A null circle returns with selectedItemId unchanged.
     */
    private void selectInCircle(CircleLayout circleLayout, boolean state, int itemId, int mode) {
        if(circleLayout == null) return;
        try {
            if(itemId != -1 &&
                    (itemId != selectedItemId && !state || state) &&
                    mode == 1) {
                circleLayout.selectItem(itemId, true);
                selectedItemId = itemId;
                lastSelectedId = itemId;
            } else {
                circleLayout.selectItem(itemId, false);
                selectedItemId = -1;
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Mode 1 hides the menu's circle, shows its parent circle and moves to parentId. Mode 2 does
     * the reverse and makes mId current. Mode 3 shows mId's circle. Mode 4 only frees its images.
     * Every mode then refreshes the title and may post a type 1 request.
     */
    private void switchMenu(int mode, int mId) {
        try {
            CircleMenuRegistry.CircleItem item = null;
            CircleMenuRegistry.MenuItem min = menuRegistry.findMenuById(mId);
            CircleLayout selMenu = null;
            CircleLayout unselMenu = null;
            int lastItemId = -1;
            int parentMenuId = -1;
            // An mId of 0 or less leaves both circles null, so the show and hide steps are skipped
            // while the title refresh and announcement still run.
            if(mId > 0) {
                selMenu = min.circle;
                unselMenu = min.parentCircle;
                parentMenuId = min.parentId;
            }
            // The mode checks are separate ifs rather than else-ifs, but their values differ, so
            // at most one block runs.
            if(mode == 1) {
                if(unselMenu != null && selMenu != null) {
                    selMenu.setVisibility(View.GONE);
                    selMenu.stopAnimation();
                    selMenu.releaseImages();
                    unselMenu.setVisibility(View.VISIBLE);
                    unselMenu.loadItemImages();
                    lastItemId = unselMenu.getLastItemId();
                }
                // Without a parent (-1) currentMenuId stays as it was; then every circle except
                // the current one is hidden.
                if(parentMenuId != -1) {
                    currentMenuId = parentMenuId;
                }
                menuRegistry.hideOtherMenus(currentMenuId);
            } if(mode == 2) {
                if(unselMenu != null && selMenu != null) {
                    unselMenu.setVisibility(View.GONE);
                    unselMenu.stopAnimation();
                    unselMenu.releaseImages();
                    selMenu.setVisibility(View.VISIBLE);
                    selMenu.loadItemImages();
                    lastItemId = selMenu.getLastItemId();
                }
                // Mode 2 makes mId current even when one of the two circles is missing.
                currentMenuId = mId;
            } if(mode == 3) {
                if(selMenu != null) {
                    selMenu.setVisibility(View.VISIBLE);
                    selMenu.loadItemImages();
                    lastItemId = selMenu.getLastItemId();
                }
            } if(mode == 4) {
                if(selMenu != null) {
                    selMenu.releaseImages();
                }
            }
            updateMenuTitle();
            // The item to announce is tried in order: the circle's last item, then the selection,
            // then the current menu id.
            item = menuRegistry.findItemById(lastItemId);
            if(item.itemId == -1 &&
                    selectedItemId > 0) {
                item = menuRegistry.findItemById(selectedItemId);
            }
            if(item.itemId == -1) {
                item = menuRegistry.findItemByMenuId(currentMenuId);
            }
            if(item.itemId != -1) {
                ActionRequest msg;
                // Only a positive body resource is passed on; zero or a negative one is sent as 0.
                if(item.bodyRes > 0) {
                    msg = new ActionRequest(
                            2,
                            2,
                            item.label,
                            item.bodyRes,
                            -1,
                            1,
                            item.itemId);
                } else {
                    msg = new ActionRequest(
                            2,
                            2,
                            item.label,
                            0,
                            -1,
                            1,
                            item.itemId);
                }
                postMessage(1, msg);
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Names up to two menus, starting at the current one and following parentId, then writes them
     * outermost first. A current menu B whose parentId is A gives ">A>B". A selection adds
     * "<label>", as in ">A>B<C>".
     */
    private void updateMenuTitle() {
        String label = "";
        ArrayList strList = new ArrayList();
        CircleMenuRegistry.MenuItem item;
        // nLevel caps the walk at two names, so for a chain A, B, C with C current the title reads
        // ">B>C" and A is left out.
        int nLevel = 2;
        int id = menuRegistry.findMenuById(currentMenuId).id;
        for(int i = 0; id != -1 && i < nLevel; i++) {
            item = menuRegistry.findMenuById(id);
            strList.add(item.name);
            id = item.parentId;
        }
        for(int i = strList.size()-1; i >= 0; i--) {
            label += ">" + (String)strList.get(i);
        }
        if(selectedItemId != -1) {
            label += "<" + menuRegistry.findItemById(selectedItemId).label + ">";
        }
        menuNameText.setText(label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return super.onCreateView(inflater, container, b);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mode 4 frees the current circle's images, but switchMenu still refreshes the title and
        // may post its announcement before the state is saved.
        switchMenu(4, currentMenuId);
        savePreferences();
    }

    @Override
    protected void setupViews(View v, Bundle b) {
        try {
            circleMenuRoot = v.findViewById(R.id.amfc_rl_circle_menu);
            menuNameText = v.findViewById(R.id.amfc_tv_menu_name);
            mainMenuCircle = circleMenuRoot.findViewById(R.id.am_cl_menu01_main_menu);
            southAmericaCircle = circleMenuRoot.findViewById(R.id.am_cl_menu10_south_america);
            northAmericaCircle = circleMenuRoot.findViewById(R.id.am_cl_menu11_north_america);
            africa1Circle = circleMenuRoot.findViewById(R.id.am_cl_menu12_africa1);
            africa2Circle = circleMenuRoot.findViewById(R.id.am_cl_menu13_africa2);
            europe1Circle = circleMenuRoot.findViewById(R.id.am_cl_menu14_europe1);
            europe2Circle = circleMenuRoot.findViewById(R.id.am_cl_menu15_europe2);
            asia1Circle = circleMenuRoot.findViewById(R.id.am_cl_menu16_asia1);
            asia2Circle = circleMenuRoot.findViewById(R.id.am_cl_menu17_asia2);
            australiaOceaniaCircle = circleMenuRoot.findViewById(R.id.am_cl_menu18_australia_and_oceania);
            closeLayout = v.findViewById(R.id.amfc_fl_close);
            countryText = v.findViewById(R.id.amfc_tv_country);
            bodyImageButton = v.findViewById(R.id.amfc_ib_body);
            bodyLayout = v.findViewById(R.id.amfc_fl_body);
            bodyText = v.findViewById(R.id.amfc_tv_body);
            // The registry must exist before the setupCircle calls below, which register menus and
            // items in it.
            menuRegistry = new CircleMenuRegistry(getActivity().getApplicationContext());
            // Setup main circle menu
            setupCircle(mainMenuCircle, 1);
            // Setup submenus
            setupCircle(southAmericaCircle, 1);
            setupCircle(northAmericaCircle, 1);
            setupCircle(africa1Circle, 1);
            setupCircle(africa2Circle, 1);
            setupCircle(europe1Circle, 1);
            setupCircle(europe2Circle, 1);
            setupCircle(asia1Circle, 1);
            setupCircle(asia2Circle, 1);
            setupCircle(australiaOceaniaCircle, 1);
            // Attach touch listeners to main circle
            setupCircle(mainMenuCircle, 2);
            // Attach touch listeners to submenus
            setupCircle(southAmericaCircle, 2);
            setupCircle(northAmericaCircle, 2);
            setupCircle(africa1Circle, 2);
            setupCircle(africa2Circle, 2);
            setupCircle(europe1Circle, 2);
            setupCircle(europe2Circle, 2);
            setupCircle(asia1Circle, 2);
            setupCircle(asia2Circle, 2);
            setupCircle(australiaOceaniaCircle, 2);
            // Runs last because it looks up menus and items registered above. An exception
            // anywhere in this method skips every later step.
            restoreMenuState();
        } catch(Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
    }

    @Override
    protected void savePreferences() {
        // A selectedItemId of -1 is stored as is when nothing is selected; loadState reads both
        // values back.
        AppPreferences settings = new AppPreferences(getActivity().getApplicationContext());
        settings.putInt(AppPreferences.CURRENT_MENU_ID, currentMenuId);
        settings.putInt(AppPreferences.SELECTED_ITEM_ID, selectedItemId);
    }

    protected void restoreMenuState() {
        try {
            if(needsRefresh) {
                onMenuRefresh();
            }
            // May replace both currentMenuId and selectedItemId with the stored values.
            loadState();
            // Without an active service a stored selection is dropped, so the circle opens with
            // nothing selected.
            if(!ServiceMainApplication.isActive()) {
                selectedItemId = -1;
            }
            if(ServiceMainApplication.isActive()) {
                // While the service is active, its current index (when 0 or more) becomes the
                // selection, and its main menu becomes current unless it is 96 or 97.
                if(ServiceMainApplication.getCurrentIndex() >= 0 &&
                        selectedItemId != ServiceMainApplication.getCurrentIndex()) {
                    selectedItemId = ServiceMainApplication.getCurrentIndex();
                }
                if(ServiceMainApplication.getMainMenu() >= 0 &&
                        ServiceMainApplication.getMainMenu() != 96 &&
                        ServiceMainApplication.getMainMenu() != 97 &&
                        currentMenuId != ServiceMainApplication.getMainMenu()) {
                    currentMenuId = ServiceMainApplication.getMainMenu();
                }
                // For 96 the current menu becomes the menu that owns the selected item; 97 keeps
                // the restored currentMenuId.
                if(ServiceMainApplication.getMainMenu() >= 0 &&
                    ServiceMainApplication.getMainMenu() == 96 &&
                    currentMenuId != ServiceMainApplication.getMainMenu()) {
                    CircleMenuRegistry.CircleItem cItem = menuRegistry.findItemById(selectedItemId);
                    currentMenuId = cItem.menuId;
                }
            }
            menuRegistry.hideOtherMenus(currentMenuId);
            // A menu id of 0 or less stops here, before the circle is shown and before the close
            // and body listeners below are attached.
            if(currentMenuId <= 0) return;
            switchMenu(3, currentMenuId);
            CircleMenuRegistry.MenuItem item = menuRegistry.findMenuById(currentMenuId);
            CircleMenuRegistry.CircleItem cItem = null;
            if(selectedItemId != -1) {
                cItem = menuRegistry.findItemById(selectedItemId);
                // State true keeps the item selected even though selectedItemId already equals it;
                // with false, selectInCircle would deselect it.
                selectInCircle(item.circle, true, selectedItemId, 1);
            } else {
                // With no selection, the circle turns to the last pressed item when it differs
                // from the last selected one, otherwise to the last selected one.
                if(previewItemId != lastSelectedId) {
                    cItem = menuRegistry.findItemById(previewItemId);
                } else {
                    cItem = menuRegistry.findItemById(lastSelectedId);
                }
            }
            // An index of -1 leaves the circle's angle as it is.
            if(cItem.index != -1) {
                item.circle.setGlobalAngle(cItem.index);
            }
            updateMenuTitle();
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPress();
                }
            });
            countryText.setText("");
            // Opens the body for the selected item, or for the last pressed item when nothing is
            // selected and its id is above 0; with neither, nothing is posted.
            bodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int lId = -1;
                        if(selectedItemId != -1) {
                            lId = selectedItemId;
                        } else {
                            if(previewItemId > 0) {
                                lId = previewItemId;
                            }
                        }
                        CircleMenuRegistry.CircleItem cItem = null;
                        if(lId != -1) {
                            cItem = menuRegistry.findItemById(lId);
                        }
                        if(cItem.itemId != -1) {
                            ActionRequest action = null;
                            // Unlike switchMenu and onItemSelected, which send 0 for any body id
                            // that is not positive, this sends bodyRes as stored unless it is
                            // exactly 0, and it uses 1 rather than 2 as the first request
                            // argument.
                            if(cItem.bodyRes == 0) {
                                action = new ActionRequest(
                                            1,
                                            2,
                                            cItem.label,
                                            0,
                                            -1,
                                            1,
                                            cItem.itemId);
                            } else {
                                action = new ActionRequest(
                                            1,
                                            2,
                                            cItem.label,
                                            cItem.bodyRes,
                                            -1,
                                            1,
                                            cItem.itemId);
                            }
                            postMessage(1, action);
                            CircleMenuRegistry.MenuItem item = menuRegistry.findMenuById(currentMenuId);
                            if(item != null) {
                                // Stores lId as the circle's last item id, which switchMenu reads
                                // first when choosing what to announce for this circle.
                                item.circle.setLastItemId(lId);
                            }
                        }
                    } catch(Exception ex) {
                    }
                }
            });
            bodyText.setText("");
        } catch(Exception ex) {
        }
    }

    /**
     * A stored menu id of 0 or less is ignored and currentMenuId keeps its value, while the
     * selection is always overwritten with the stored value.
     */
    protected void loadState() {
        int menuId = -1;
        AppPreferences settings = new AppPreferences(getActivity().getApplicationContext());
        menuId = settings.getInt(AppPreferences.CURRENT_MENU_ID);
        if(menuId > 0) {
            currentMenuId = menuId;
        }
        selectedItemId = settings.getInt(AppPreferences.SELECTED_ITEM_ID);
    }

    public void onMenuRefresh() {

    }

    /**
     * Shows the pressed item's label and remembers it as the preview item. The body panel, with a
     * fixed image and text, is shown only when the body id bId is above 0, and hidden otherwise.
     */
    @Override
    public void onItemDown(int dId, String label, int bId) {
        try {
            countryText.setText(label);
            previewItemId = dId;
            if(bId > 0) {
                bodyLayout.setVisibility(View.VISIBLE);
                bodyImageButton.setImageResource(R.drawable.anthem_history);
                bodyText.setText(R.string.d_anthem_body);
            } else {
                bodyLayout.setVisibility(View.GONE);
                bodyText.setText("");
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Returns false only when nothing is selected and menu 1 is current, leaving the back press to
     * the caller. Example: in a region menu with an item selected, the first press clears the
     * selection, the second switches to the parent circle, and once menu 1 is current the next
     * press returns false. The close button calls this too.
     */
    public boolean handleBackPress() {
        if(selectedItemId != -1) {
            clearSelection();
        } else {
            if(currentMenuId == 1) {
                return false;
            }
            clearSelection();
            switchMenu(1, currentMenuId);
        }
        updateMenuTitle();
        return true;
    }

    /**
     * Acts only when the service is inactive. It remembers the item as the circle's last item and
     * refreshes its image before posting.
     */
    @Override
    public void onItemSelected(View view, String name, int existId) {
        try {
            if(!ServiceMainApplication.isActive()) {
                CircleMenuRegistry.CircleItem cItem = menuRegistry.findItemById(existId);
                CircleMenuRegistry.MenuItem item = menuRegistry.findMenuById(currentMenuId);
                if(cItem.itemId != -1) {
                    ActionRequest msg;
                    // Same body rule as switchMenu: a body id that is not positive is sent as 0.
                    if(cItem.bodyRes > 0) {
                        msg = new ActionRequest(
                                2,
                                2,
                                cItem.label,
                                cItem.bodyRes,
                                -1,
                                1,
                                cItem.itemId);
                    } else {
                        msg = new ActionRequest(
                                2,
                                2,
                                cItem.label,
                                0,
                                -1,
                                1,
                                cItem.itemId);
                    }
                    // Without a current menu entry the circle update is skipped, but the request
                    // is still posted.
                    if(item != null) {
                        CircleLayout m = item.circle;
                        m.setLastItemId(existId);
                        m.refreshItemImage(existId, 2);
                    }
                    postMessage(1, msg);
                }
            }
        } catch(Exception ex) {
        }
    }

    @Override
    public void onRotationFinished(View view, String name) {
    }

    /**
     * Clears only the selection and refreshes the title; unlike handleBackPress it never leaves
     * the current menu. Returns whether there was a selection to clear.
     */
    public boolean dismissSelection() {
        boolean result = false;
        if(selectedItemId != -1) {
            clearSelection();
            updateMenuTitle();
            result = true;
        }
        return result;
    }

    /**
     * Mode 2 saves state for item ids 96 and 97. Any other mode first posts code 51.
     */
    @Override
    public void onItemClick(View view, String name, int reqId) {
        try {
            // The clicked item, the menu that holds it and the menu it leads to are looked up
            // first; outputMenuItem decides at the end whether to switch circles.
            CircleMenuRegistry.CircleItem cItem = menuRegistry.findItemById(reqId);
            CircleMenuRegistry.MenuItem inputMenuItem = menuRegistry.findMenuById(cItem.menuId);
            CircleMenuRegistry.MenuItem outputMenuItem = menuRegistry.findMenuById(cItem.nextMenuId);
            switch(cItem.mode) {
                case 2: {
                    if ((cItem.itemId == 96 ||
                            cItem.itemId == 97)) {
                        savePreferences();
                    }
                    break;
                }
                default: {
                    postMessage(51, null);
                    break;
                }
            }
            // Triggers for a mode 1 item with no next menu (nextMenuId == -1) that is not already
            // selected and whose sound is not -1.
            if(cItem.mode == 1 && selectedItemId != reqId &&
                    cItem.nextMenuId == -1 && cItem.soundRes != -1) {
                // selectedItemId is compared above before selectInCircle runs below, so a click on
                // the item that is already selected skips this block and only toggles the
                // selection off. app, used to reach the data manager, is set in onActivityCreated.
                AppUtils.showToast(getActivity().getApplicationContext(), Toast.LENGTH_SHORT, "" + name);
                menuRegistry.findMenuById(currentMenuId);
                postMessage(50, app.getDataManager().findById(cItem.itemId));
                if(inputMenuItem != null) {
                    inputMenuItem.circle.setLastItemId(reqId);
                }
            }
            if(cItem.mode != 2) {
                // Only mode 1 items can become selected. Other modes deselect.
                selectInCircle(inputMenuItem.circle, false, reqId, cItem.mode);
            }
            // Switches only when the item leads to a known menu (id not -1) that is not already
            // current.
            if(currentMenuId != outputMenuItem.id && outputMenuItem.id != -1) {
                switchMenu(2, outputMenuItem.id);
            }
            updateMenuTitle();
        } catch(Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onItemClick reads this field to reach the data manager.
        app = (TMApplication)getActivity().getApplication();
    }

    public CircleMenuFragment() {}

    public CircleMenuFragment(Context context, Handler handler) {
        // Passes the circle layout and the handler on to BaseFragment.
        super(context, R.layout.activity_main_fragment_circle, handler);
    }
}
