/*
 * Shows a filterable list of countries drawn from nine region menus and sorted by name. Picking an
 * item starts its anthem, a details request opens its text, and the mark action toggles it as a
 * favourite. The adapter reports these actions through adapterHandler, and MessageCallback turns
 * them into selection changes and postMessage requests. Filter text, scroll position, selected id
 * and playing code are read from preferences in setupContent and written back in onPause.
 * refreshList rebuilds and re-marks items, and updateAdapter then binds them to a new adapter, so
 * the two are called in that order.
 */
package eu.valriza.education.nationalanthems;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapters.CountryListAdapter;

import app.drawing.ActionRequest;

import app.map.AnthemRecord;

import map.CountryItem;

import app.ui.AppUtils;

import app.ui.RegionMenus;

import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

import preferences.AppPreferences;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CountryListFragment extends BaseFragment
{
	/**
	 * When true, setupContent calls the onSettingsLoaded hook before it reads the saved settings.
	 */
	boolean pendingLoad = false;
	
	private ListView       countryList     = null;  
	private EditText       searchField     = null;
	private ImageButton    resetButton     = null;
	private ImageButton    playButton      = null;
	private TextView       infoText        = null;
	
	/**
	 * Kept upper-cased in the default locale by the text watcher, so refreshList can compare it
	 * with upper-cased names; an empty string turns filtering off.
	 */
	private String         filterText      = "";
	
	/**
	 * Index that updateAdapter scrolls to; only values above 0 move the list, so -1 and 0 both
	 * leave it at the top.
	 */
	private int            scrollPosition  = -1; 
	/**
	 * Id of the item picked for playback, or -1 when there is none; refreshList uses it to restore
	 * the mark after a reload.
	 */
	private int            selectedId      = -1;
	/**
	 * Code of the item whose anthem was last started; while playback runs, refreshList finds this
	 * code again and re-selects that item at its new sorted index.
	 */
	private int            playingCode     = -1;
	
	// adapter and data
	private ArrayList      items           = new ArrayList();
	/**
	 * Replaced by each updateAdapter call, and clearOtherSelections and the favourite handler use
	 * it, so updateAdapter must have run before they do.
	 */
	private CountryListAdapter        adapter         = null;
	
	// helper fields
	public TMApplication        application;
	
	/**
	 * Sort keys that ItemComparator checks; refreshList always sorts with the ascending key.
	 */
	private String sortAscKey     = "001";
	private String sortDescKey    = "002";

	private String defaultSortKey = sortAscKey;
	
	
	
	// main handler callback
	Handler adapterHandler = new Handler (new MessageCallback());
	
	/**
	 * Runs on the thread that owns adapterHandler and always returns true, so every message counts
	 * as handled here.
	 */
	class MessageCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage (Message msg) 
		{
			// What codes 1, 2 and 3 mean is set by the adapter that posts to adapterHandler; each case
			// swallows its own exceptions.
			int code = msg.what;
			// item clicked - select it and start playing
			  if (code == 1) {
				  try
				  {
					  CountryItem nli = (CountryItem)msg.obj;
					  // Runs before the null check, so a null item clears every mark, while a real
					  // item clears all marks except its own.
					  clearOtherSelections(nli);
					 
					  if (nli != null)
					  {
						  // Stops any running playback and resets selectedId before the new item
						  // is started, so at most one anthem plays.
						  resetPlayback();
						  // Playback starts only if the clicked item is marked selected; otherwise
						  // the click just stops what was playing.
						  if (nli.selected == 1)
						  {
							  AnthemRecord ar = application.getDataManager().findById(nli.code);
							  // Looks up the anthem record by the item's code and posts it with
							  // command 50; the id and code are then saved so a later refreshList
							  // can find the item again.
							  postMessage(50, ar);
							  selectedId = nli.id; 
							  playingCode = nli.code;
						  }
					  }
				  }
				  catch (Exception e) {}
			  }
			  // details requested
			  if (code == 2) {
				  try
				  {
				      CountryItem nli = (CountryItem)msg.obj;
				      boolean canGo = true;
				      // While an anthem plays, details open only for the item that is playing; any
				      // other item gets a toast and no request is sent.
				      if (ServiceMainApplication.isPlaying())
				      {
				    	  if (nli.id != selectedId) {
				    		  canGo = false;
					    	  AppUtils.showToast(getActivity().getApplicationContext(), Toast.LENGTH_SHORT, getResources().getString(R.string.a_this_option_is_not_available_yet));
					      }
				      }
				      if (canGo)
				      {
					      ActionRequest ir = null;
					      if (nli.textRes == 0) {
					    	  ir = new ActionRequest (1, 2, nli.name, 0, -1, 3, nli.code );
					      }
					      else {
					    	  ir = new ActionRequest (1, 2, nli.name, nli.textRes, -1, 3, nli.code );
					      }
				    	  // Sends the details request, built from the item's name, text resource
				    	  // and code, onward with command 1.
				    	  postMessage(1, ir);
				      }
				  }
				  catch (Exception e) {}
			  }
			  // toggle mark of the item
			  if (code == 3) {
				  try
				  {
					  CountryItem nli = (CountryItem)msg.obj;
					  // Flips the mark: 0 becomes 1 and any other value becomes 0.
					  int flag = (nli.favourite == 0) ? 1 : 0;
					  RegionMenus.setFavourite(getActivity().getApplicationContext(), nli.code, flag);
					  // Rebuilds items from the region tables, because favourites are read back
					  // through loadItemsWithFavourites. The existing adapter then gets the new
					  // list, so no new adapter is created.
					  refreshList(true);
					  adapter.setItems(items);
					  adapter.notifyDataSetChanged();
				  }
				  catch (Exception e) {}
			  }
			return true;
		}
	}
	
	
	/**
	 * Leaves context, layout and handler unset; the two-argument constructor is the one that hands
	 * them to BaseFragment.
	 */
	public CountryListFragment ()
	{
	}
	
	
    /** Creates country list fragment  */
	public CountryListFragment (Context c, Handler h)
	{
		super (c, R.layout.activity_main_fragment_list, h);
	}
	
	
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        return super.onCreateView (inflater, container, bundle);
    }
   

    
    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the filter, scroll and selection each time onPause runs, after the superclass call.
        savePreferences();
    }
    
    // Fragment - view is created
    @Override
    protected void setupViews (View root, Bundle bundle) 
    {
    	try
    	{
	    	// Every view lookup and setupContent share one try block, so a failure at any step
	    	// skips the steps after it.
	    	countryList     = (ListView) root.findViewById(R.id.amfl_lv_country_list);  
	    	
			// edit text with filter rule
	    	searchField = (EditText)root.findViewById(R.id.amfl_et_names_servcice);
			// X button to reset edit text
	    	resetButton = (ImageButton)root.findViewById(R.id.amfl_ib_reset);
	    	// play button
	    	playButton = (ImageButton)root.findViewById(R.id.amfl_ib_play);
			// number of items
	        infoText = (TextView)root.findViewById(R.id.amfl_tv_info_data);
	        
	        setupContent();
    	}
    	catch (Exception e) {}
    }

    
    @Override
    public void onSaveInstanceState (Bundle bundle)
    {
        super.onSaveInstanceState (bundle);
    }

    
    @Override
    public void onActivityCreated (Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // get pointer to application
        this.application = (TMApplication) getActivity().getApplication();			     			      	
 	}
	
	
    
    // save settings to shared preferences
 	@Override
 	protected void savePreferences()
 	{
 		AppPreferences globals = new AppPreferences(getActivity().getApplicationContext());
 		  			
 		globals.putString(AppPreferences.KEY_FILTER_TEXT, filterText);
 		// Saves the first visible row of the list as it is now, not the scrollPosition field.
 		globals.putInt(AppPreferences.KEY_LIST_SCROLL_POSITION, countryList.getFirstVisiblePosition());
 		
 		globals.putInt(AppPreferences.KEY_SELECTED_ID, selectedId);
 		globals.putInt(AppPreferences.KEY_PLAYING_CODE, playingCode);
 	}
    
    
 	/** 
 	 * Setup content views
 	 *
 	 */
 	protected void setupContent()
    {
    	try
    	{
    		if (pendingLoad) {
    			onSettingsLoaded();
    		}
    		
	        loadSettings();		        
	        // If the service is playing a different index than the saved code, the service wins.
	        // For example, saved code 12 with the service at 30 gives playingCode 30 and
	        // selectedId -1, and refreshList then re-selects by code.
	        if (ServiceMainApplication.isPlaying()) {
	        	if (ServiceMainApplication.getCurrentIndex() >=0) {
	        		
	        		if (playingCode != ServiceMainApplication.getCurrentIndex()) {
	        			playingCode = ServiceMainApplication.getCurrentIndex();
	        			selectedId = -1;
	        		}
	        	}
	        }
	        
	        // Set before the watcher is attached, so restoring the saved filter doesn't trigger an
	        // extra reload.
	        searchField.setText(filterText);
			searchField.addTextChangedListener(new TextWatcher() 
			{
				@Override
				public void afterTextChanged (Editable s) 
				{
					try {
						// store filter text
						String value = searchField.getText().toString();
						Locale locale = Locale.getDefault();
						filterText = value;
						filterText = value.toUpperCase(locale);
						
						// refresh and update list
						refreshList (true);
						// Builds a new adapter after each text change, so the count label and
						// scroll position follow the filter.
						updateAdapter();
						
					} catch (Exception e) {}
				}
				
				
				@Override
				public void beforeTextChanged (CharSequence s, int start, int count, int after) {
				}
				 
				
				@Override
				public void onTextChanged (CharSequence s, int start, int before, int count) {
				}

			});
			
			// reset search
			resetButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick (View v) {
					// Clearing the text fires afterTextChanged, which reloads the full list.
					try { searchField.setText(""); } catch (Exception e) {};
				}
			});
			
			// show name of selected item
			playButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick (View v) 
				{
					try
					{
						// While playing, copies the selected item's name into the search field,
						// which filters the list down to that item; with nothing playing it shows
						// a toast.
						if (ServiceMainApplication.isPlaying()) 
						{
							if (selectedId >= 0) {
								// find the item by its id, not by list position
								for (int i = 0; i < items.size(); i++) {
									CountryItem mc = (CountryItem) items.get(i);
									if (mc.id == selectedId) {
										searchField.setText (mc.name);
										break;
									}
								}
							}
						}
						else {
							AppUtils.showToast(getActivity().getApplicationContext(), Toast.LENGTH_SHORT, getResources().getString(R.string.d_not_selected_item));
						}
					}
					catch (Exception e) {}
				}
			});

			// refresh table
			refreshList (false);
			// update list
			updateAdapter();
			
    	} catch (Exception e) {} 
    }
    
    
    
	/** load settings from shared pref */
	protected void loadSettings()
	{
		AppPreferences globals = new AppPreferences(getActivity().getApplicationContext());
		
		filterText      = globals.getString(AppPreferences.KEY_FILTER_TEXT, "");
		scrollPosition  = globals.getInt(AppPreferences.KEY_LIST_SCROLL_POSITION);
		
		selectedId      = globals.getInt(AppPreferences.KEY_SELECTED_ID);
		playingCode     = globals.getInt(AppPreferences.KEY_PLAYING_CODE);
	}

	
	
	/**  
	 * Load table with countries of all regions
	 *   
	 */
	private int[][] buildItemTable()
	{
		// Adds up the sizes of regions 10 to 18, the same regions the loop below reads, to size
		// the combined table.
		int   count  = 0;
		int[][] table = null;
		
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(10));
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(11));
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(12));
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(13));
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(14));
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(15));
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(16));
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(17));
		count += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(18));
		
		
		// Each region's loadItemsWithFavourites must return exactly countItems rows. More rows
		// overflow the table; fewer rows leave all-zero rows at the end.
		table = new int[count][11];
		int row = 0;    
		
		
		// Each row copies columns 0 to 8 from its region and adds the region title resource in
		// column 9 and the region number in column 10.
		for (int regionIndex = 0; regionIndex < 9; regionIndex ++)
		{
			int region = regionIndex + 10;
			int arrayId = RegionMenus.menuArrayId(region);
			int titleId = RegionMenus.regionTitleId(region);
			int[][] regionRows = RegionMenus.loadItemsWithFavourites(getActivity().getApplicationContext(), arrayId);
			
			for (int i = 0; i < regionRows.length; i ++)
			{
				table [row] [0] = regionRows [i] [0];
				table [row] [1] = regionRows [i] [1];
				table [row] [2] = regionRows [i] [2];
				table [row] [3] = regionRows [i] [3];
				table [row] [4] = regionRows [i] [4];
				table [row] [5] = regionRows [i] [5];
				table [row] [6] = regionRows [i] [6];
				table [row] [7] = regionRows [i] [7];
				table [row] [8] = regionRows [i] [8];
				table [row] [9] = titleId;
				table [row] [10] = region;
				row++;
			}
		}

		return table;
	}
	
	    
	
	/** 
	 * Refresh items in target list 
	 *
	 */
    private void refreshList (boolean reload)
    {
    	try
    	{
	    	// The table is built on every call, even when the existing items are kept.
	    	int[][] data = buildItemTable();
	    	// load, unsorted table 
	    	if (items.size() == 0 || reload) 
	    	{
	    		items.clear();
		    	Locale locale = Locale.getDefault();
		    	// fill internal table
	    		for (int i = 0; i < data.length; i++) 
		    	{
	    			try
	    			{
	    				// Column 3 holds the name resource and column 9 the region title; if a
	    				// lookup fails, only that row is skipped.
	    				String countryName = getResources().getString (data[i][3]);
	    				String desc      = getResources().getString (data[i][9]);
			    		
			    		// matching for text filter
			    		boolean matching = true;
			    		
			    		// An empty filter keeps every row; otherwise the upper-cased name must
			    		// contain the filter. For example, "AN" matches "FRANCE" but not "PERU".
			    		if (!filterText.equals ("")) matching = false;
			    		if (!filterText.equals("") && countryName.toUpperCase(locale).contains(filterText)) matching = true;
			    		
			    		if (matching)
			    		{
	    					// create list item
							CountryItem li = new CountryItem(data[i][0], data[i][10], countryName, i, desc, data[i][4], data[i][6], 0, data[i][8], data[i][7], null, null );
							items.add (li);
			    		}
	    			}
	    			catch (Exception e) {}
		    	}
	    	}
	    	
	    	// sort by name
	    	Locale locale = Locale.getDefault();
			// The sort is always ascending, so descending order is never used here.
			Collections.sort (items, new ItemComparator(locale, sortAscKey));
						
			// activate if was checked before
			for (int i = 0; i < items.size(); i++) 
			{
				try
				{
					CountryItem ni = (CountryItem) items.get(i);
					boolean selectionFlag = false;
					// Marks are kept only while playback runs; otherwise every item is unmarked.
					// The item whose code matches playingCode also sets selectedId and
					// scrollPosition to its sorted index.
					if (ServiceMainApplication.isPlaying())
					{
						if (selectedId == ni.id) {
							selectionFlag = true;
						}
						if (playingCode == ni.code) {
							selectedId = ni.id;
							scrollPosition = i;
							selectionFlag  = true;
						}
					}
					// set selection state
					int state = (selectionFlag) ? 1 : 0;
					ni.selected = state;
				}
				catch (Exception e) {}
			}
    	}
    	catch (Exception e) {}
    }
    
    
    
    
    /** 
     * Update adapter for target list view 
     *
     */
    private void updateAdapter ()
    {
    	try
    	{
	  		Activity context = getActivity();
	  		Context appContext = context.getApplicationContext();
	  		// Every call builds a new adapter over the same items list and passes adapterHandler,
	  		// so item actions come back to MessageCallback.
	  		adapter = new CountryListAdapter (appContext, R.layout.item_country_list, items, adapterHandler);
		    countryList.setAdapter(adapter);
			// Attached again for each new adapter, because the scroll listener reads the list's
			// current adapter.
			setScrollListener(countryList);
			// set number of items
		    infoText.setText ("" + AppUtils.formatNumber(items.size()));
		    // scroll to given index			    
		    if (items.size() > 0) 
		    {
			    if (scrollPosition > 0) 
			    {
			    	countryList.setSelection(scrollPosition);
			    }
		   	}
    	}
    	catch (Exception e) {}
    }
    
    
    
    // reset internal player
    private void resetPlayback()
    {
    	// stop internal player if running
    	if (ServiceMainApplication.isPlaying()) {
	    	// Command 50 starts playback and 51 stops it; selectedId is reset only if something
	    	// was playing.
	    	postMessage(51, null);
	    	selectedId = -1;
    	}
    }
    
    
 
    // clear selection of others when clicked
	private void clearOtherSelections (CountryItem src)
	{
		for (int i = 0; i < items.size(); i++) 
		{
			CountryItem ni = (CountryItem) items.get(i); 
			boolean condition = false;
			// A null source clears every mark; otherwise every mark except the source's own is
			// cleared.
			if (src != null)
			{
				if (src.id != ni.id)
				{
					if (ni.selected == 1) {
						condition = true;
					}
				}
			}
			else
			{
				if (ni.selected == 1) {
					condition = true;
				}
			}
			
			if (condition) {
				ni.selected = 0;
			}
		}
		adapter.notifyDataSetChanged();
	}
    

    
	/**
	 * Empty hook that setupContent calls when pendingLoad is set.
	 */
	protected void onSettingsLoaded()
	{
	}
	
	
	
	/** reload (refresh) all views */
	public void refreshAll()
	{
		refreshList (true);
		updateAdapter();
	}
	
	
	
	// add action listener
	public void setScrollListener (final ListView ls) 
	{
 		ls.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
 			// not used
 			@Override
 			public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
 			{
 			}

 			
 			@Override
 			public void onScrollStateChanged (AbsListView view, int scrollState) 
 			{
 				try
 				{
 					CountryListAdapter adapter = (CountryListAdapter) ls.getAdapter();
 					// While the list moves, the adapter's scrolling flag is set. When it stops,
 					// images are loaded for visible rows that lack either image, and the list is
 					// then redrawn.
 					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
 					{
 						adapter.scrolling = true;
 					}
 					else
 					{
 						adapter.scrolling = false;

 						ImageView iv = null;
 						CountryListAdapter.ViewHolder vh;
 						CountryItem lItem = null;
 						for (int i = 0; i < view.getChildCount(); i++) 
 						{
 							// get view holder from list item
 							vh = (CountryListAdapter.ViewHolder)view.getChildAt(i).getTag();
 							if (vh != null) {
 								iv = vh.imageView;
 							}
 							// load images not loaded while scrolling
 							lItem = vh.item;
 							if (lItem != null) 
 							{
 								if (lItem.primaryImage == null || lItem.secondaryImage == null) {
 									adapter.loadImages(i, iv, lItem);
 								}
 							}
 						}
 						// notify
 						adapter.notifyDataSetChanged();
 					}
 				}
 				catch (Exception e) {}
 			}
		});
 	}
	
	
	
	// clear selection on all targets
	public boolean clearSelection()
	{
		boolean opFlag = false;
		// Clears marks and stops playback if a selection is recorded or any item is marked;
		// returns true only in that case.
		if (selectedId != -1 || hasSelection()) 
		{
			clearOtherSelections (null);
	    	resetPlayback();
	    	opFlag = true;
		}
		return opFlag;
	}
	
	
	
	// check if there is selected item in the list
   	private boolean hasSelection()
   	{
   		boolean sf = false;
   		for (int i = 0; i < items.size(); i++) 
   		{
   			CountryItem it = (CountryItem)items.get(i);
   			if (it.selected == 1) {
   				sf = true;
   			}
   		}
   		return sf;
   	}
   	
	
	/**  
	 * Comparator for country/region items 
	 *
	 */
	public class ItemComparator implements Comparator
	{
		Locale locale = null;
		
		String sortKey;
		int result = 0;
		
		public ItemComparator (Locale locale, String sortKey)
		{
			this.locale  = locale;
			this.sortKey = sortKey;
		}
		
		@Override
		public int compare (Object o1, Object o2) 
		{
			return compareItems ((CountryItem)o1, (CountryItem)o2);
		}
		
		public int compareItems (CountryItem ni1,  CountryItem ni2)
		{
			// Builds a Collator for the given locale on each comparison. The ascending key uses
			// its order and the descending key negates it.
			Collator collator = Collator.getInstance(locale);
			if (sortKey.equals(sortAscKey))
				{
				result = collator.compare(ni1.name, ni2.name);
				}
			if (sortKey.equals(sortDescKey))
				{
				result = -collator.compare(ni1.name, ni2.name);
				}
			return result;
		}
	}
	
}
