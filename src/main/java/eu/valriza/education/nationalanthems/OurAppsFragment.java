/*
 * Shows a two-column grid of other apps read from a nested typed-array resource, and opens an
 * app's store page when a message with what 1 reaches the handler given to the grid's adapter.
 * onCreateView inflates the layout and calls bindViews, which loads the app table into apps once.
 * setupGrid then builds an ItemListAdapter over that list and the handler, sets spacing, and adds
 * a scroll listener that holds thumbnail loading back while the grid moves. Each opened page also
 * stores the click time in preferences.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.zaldano.adapters.ItemListAdapter;
import app.drawing.ParcelableDrawableItem;
import app.ui.AppUtils;
import app.ui.Clock;
import preferences.AppPreferences;

import java.util.ArrayList;

public class OurAppsFragment extends Fragment {
    /**
     * Table from readAppTable, one row of four ints per app, kept after loadApps.
     */
    private int[][] appTable;

    // Opens the store page of the clicked app and remembers when it happened
    class PromoMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Always returns true, so every message counts as handled; only what 1 with a non-null
            // obj acts, and obj must then be a ParcelableDrawableItem.
            if (message.what == 1) {
                if (message.obj != null) {
                    ParcelableDrawableItem item = (ParcelableDrawableItem)message.obj;
                    // The URL is the prefix string followed by the string resource whose id the
                    // item holds in appIdRes.
                    String s = getResources().getString(R.string.tf_www_play_google_com) + getResources().getString(item.appIdRes);
                    AppUtils.openUrl(getActivity().getApplicationContext(), s);
                    AppPreferences settings = new AppPreferences(getActivity().getApplicationContext());
                    // Overwrites the previous click time with Clock.now().
                    settings.putLong(AppPreferences.PROMO_CLICK_TIME, Clock.now());
                }
            }
            return true;
        }
    }

    private GridView gridView;
    /**
     * Outlives a recreated view; bindViews reloads it only when it is empty.
     */
    private ArrayList apps = new ArrayList();
    private ItemListAdapter adapter = null;

    /**
     * Given to the adapter in setupGrid, so messages the adapter sends arrive in
     * PromoMessageCallback.
     */
    Handler handler = new Handler(new PromoMessageCallback());

    /**
     * Maps columns 0 to 3 of each row onto a ParcelableDrawableItem with a null icon; the scroll
     * listener loads a thumbnail for any item whose icon is still null.
     */
    private void loadApps() {
        apps.clear();
        appTable = readAppTable(getActivity().getApplicationContext(), R.array.array_apps2);
        for(int i = 0; i < appTable.length; i++) {
            apps.add(new ParcelableDrawableItem(appTable[i][0], appTable[i][1], appTable[i][2], appTable[i][3], null));
        }
    }

    // Load images only when scrolling stops
    private void attachScrollListener(GridView gridView) {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                try {
                    ItemListAdapter adapter = (ItemListAdapter)OurAppsFragment.this.gridView.getAdapter();
                    // While the grid moves, the adapter is told to skip image loads. Once idle,
                    // each visible child whose holder has an item without an icon gets
                    // loadThumbnail with its index among the visible children, and then the
                    // adapter is notified.
                    if(scrollState != SCROLL_STATE_IDLE) {
                        adapter.skipImageLoad = true;
                    } else {
                        adapter.skipImageLoad = false;
                        for(int i = 0; i < absListView.getChildCount(); i++) {
                            View view = absListView.getChildAt(i);
                            ItemListAdapter.ItemListViewHolder holder = (ItemListAdapter.ItemListViewHolder)view.getTag();
                            if(holder != null) {
                                ImageView thumbnail = holder.thumbnail;
                                ParcelableDrawableItem item = holder.item;
                                if (item.icon == null) {
                                    adapter.loadThumbnail(i, thumbnail, item);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch(Exception ex) {
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View v = inflater.inflate(R.layout.fragment_apps, container, false);
        bindViews(v, b);
        return v;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Calls onAfterSetup, an empty hook here.
        onAfterSetup();
    }

    protected void setupGrid() {
        try {
            // Hook that runs before the adapter is created; empty here.
            onBeforeSetup();
            adapter = new ItemListAdapter(getActivity().getApplicationContext(), R.layout.item_gridview_promoting, apps, handler);
            gridView.setAdapter(adapter);
            // 8 dp in pixels for this screen, for example 16 px at a density of 2.0, used for the
            // padding and both spacings.
            int pad8dp = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            gridView.setNumColumns(2);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setPadding(pad8dp, pad8dp, pad8dp, pad8dp);
            gridView.setHorizontalSpacing(pad8dp);
            gridView.setVerticalSpacing(pad8dp);
            gridView.setSelection(1);
            attachScrollListener(gridView);
        } catch(Exception ex) {
        }
    }

    protected void bindViews(View v, Bundle b) {
        try {
            gridView = v.findViewById(R.id.amfa_gv_main);
            if(apps.size() == 0) {
                loadApps();
            }
            setupGrid();
        } catch(Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
    }

    /**
     * Each entry of the outer array is the resource id of an inner typed array for one app; a row
     * stores the inner array's int at 0 and resource ids at 1 to 3, with 0 for any missing value.
     * A non-positive arrayId gives null. An exception partway returns the rows filled so far with
     * the rest left at zero, or null if it happens before the table is allocated.
     */
    public int[][] readAppTable(Context context, int arrayId) {
        if(arrayId <= 0) {
            return null;
        }
        int[][] table = null;
        try {
            Resources res = context.getResources();
            TypedArray appArrays = res.obtainTypedArray(arrayId);
            int appCount = appArrays.length();
            table = new int[appCount][4];
            for(int i = 0; i < appCount; i++) {
                int itemId = appArrays.getResourceId(i, 0);
                TypedArray appFields = res.obtainTypedArray(itemId);
                table[i][0] = appFields.getInt(0, 0);
                table[i][1] = appFields.getResourceId(1, 0);
                table[i][2] = appFields.getResourceId(2, 0);
                table[i][3] = appFields.getResourceId(3, 0);
                // Each inner array is recycled before the next one is obtained.
                appFields.recycle();
            }
            appArrays.recycle();
        } catch(Exception ex) {
        }
        return table;
    }

    protected void onBeforeSetup() {
    }

    protected void onAfterSetup() {
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
