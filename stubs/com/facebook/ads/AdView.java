// Stand-in for Facebook Audience Network's banner view: an ad service that never fills here, so the view takes no space.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    /** Reports one failed load to the listener set at delivery time. */
    private final Runnable reportError = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onError(AdView.this, new AdError());
            }
        }
    };

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad fills, so the error is posted to the main thread. */
    public void loadAd() {
        // Every load ends in onError here; the real AdView requests an ad over the network.
        handler.post(reportError);
    }

    /** Drops pending reports. */
    public void destroy() {
        handler.removeCallbacks(reportError);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever shown, so the banner takes no space.
        setMeasuredDimension(0, 0);
    }
}
