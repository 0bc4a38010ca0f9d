/* Stand-in for the Google Mobile Ads SDK: not the real library. A banner view whose "ad" is a plain
 * placeholder label; nothing is fetched over the network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError("Ad unit id not set"));
                }
                return;
            }
            AdSize size = adSize != null ? adSize : AdSize.BANNER;
            float density = getResources().getDisplayMetrics().density;
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.WHITE);
            placeholder.setBackgroundColor(0xFF424242);
            removeAllViews();
            addView(placeholder, new LayoutParams(
                    Math.round(size.getWidth() * density),
                    Math.round(size.getHeight() * density),
                    Gravity.CENTER));
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }

    public void pause() {
        // Nothing to pause: the placeholder does no work in the background.
    }

    public void resume() {
        // Nothing to resume: the placeholder does no work in the background.
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
