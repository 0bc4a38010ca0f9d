/*
 * Backs a list of ParcelableDrawableItem rows showing a thumbnail and a name, reusing row views
 * through a holder kept in each row's tag. Missing thumbnails are decoded on a single worker
 * thread with the adapter's own two-pass BitmapFactory decode. loadBitmapResult retries that
 * decode at smaller target sizes after OutOfMemoryError, and the result is cached on the item and
 * delivered through a per-request Handler that ignores rows rebound meanwhile. A tap on a
 * thumbnail, detected by time and distance, sends message code 1 to the supplied Handler, carrying
 * the position and the item.
 */
package app.zaldano.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.TextView;

import eu.valriza.education.nationalanthems.R;

import app.drawing.BitmapFrame;
import app.drawing.ParcelableDrawableItem;
import app.ui.Clock;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * List adapter over ParcelableDrawableItem. The nameRes field is used as a string resource id and
 * iconRes as a drawable resource id.
 */
public class ItemListAdapter extends BaseAdapter{
    private Context context;
    private int layoutRes;
    private ArrayList items;
    private LayoutInflater inflater;

    private Resources resources;

    /**
     * Shared by every touch listener instance. It is set on ACTION_DOWN and read on the following
     * ACTION_UP.
     */
    private long lastTouchTime;


    /**
     * With one thread, thumbnail decodes run one at a time in request order.
     */
    private ThreadPoolExecutor executor;

    private Handler handler = null;

    /**
     * When true, getView starts no loads and shows only icons already cached on the items.
     */
    public boolean skipImageLoad = false;

    PointF touchDownPoint = new PointF();

    /**
     * Longest press, in Clock.now units, that still counts as a tap.
     */
    private final int tapTimeout = 400;

    /**
     * Maximum movement on each axis, in view coordinates, that still counts as a tap.
     */
    private final int tapSlop = 10;

    public ItemListAdapter(Context context, int layoutRes, ArrayList items , Handler handler){
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;

        this.resources = this.context.getResources();
        this.handler = handler;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        // The worker thread ends once idle, and the next load starts a new one.
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Unlike the grid adapter, this passes raw arg1 and arg2 values and attaches the item as obj
     * only for code 1.
     */
    private void postAction(int what, int arg1, int arg2, ParcelableDrawableItem item){
        Message msg;
        msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if(what == 1) {
            msg.obj = item;
        }
        handler.sendMessage(msg);
    }

    /**
     * Stored as the row view's tag. Its item is the one bound when the row was first inflated and
     * is not reassigned on reuse.
     */
    public class ItemListViewHolder{
        public ImageView thumbnail;
        public TextView name;
        public ParcelableDrawableItem item;

        public ItemListViewHolder(ImageView thumbnail, TextView name, Boolean favourite, ParcelableDrawableItem item){
            this.thumbnail = thumbnail;
            this.name = name;
            this.item = item;
        }

    }

    public int getCount() {
        return items.size();
    }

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
            ItemListViewHolder holder = null;

            if(view != null){
                // A recycled view brings its holder in its tag, and a null holder causes a fresh
                // inflate below.
                holder = (ItemListViewHolder)view.getTag();
            }

            final ParcelableDrawableItem item = (ParcelableDrawableItem)items.get(position);

            if(holder == null){
                view = inflater.inflate(layoutRes, null);
                ImageView imageView = (ImageView)view.findViewById(R.id.i_igv_iv_imageview);
                imageView.setTag(position);
                TextView textView = (TextView)view.findViewById(R.id.i_igv_tv_name);
                textView.setTag(position);

                holder = new ItemListViewHolder(imageView, textView, false, item);
                view.setTag(holder);

            }

            // A load starts only while the item has no cached icon, and meanwhile the next lines
            // show a null drawable.
            if(item.icon == null && !this.skipImageLoad ){
                try{
                    this.loadThumbnail(position, holder.thumbnail, item);
                }
                catch(OutOfMemoryError er){
                }
                catch (Exception er){
                }

            }


            // Retagging with the current position lets ItemListBitmapHandler discard late bitmaps
            // and lets the touch listener find the item.
            holder.thumbnail.setTag(position);

            holder.thumbnail.setImageDrawable(item.icon);

            holder.thumbnail.setOnTouchListener(new ItemListTouchListener());

            holder.name.setTag(position);
            // nameRes goes straight to getString, so it must hold a valid string resource id.
            holder.name.setText(context.getResources().getString(item.nameRes));

        }catch(OutOfMemoryError er){
            er.printStackTrace();
        }catch (Exception er){
            er.printStackTrace();
        }



