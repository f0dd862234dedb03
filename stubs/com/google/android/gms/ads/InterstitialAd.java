// Stand-in for Google Mobile Ads' interstitial: an ad service that never fills here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    /** Loads whose failure has not been reported yet. */
    private int pendingLoads;

    /** Reports one failed load to the listener set at delivery time. */
    private final Runnable reportFailure = new Runnable() {
        @Override
        public void run() {
            pendingLoads--;
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    /** The context is not needed: nothing is ever shown. */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Requests an ad; no ad fills, so the failure is posted to the main thread. */
    public void loadAd(AdRequest request) {
        pendingLoads++;
        // Always a no-fill failure here; the real InterstitialAd requests an ad.
        handler.post(reportFailure);
    }

    /** No load ever succeeds here. */
    public boolean isLoaded() {
        return false;
    }

    /** True while a failure is still to be reported. */
    public boolean isLoading() {
        return pendingLoads > 0;
    }

    /** There is never a loaded ad to show. */
    public void show() {
        Log.w("InterstitialAd", "The interstitial has not loaded: " + adUnitId);
    }
}
