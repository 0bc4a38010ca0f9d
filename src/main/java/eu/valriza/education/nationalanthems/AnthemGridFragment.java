/*
 * Shows a two-column grid of anthem items for one selected region, and keeps that region and the
 * grid's scroll position in AppPreferences. setupViews finds the views and calls populateGrid.
 * populateGrid stores any pending region, reads the region and scroll position back, loads the
 * region's rows through RegionMenus, builds or updates the AnthemItem list and attaches a new
 * ItemGridAdapter. selectType and resetSelection change selectedType, clear the items and store
 * the region before repopulating, so the list is rebuilt for the new rows. The scroll listener
 * records the first visible item for savePreferences and holds back thumbnail loading until
 * scrolling stops.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.zaldano.adapters.ItemGridAdapter;

import app.drawing.ActionMessage;
import app.drawing.AnthemItem;

import preferences.AppPreferences;

import app.ui.RegionMenus;

import java.util.ArrayList;

public class AnthemGridFragment extends BaseFragment {
	private GridView gridView = null;
	private TextView nameView = null;
	private Handler parentHandler = null;
	private boolean savePending = false;
	/**
	 * Holds AnthemItem objects and is kept across populateGrid calls; it is emptied only by a
	 * region switch.
	 */
	private	ArrayList items = new ArrayList<>();
	private	ItemGridAdapter adapter;
	private int selectedType = 1;
	/**
	 * Stays -1 until loadPreferences or onScroll sets it.
	 */
	private int scrollPosition = -1;
	/**
	 * Each row must have at least nine columns, since buildItems reads indices 0 to 8; column 7 is
	 * also copied into each item's favourite field.
	 */
	private int[][] anthemData;
	private String subtitle = "";

	public AnthemGridFragment() {
	}

	/**
	 * Only a mainMenu above zero replaces the default region 1. It is marked for saving so the
	 * first populateGrid stores it before reading preferences back.
	 */
	public AnthemGridFragment(Context context, Handler handler, ActionMessage aMessage) {
		super(context, R.layout.activity_main_fragment_grid, handler);
		parentHandler = handler;
		if (aMessage != null) {
			if (aMessage.mainMenu > 0) {
				this.selectedType = aMessage.mainMenu;
				this.savePending = true;
			}
		}
	}

	/**
	 * Looks up the menu array id for selectedType and loads its rows. A null result returns early,
	 * so anthemData and subtitle keep the values from an earlier call, or stay null and "" on the
	 * first call.
	 */
	private void loadData() {
		int menuId = RegionMenus.menuArrayId(selectedType);
		int[][] aData = RegionMenus.loadItemsWithFavourites(getActivity().getApplicationContext(), menuId);
		if (aData == null) return;
		anthemData = aData;
		subtitle = RegionMenus.regionTitle(getActivity().getApplicationContext(), selectedType);
	}
	
	/**
	 * Creates one AnthemItem per row, passing the row index first and then columns 0 to 8 in
	 * order. A null anthemData throws here, and populateGrid's catch ends that call.
	 */
	private void buildItems() {
		items.clear();
		for (int i = 0; i < anthemData.length; i++) {
			items.add(new AnthemItem(i, 0, anthemData[i][0], anthemData[i][1], anthemData[i][2], anthemData[i][3], anthemData[i][4], anthemData[i][5], anthemData[i][6], anthemData[i][7], anthemData[i][8], null));
		}
	}
	
	/**
	 * Needs the adapter from an earlier populateGrid call and hands it the same list object.
	 */
	private void refreshItems() {
		updateItemNumbers();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Pairs items with rows by index and overwrites favourite with column 7 where they differ, so
	 * items must hold at least anthemData.length entries or items.get throws.
	 */
	private boolean updateItemNumbers() {
		int modves = 0;
		for (int i = 0; i < anthemData.length; i++) {
			AnthemItem itm = (AnthemItem)items.get(i);
			int num = itm.favourite;
			int ranking = anthemData[i][7];
			if (num != ranking) {
				itm.favourite = ranking;
			}
		}
		return (modves > 0) ? true : false;
	}

	protected void populateGrid() {
		try {
			// Storing the constructor's region first means loadPreferences reads that region back
			// instead of an older stored one.
			if (savePending) {
				AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
				prefs.putInt(AppPreferences.KEY_REGION, selectedType);
				savePending = false;			
			}
			loadPreferences();
			// initialize the items array
			loadData();
			// A non-empty list is kept and only its favourite values are refreshed; callers that
			// switch region clear the list first so it is rebuilt from the new rows.
			if (items.size() == 0) {
				buildItems();
			} else {
				updateItemNumbers();
			}
			// set the grid adapter
			adapter = new ItemGridAdapter(getActivity().getApplicationContext(), R.layout.item_gridview, items, parentHandler, selectedType);
			gridView.setAdapter(adapter);
			int colNum = 2;
			float f = 8.0f;
			// Converts 8 dp to pixels for the padding and both spacings; at a display density of
			// 2.0 this gives 16.0, which is cast to 16 px.
			float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, getResources().getDisplayMetrics());
			gridView.setNumColumns(colNum);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setPadding((int)d, (int)d, (int)d, (int)d);
			gridView.setHorizontalSpacing((int)d);
			gridView.setVerticalSpacing((int)d);
			// Restores the first visible item that loadPreferences read.
			gridView.setSelection(scrollPosition);
			attachScrollListener(gridView);
			nameView.setText(subtitle);
		} catch (Exception e) {
		}
	}
	
	
	
	public int getSelectedType() {
		return this.selectedType;
	}

	// Thumbnails are loaded only once the grid has stopped scrolling
	private void attachScrollListener(final GridView gridView2) {
		gridView2.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					ItemGridAdapter ada = (ItemGridAdapter)gridView.getAdapter();
					// Any state but idle pauses image loading.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						ada.skipImageLoad = true;
					} else {
						ada.skipImageLoad = false;
						// Once scrolling is idle, each visible child whose item has no drawable
						// yet has its thumbnail loaded. i is the child's index among the visible
						// views, not its adapter position.
						for (int i=0, j=view.getChildCount(); i<j; ++i) {
							View v = view.getChildAt(i);
							ItemGridAdapter.ItemGridViewHolder vh = (ItemGridAdapter.ItemGridViewHolder)v.getTag();
							if (vh == null) continue;
							ImageView iv = vh.thumbnail;
							AnthemItem it = vh.item;
							if (it.drawable == null) {
								ada.loadThumbnail(i, iv, it);
							}
						}
						ada.notifyDataSetChanged();
					}
				} catch (Exception ex) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
				// Saved under KEY_SCROLL_POSITION when savePreferences runs on pause.
				scrollPosition = firstVisibleItem;
			}

		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// super.onPause() also calls this override, so both writes store the same values.
		savePreferences();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void setupViews(View view, Bundle savedInstanceState) {
		try {
			gridView = (GridView) view.findViewById(R.id.amfg_gv_Main);
			nameView = (TextView) view.findViewById(R.id.amfg_tv_name);
			populateGrid();
		} catch (Exception e) {
		}
	}

	@Override
	protected void savePreferences() {
		AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());						
		prefs.putInt(AppPreferences.KEY_REGION, selectedType);
		prefs.putInt(AppPreferences.KEY_SCROLL_POSITION, scrollPosition);
	}

	/**
	 * A stored region of zero or below leaves selectedType unchanged, but the scroll position is
	 * taken as stored.
	 */
	protected void loadPreferences() {
		AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
		int type = prefs.getInt(AppPreferences.KEY_REGION);
		if (type > 0) {
			this.selectedType = type;
		}
		scrollPosition = prefs.getInt(AppPreferences.KEY_SCROLL_POSITION);
	}

	/**
	 * Keeps the existing items and only refreshes their favourite values, so the reloaded data
	 * must not have more rows than items.
	 */
	public void reloadData() {
		loadData();
		refreshItems();
	}
	
	// switches back to region 1 unless it is already selected
	public boolean resetSelection() {
		boolean result = false;
		// -1 is excluded as well as 1, so a fragment on region -1 is left alone and the method
		// returns false.
		if ((selectedType != -1) && (selectedType != 1)) {
			int anotherType = 1;
			selectedType = anotherType;
			items.clear();
			AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());						
			prefs.putInt(AppPreferences.KEY_REGION, selectedType);
			populateGrid();
			result = true;
		}
		return result;
	}
	
	/**
	 * Takes the new region from message.groupId. Selecting the current region does nothing, so the
	 * grid is not rebuilt and nothing is stored.
	 */
	public void selectType(ActionMessage message) {
		int anotherType = message.groupId;
		if (anotherType != this.selectedType) {
			selectedType = anotherType;
			items.clear();
			AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());						
			prefs.putInt(AppPreferences.KEY_REGION, selectedType);
			populateGrid();
		}		
	}

}
