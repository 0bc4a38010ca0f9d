/*
 * Builds one ViewPager page per row of an int table, showing a title and a scaled image, plus a
 * header with a favourite button when the screen is in portrait or display mode is 2.
 * instantiateItem inflates and fills each page and records it in a SparseArray keyed by position,
 * and destroyItem removes it, so the array tracks the pages currently attached.
 * notifyDataSetChanged walks that array to repaint favourite icons from the current rows before
 * the base class runs, so a caller swaps the table with setItems and then calls
 * notifyDataSetChanged. Taps on the favourite button reach the supplied Handler as message code
 * 13.
 */
package app.zaldano.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eu.valriza.education.nationalanthems.R;

import app.drawing.ActionMessage;
import app.ui.AppUtils;

/**
 * One page per row of items. Column 0 is sent as the item id, 3 is the title string id, 5 is
 * the image resource id, and 7 is the favourite flag, where 1 means on.
 */
public class AnthemPagerAdapter extends PagerAdapter{

    /**
     * Used for string lookups and the inflater service, and can be replaced through setContext.
     */
    private Context context;
    private LayoutInflater inflater;
    private int[][] items;

    private int mainMenu;

    private int layoutRes;

    /**
     * Compared against Configuration.ORIENTATION_PORTRAIT to decide whether the header and
     * favourite button are shown.
     */
    private int orientation;

    /**
     * The value 2 shows the header and favourite button whatever the orientation.
     */
    private int displayMode;

    private Resources resources;

    /**
     * Must be set before any favourite click, because postAction calls obtainMessage on it
     * directly.
     */
    private Handler handler = null;

    /**
     * Maps a page position to its inflated page View, for pages between instantiateItem and
     * destroyItem only.
     */
    private SparseArray views = new SparseArray();

    /**
     * Wraps the code, item id and favourite flag in an ActionMessage whose other slots are -1,
     * with arg1 and arg2 left at 0. The flag sent is the value in the table at click time, not a
     * toggled one.
     */
    private void postAction(int what, int itemId, int favourite){
        Message msg;

        msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = 0;
        msg.arg2 = 0;
        msg.obj = new ActionMessage(what, -1, itemId, -1, -1, -1, -1, favourite);
        handler.sendMessage(msg);

    }

    public AnthemPagerAdapter(Context context, int layoutRes, int[][] items, Handler handler, int mainMenu, int displayMode, int orientation) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        // Resources are cached from the constructor's context, and setContext does not refresh
        // them.
        this.resources = this.context.getResources();
        this.handler = handler;
        this.mainMenu = mainMenu;
        this.displayMode = displayMode;
        this.orientation = orientation;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((RelativeLayout)object);
        views.remove(position);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched on every call, so a context set through setContext is used for
        // pages built afterwards.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layoutId;

        // The switch has only a default branch, so every layoutRes value inflates
        // item_food_portrait.
        switch(layoutRes){
            default:
                layoutId = R.layout.item_food_portrait;
                break;
        }

        View view = inflater.inflate(layoutId, container, false);

        // notifyDataSetChanged reads this tag back to find the row for the page.
        view.setTag(position);

        views.put(position, view);


        TextView pageTitle = (TextView)view.findViewById(R.id.tv_if_name);

        pageTitle.setText(context.getString(this.items[position][3]));

        int thumbnailWidth, thumbnailHeight;

        // Pixel sizes are divided by density to get dp, for example 300 px at density 2.0 asks
        // loadBitmapFrame for 150.
        thumbnailWidth = resources.getDimensionPixelSize(R.dimen.bitmap_density_big_width);
        thumbnailHeight = resources.getDimensionPixelSize(R.dimen.bitmap_density_big_height);

        float density = resources.getDisplayMetrics().density;

        ImageView imageView = (ImageView)view.findViewById(R.id.iv_if_image);

        Bitmap bitmap = AppUtils.loadBitmapFrame(context, resources, this.items[position][5], 1, (int)(thumbnailWidth/density), (int)(thumbnailHeight/density), "", false).bitmap;

        imageView.setImageBitmap(bitmap);

        LinearLayout header = (LinearLayout)view.findViewById(R.id.lv_if_header);

        ImageButton buttonFavourite = (ImageButton)view.findViewById(R.id.if_ib_favourites);

        // The header and the button block below use the same condition, so the button is only set
        // up on pages whose header is visible.
        if(displayMode == 2 || this.orientation == Configuration.ORIENTATION_PORTRAIT){
            header.setVisibility(View.VISIBLE);
        }
        else{
            header.setVisibility(View.GONE);
        }


        if(displayMode == 2 || this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only a value of exactly 1 in column 7 selects the "on" icon, and any other value
            // selects "off".
            int iconId = this.items[position][7] == 1 ? R.drawable.favourites_on : R.drawable.favourites_off;

            buttonFavourite.setTag(position);

            // Main menus 96 and 97 hide the button, and 97 also hides the title below.
            if(this.mainMenu == 97 || this.mainMenu == 96) {
                buttonFavourite.setVisibility(View.GONE);

            }
            else{
                buttonFavourite.setVisibility(View.VISIBLE);

                buttonFavourite.setImageResource(iconId);
                buttonFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The items are read at click time, so after setItems a click uses the
                        // new row at this position.
                        postAction(13, items[position][0],items[position][7]);
                    }
                });
            }
        }

        if(this.mainMenu == 97){
            pageTitle.setVisibility(View.GONE);
        }

        ((ViewPager) container).addView(view);


        // The returned view is the object the pager later passes to isViewFromObject and
        // destroyItem.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches by identity, which holds because instantiateItem returns the page view itself.
        return view == ((RelativeLayout) o);
    }

    @Override
    public void notifyDataSetChanged() {
        try{
            // Only pages tracked in views are repainted, each one indexing the table through its
            // tag. Any exception, such as a stored position past the end of a shorter table, ends
            // the loop for the remaining pages, but the base call below still runs.
            if(displayMode == 2 || this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int position;
                View view;
                int iconId;

                for (int i = 0; i < views.size(); i++) {
                    position = views.keyAt(i);

                    view = (View) views.get(position);

                    position = (int) view.getTag();

                    iconId = this.items[position][7] == 1 ? R.drawable.favourites_on : R.drawable.favourites_off;

                    ((ImageButton) view.findViewById(R.id.if_ib_favourites)).setImageResource(iconId);

                }
            }
        }
        catch (Exception e){
        }

        // Runs after the icons are repainted so the pager's own refresh sees the updated pages.
        super.notifyDataSetChanged();
    }

    /**
     * Affects only later inflation and strings, and leaves resources and existing pages as they
     * are.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Nothing is redrawn here, so notifyDataSetChanged must follow to repaint the favourite icons.
     */
    public void setItems(int[][] items){
        this.items = items;
    }

    /**
     * Takes effect for pages instantiated later and for the next notifyDataSetChanged.
     */
    public void setOrientation(int orientation){
        this.orientation = orientation;
    }

}
