/*
 * Binds a list of CountryItem objects to row views, reusing each row's views through a ViewHolder
 * kept in the view's tag. getView fills a row from what the item already holds and queues
 * loadImages when a drawable is missing. loadImages decodes on one worker thread, stores the
 * drawables on the item itself, then asks the main thread to refresh the list so the next bind
 * shows them. Row clicks go to the caller's handler as messages whose obj is the item.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.AppUtils;
import eu.valriza.education.nationalanthems.R;
import map.CountryItem;

/**
 * The country list's adapter. A tap on a row toggles its selection and posts code 1, the details
 * button posts 2 and the mark button 3, each with the row's CountryItem. Flags and marks are
 * decoded on a worker thread, not while the list is scrolling.
 */
public class CountryListAdapter extends BaseAdapter {

    /**
     * While true, getView shows only drawables already stored on the item and queues no decode;
     * rows bound during that time stay without images until they are bound again with the flag
     * false.
     */
    public boolean scrolling = false;

    private final Context context;
    private final int layoutRes;
    private ArrayList items;
    private final Handler handler;
    /**
     * Runs refreshes on the main thread; the caller's handler receives only the row click
     * messages.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs decodes one at a time in the order they were queued, so a fast scroll
     * can leave a backlog.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class ViewHolder {
        public ImageView imageView;
        public TextView name;
        public TextView region;
        public ImageButton details;
        public ImageButton mark;
        public CountryItem item;
    }

    public CountryListAdapter(Context context, int layoutRes, ArrayList items, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.handler = handler;
    }

    /**
     * Does not refresh the list; the new items appear only after notifyDataSetChanged.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a different item once the list changes.
        return position;
    }

    private void post(int code, CountryItem item) {
        handler.sendMessage(handler.obtainMessage(code, item));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A view passed in without a ViewHolder tag is treated like a missing one, and a new row
        // is inflated.
        ViewHolder holder = view == null ? null : (ViewHolder) view.getTag();
        if (holder == null) {
            view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.icl_iv_flag);
            holder.name = view.findViewById(R.id.icl_tv_name);
            holder.region = view.findViewById(R.id.icl_tv_region);
            holder.details = view.findViewById(R.id.icl_ib_details);
            holder.mark = view.findViewById(R.id.icl_ib_mark);
            view.setTag(holder);
        }
        final CountryItem item = (CountryItem) items.get(position);
        holder.item = item;
        // loadImages compares this tag later to tell whether the view now shows another row.
        holder.imageView.setTag(position);
        holder.name.setText(item.name);
        holder.region.setText(item.description);
        view.setBackgroundColor(item.selected == 1 ? AppUtils.getColor(context, R.color.color_selected) : Color.TRANSPARENT);
        holder.imageView.setImageDrawable(item.primaryImage);
        holder.mark.setImageDrawable(item.secondaryImage);
        // A decode that fails leaves both drawables null, so every later bind of that row queues
        // another try.
        if ((item.primaryImage == null || item.secondaryImage == null) && !scrolling) {
            loadImages(position, holder.imageView, item);
        }
        // Listeners are set again on each bind so that a reused view acts on the item it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1; the highlight changes only when the row is bound again.
                item.selected = item.selected == 1 ? 0 : 1;
                post(1, item);
            }
        });
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(2, item);
            }
        });
        holder.mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(3, item);
            }
        });
        return view;
    }

    /**
     * Decodes the row's flag and mark off the UI thread, then shows them if the image view still
     * belongs to that position.
     */
    public void loadImages(final int position, final ImageView imageView, final CountryItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int width = context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_small_width);
                    int height = context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_small_height);
                    // A favourite value of 1 picks the filled mark; any other value picks the
                    // empty one.
                    int mark = item.favourite == 1 ? R.drawable.favourites_on : R.drawable.favourites_off;
                    // Sample size 1 lets loadBitmapFrame sample the flag down from full size
                    // toward the small width and height.
                    item.primaryImage = new BitmapDrawable(context.getResources(), AppUtils.loadBitmapFrame(context,
                            context.getResources(), item.drawableRes, 1, width, height, item.name, false).bitmap);
                    item.secondaryImage = context.getResources().getDrawable(mark, null);
                } catch (Exception | OutOfMemoryError e) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is compared as an Integer object, so a missing tag never
                        // matches. If the view was reused for another row, no refresh is made
                        // here, but the item keeps its drawables for its next bind.
                        if (Integer.valueOf(position).equals(imageView.getTag())) {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