        return view;
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by the size, stay above the
     * request. For a 1000x800 image and a 100x100 request, halves of 500x400 give 1 to 2 to 4,
     * then 125x100 fails because 100 is not above 100, so 4 is returned. If neither dimension
     * exceeds the request, the result is 1.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }


        }

        return inSampleSize;

    }

    // Decodes the resource, retrying with a larger sample size after running out of memory
    public BitmapFrame loadBitmapResult(Resources res, int resId,int initialSampleSize, int reqWidth, int reqHeight, String description){
        // With an initial size of 1, the target is divided by 1, 2, 4 and then 6 (initial times 2
        // times attempt) over at most four decodes. For example, a 150 px target becomes 25 on the
        // last try.
        int retryCount = 4;
        int factor = initialSampleSize;
        int attempt = 0;
        // On total failure, or on any non-memory exception, the frame comes back with a null
        // bitmap and sample size 1.
        BitmapFrame resultFrame = new BitmapFrame(1, null);



        boolean decodeAgain = false;

        while(retryCount > 0){
            decodeAgain = false;

            try{
                if(resultFrame.bitmap == null){
                    resultFrame.bitmap = decodeScaled(res, resId, reqWidth/factor, reqHeight/factor, false);

                }

                // The factor is recorded only when a decode returns, so sampleSize tells the
                // caller how far the target was divided.
                resultFrame.sampleSize = factor;
                retryCount = 0;

            }
            catch(OutOfMemoryError er){
                retryCount--;
                attempt++;
                factor = initialSampleSize*2*attempt;
                decodeAgain = true;
            }
            catch (Exception er){
                retryCount = 0;
            }

            // Frees any bitmap still held before the loop decodes again.
            try{
                if(decodeAgain){
                    if( resultFrame.bitmap != null ){
                        resultFrame.bitmap.recycle();
                        resultFrame.bitmap = null;

                    }

                }

            }
            catch(Exception er){
            }
        }

        return resultFrame;

    }

    public void loadThumbnail(final int position, final ImageView imageView, final ParcelableDrawableItem item){

        // The handler is created on the calling thread, which is the UI thread when called from
        // getView, so handleMessage runs there.
        final Handler bitmapHandler = new ItemListBitmapHandler(position, imageView);


        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;

                    try {
                        int thumbnailWidth, thumbnailHeight;

                        thumbnailWidth = resources.getDimensionPixelSize(R.dimen.bitmap_density_small_width);
                        thumbnailHeight = resources.getDimensionPixelSize(R.dimen.bitmap_density_small_height);

                        float density = resources.getDisplayMetrics().density;

                        // iconRes is passed as the drawable resource id. The size is the dp
                        // equivalent of the small thumbnail dimensions.
                        BitmapFrame resultFrame = loadBitmapResult(resources, item.iconRes, 1, (int)(thumbnailWidth/density), (int)(thumbnailHeight/density), "");

                        bitmap = resultFrame.bitmap;

                        // The cached drawable is written from the worker thread, and getView
                        // checks it before loading again.
                        BitmapDrawable d = new BitmapDrawable(resources, bitmap);

                        item.icon = d;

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
    public static class ItemListBitmapHandler extends Handler{
        private int position;
        private ImageView imageView;

        public ItemListBitmapHandler(int position, ImageView imageView){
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
     * Uses the same tap test as the grid adapter: UP within tapTimeout of DOWN and less than
     * tapSlop of movement on each axis.
     */
    public class ItemListTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try{
                PointF p = new PointF(event.getX(), event.getY());

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = Clock.now();

                        touchDownPoint.set(p);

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

                        if((hcTime < tapTimeout) && (dx < tapSlop ) && (dy < tapSlop)) {
                            view.performClick();

                            // The thumbnail's tag is the current position set in getView.
                            int position = (int)view.getTag();

                            final ParcelableDrawableItem item = (ParcelableDrawableItem) items.get(position);


                            // The position goes into arg1 and the item into obj, which postAction
                            // attaches only for code 1.
                            postAction(1, position, 0, item);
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
     * The first pass reads only the image bounds to choose a power-of-two sample size, and the
     * second decodes pixels at that size. Without scaling, the result keeps the sampled size, for
     * example 250x200 for a 1000x800 source and a 100x100 request.
     */
    public Bitmap decodeScaled(Resources res, int resId, int reqWidth, int reqHeight, boolean scaled) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set

        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

        // Only when scaled is true is the sampled bitmap resized to exactly the requested width
        // and height, which loadBitmapResult never asks for.
        if(bitmap != null && scaled){
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        }

        return bitmap;
    }
}
