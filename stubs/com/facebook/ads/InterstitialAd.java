// Stand-in for Facebook Audience Network's interstitial: an ad service that never fills here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;

    /** Reports one failed load to the listener set at delivery time. */
    private final Runnable reportError = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(InterstitialAd.this, new AdError());
            }
        }
    };

    /** The context is not needed: nothing is ever shown. */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** No ad fills, so the error is posted to the main thread. */
    public void loadAd() {
        // Every load ends in onError here, never onAdLoaded, unlike the real InterstitialAd.
        handler.post(reportError);
    }

    /** Drops pending reports. */
    public void destroy() {
        handler.removeCallbacks(reportError);
    }

    /** There is never a loaded ad, so nothing is shown. */
    public boolean show() {
        Log.w("InterstitialAd", "No ad loaded for placement " + placementId);
        return false;
    }
}
