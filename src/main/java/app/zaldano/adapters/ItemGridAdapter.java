/*
 * Backs a grid of AnthemItem objects, reusing row views through a holder kept in each row's tag.
 * getView binds the name, the cached thumbnail and a favourite icon. In mode 1 it also computes a
 * favourites count for each row through RegionMenus. Missing thumbnails are decoded on a single
 * worker thread, cached on the item, and delivered through a per-request Handler that drops the
 * result if the ImageView has since been bound to another position. A touch listener on each
 * thumbnail detects taps by time and distance, and both taps and favourite clicks post
 * ActionMessage codes to the supplied Handler.
 */
package app.zaldano.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valriza.education.nationalanthems.R;

import app.drawing.ActionMessage;
import app.drawing.AnthemItem;
import app.ui.AppUtils;
import app.ui.Clock;
import app.ui.RegionMenus;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ItemGridAdapter extends BaseAdapter{
    private Context context;
    private int layoutRes;
    /**
     * Holds AnthemItem objects, which getView and the touch listener cast by position.
     */
    private ArrayList items;
    private LayoutInflater inflater;


    private Resources resources;

    /**
     * Shared by every touch listener instance. It is set on ACTION_DOWN and read on the following
     * ACTION_UP.
     */
    private long lastTouchTime;


    /**
     * With one thread, thumbnail loads run one at a time in the order getView requested them.
     */
    private ThreadPoolExecutor executor;

    private Handler handler = null;

    /**
     * Mode 1 shows a favourites count and a three-level icon per row, and any other value shows
     * the item's own favourite flag. It is only assigned in the constructor.
     */
    private int mode = 0;

    /**
     * When true, getView starts no loads and shows only drawables already cached on the items.
     */
    public boolean skipImageLoad = false;

    /**
     * Shared by all listeners, like lastTouchTime, and holds where the last ACTION_DOWN landed.
     */
    PointF touchDownPoint = new PointF();

    /**
     * Longest press, in Clock.now units, that still counts as a tap.
     */
    private final int tapTimeout = 400;

    /**
     * Maximum movement on each axis, in view coordinates, that still counts as a tap.
     */
    private final int tapSlop = 10;

    public ItemGridAdapter(Context context, int layoutRes, ArrayList items , Handler handler, int mode){
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;

        this.resources = this.context.getResources();
        this.handler = handler;
        this.mode = mode;

        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        // The worker thread ends once idle, and the next load starts a new one.
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Builds an ActionMessage with slot five fixed at 0 and the last slot at -1. Any exception
     * while sending, such as with no handler, is dropped, so a tap cannot throw out of a listener.
     */
    private void postAction(int what, int mode, int itemId, int groupId, int value, int index){
        Message msg;
        try{
            msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = new ActionMessage(what, mode, itemId, groupId, 0, value, index, -1);
            handler.sendMessage(msg);
        }catch (Exception e){
        }
    }

    /**
     * Stored as the row view's tag. Its item is the one bound when the row was first inflated and
     * is not reassigned on reuse.
     */
    public class ItemGridViewHolder{
        public ImageView thumbnail;
        public TextView name;
        public TextView count;
        public ImageButton favouriteButton;
        public AnthemItem item;

        public ItemGridViewHolder(ImageView thumbnail, TextView name, ImageButton favouriteButton, TextView count, Boolean favourite, AnthemItem item){
            this.thumbnail = thumbnail;
            this.name = name;
            this.favouriteButton = favouriteButton;
            this.count = count;
            this.item = item;
        }

    }

    public int getCount() {
        return items.size();
    }

    /**
     * Touch handling reads the item straight from items by the tag position instead of going
     * through this method.
     */
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try{
            ItemGridViewHolder holder = null;

            // A recycled view brings its holder in its tag, and a null holder causes a fresh
            // inflate below.
            if(view != null){
                holder = (ItemGridViewHolder)view.getTag();
            }


            final AnthemItem item = (AnthemItem)items.get(position);

            if(holder == null){
                view = inflater.inflate(layoutRes, null);
                ImageView imageView = (ImageView)view.findViewById(R.id.igv_iv_imageview);
                imageView.setTag(position);
                TextView textView = (TextView)view.findViewById(R.id.igv_tv_name);
                textView.setTag(position);

                ImageButton imageButton = (ImageButton)view.findViewById(R.id.igv_ib_favourites);
                imageButton.setTag(position);

                TextView count = (TextView)view.findViewById(R.id.igv_tv_count);
                count.setTag(position);


                holder = new ItemGridViewHolder(imageView, textView, imageButton, count, false, item);
                view.setTag(holder);

            }

            // A load starts only while the item has no cached drawable. Until it finishes, the
            // next line clears a reused thumbnail by setting a null drawable.
            if(item.drawable == null && !this.skipImageLoad ){
                try{
                    this.loadThumbnail(position, holder.thumbnail, item);
                }
                catch(OutOfMemoryError er){
                }
                catch (Exception er){
                }

            }


            // Retagging with the current position is what lets ItemGridBitmapHandler discard late
            // bitmaps and lets the touch listener find this row's item.
            holder.thumbnail.setTag(position);

            holder.thumbnail.setImageDrawable(item.drawable);

            // A new listener per bind is enough, because its tap state lives in the adapter's
            // fields.
            holder.thumbnail.setOnTouchListener(new ItemGridTouchListener());

            holder.name.setTag(position);
            holder.name.setText(context.getResources().getString(item.nameResId));


            int menuId;
            int favouriteItems[][] = null;
            int favouritesCount = 0;

            // The item's level picks a menu array whose rows are loaded and counted, and the label
            // shows favourites over rows, for example "3/10".
            if(mode == 1){
                menuId = RegionMenus.menuArrayId(item.level);

                favouriteItems = RegionMenus.loadItemsWithFavourites(this.context, menuId);

                favouritesCount = RegionMenus.countFavouritesIn(context, favouriteItems);

                holder.count.setText(AppUtils.formatNumber(favouritesCount) + "/" + AppUtils.formatNumber(favouriteItems.length));

            }
            else{
                // Hiding without a matching VISIBLE branch is consistent, because mode is fixed
                // for the adapter's lifetime.
                holder.count.setVisibility(View.GONE);

            }

            int buttonResId;

            holder.favouriteButton.setTag(position);



            buttonResId = R.drawable.favourites_on;

            // The float cast avoids integer division. For 0 of 10 the icon is off, for 6 of 10
            // (0.6) it is on, and for 5 of 10 (0.5) it is light, because the test is strictly
            // greater than one half.
            if(mode == 1){
                if(favouritesCount == 0){
                    buttonResId = R.drawable.favourites_off;

                }
                else {
                    if ((float) favouritesCount / favouriteItems.length > 0.5) {
                        buttonResId = R.drawable.favourites_on;
                    } else {
                        buttonResId = R.drawable.favourites_on_light;
                    }

                }

            }
            else{
                // Outside mode 1, the icon stays "on" only when the item's flag is exactly 1.
                if(item.favourite != 1){
                    buttonResId = R.drawable.favourites_off;
                }

            }

            holder.favouriteButton.setImageResource(buttonResId);

            // The listener captures the final item local, so a click reports the item bound at
            // this call even if the list is replaced later.
            holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 1 posts code 6 with nameResId in the value slot. Other modes post code 8
                    // with the current favourite flag.
                    if(mode == 1){
                        postAction(6, mode, item.id, item.level, item.nameResId, item.index);
                    }
                    else{
                        postAction(8, mode, item.id, item.level, item.favourite, item.index);
                    }
                }
            });

        }catch(OutOfMemoryError er){
            // Errors while binding are only printed, and whatever view exists at that point is
            // returned.
            er.printStackTrace();
        }catch (Exception er){
            er.printStackTrace();
        }



        return view;
    }

    public void loadThumbnail(final int position, final ImageView imageView, final AnthemItem item){

        // The handler is created on the calling thread, which is the UI thread when called from
        // getView, so handleMessage runs there.
        final Handler bitmapHandler = new ItemGridBitmapHandler(position, imageView);


        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;

                    try {
                        int thumbnailWidth, thumbnailHeight;


                        // Small thumbnail sizes are converted from pixels to dp before decoding,
                        // in the same way as the pager's large images.
                        thumbnailWidth = resources.getDimensionPixelSize(R.dimen.bitmap_density_small_width);
                        thumbnailHeight = resources.getDimensionPixelSize(R.dimen.bitmap_density_small_height);

                        float density = resources.getDisplayMetrics().density;

                        bitmap = AppUtils.loadBitmapFrame(context, resources, item.imageResId, 1, (int)(thumbnailWidth/density), (int)(thumbnailHeight/density), "", false).bitmap;

                        BitmapDrawable d = new BitmapDrawable(resources, bitmap);

                        // The drawable is written from the worker thread and becomes the cache
                        // that getView checks before loading again.
                        item.drawable = d;

                    } catch (OutOfMemoryError er) {
                    } catch (Exception er) {
                    }

                    // Only a non-null bitmap is sent to the UI thread, and failures are silently
                    // dropped.
                    if (bitmap != null) {
                        try{
                            Message msg = new Message();
                            msg.obj = bitmap;
                            bitmapHandler.sendMessage(msg);

                        }catch(Exception er){
                        }
                    }

            }
        };

        executor.execute(runnable);
    }

    /**
     * Remembers the ImageView and the position it was bound to when the load was requested.
     */
    public static class ItemGridBitmapHandler extends Handler{
        private int position;
        private ImageView imageView;

        public ItemGridBitmapHandler(int position, ImageView imageView){
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        public void handleMessage(Message msg) {
            try{
                // The view has been reused for another position meanwhile
                if((int)imageView.getTag() != position){
                    return;
                }

                // The bitmap is set directly rather than going through item.drawable, which
                // getView uses on later binds.
                if(msg.obj != null){
                    Bitmap bitmap = (Bitmap)msg.obj;

                    imageView.setImageBitmap(bitmap);

                }

            }
            catch(Exception e){
            }

        }

    }

    /**
     * A touch counts as a tap when ACTION_UP comes less than tapTimeout after ACTION_DOWN and
     * moves less than tapSlop on both axes. For example, a DOWN at (100,100) and an UP at
     * (105,108) 300 later is a tap, while an UP at (100,112) is not, because dy is 12.
     */
    public class ItemGridTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try{
                PointF p = new PointF(event.getX(), event.getY());

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = Clock.now();

                        touchDownPoint.set(p);

                        // Plays a press animation on DOWN, and UP and CANCEL clear it.
                        Animation anim = AnimationUtils.loadAnimation(context,R.anim.anim_item_grid_down);

                        if(view != null){
                            try{
                                view.clearAnimation();
                            }
                            catch(Exception er){

                            }
                        }


                        view.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        long hcTime;
                        hcTime = Clock.now() - lastTouchTime;
                        int dx = (int)Math.abs(p.x - touchDownPoint.x);
                        int dy = (int)Math.abs(p.y - touchDownPoint.y);

                        if(view != null){
                            try{
                                view.clearAnimation();
                            }
                            catch(Exception er){

                            }
                        }

                        // All three conditions must hold, so a long press or a drag ends without
                        // posting anything.
                        if((hcTime < tapTimeout) && (dx < tapSlop ) && (dy < tapSlop)) {
                            view.performClick();

                            // The thumbnail's tag is the current position set in getView.
                            int position = (int)view.getTag();

                            final AnthemItem item = (AnthemItem)items.get(position);


                            int messageCode;
                            int level;

                            // Items of type 0 post code 5 with their level, and other types post
                            // code 7 with level -1. Both put nameResId in the value slot.
                            if(item.type == 0){
                                messageCode = 5;

                                level = item.level;
                            }
                            else{
                                messageCode = 7;
                                level = -1;
                            }

                            postAction(messageCode, mode, item.id, level, item.nameResId, item.index);


                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if(view != null){
                            view.clearAnimation();
                        }
                        break;
                }
            }
            catch(Exception er){
            }

            // Returning false leaves the event to the view's own touch handling.
            return false;
        }
    }

    /**
     * Nothing is redrawn here, so notifyDataSetChanged must follow.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }
}
