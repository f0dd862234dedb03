// Stand-in for Facebook Audience Network's native ads manager: an ad service that never fills here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final int adCount;
    private Listener listener;

    /** Listener for a native ads load. */
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    /** Reports one failed load to the listener set at delivery time. */
    private final Runnable reportError = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdError(new AdError());
            }
        }
    };

    /** The context is not needed: nothing is ever shown. */
    public NativeAdsManager(Context context, String placementId, int adCount) {
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Load with the given media caching: no ad fills, so the error is posted to the main thread. */
    public void loadAds(NativeAd.MediaCacheFlag cache) {
        // The cache flag is ignored and every load fails, where the real manager fetches ads.
        handler.post(reportError);
    }
}
