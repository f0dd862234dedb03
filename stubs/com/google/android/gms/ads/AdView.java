// Stand-in for Google Mobile Ads' banner view: an ad service that never fills here, so the view takes no space.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    /** Loads whose failure has not been reported yet. */
    private int pendingLoads;
    private boolean paused;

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

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Requests an ad; no ad fills, so the failure is posted to the main thread. */
    public void loadAd(AdRequest request) {
        pendingLoads++;
        if (!paused) {
            // Every load fails with no fill here; the real AdView fetches an ad over the network.
            handler.post(reportFailure);
        }
    }

    /** Reports the failures held back while paused. */
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        for (int i = 0; i < pendingLoads; i++) {
            handler.post(reportFailure);
        }
    }

    /** Holds back pending reports until resumed. */
    public void pause() {
        paused = true;
        handler.removeCallbacks(reportFailure);
    }

    /** Drops pending reports. Safe to call more than once. */
    public void destroy() {
        handler.removeCallbacks(reportFailure);
        pendingLoads = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever shown, so the banner takes no space.
        setMeasuredDimension(0, 0);
    }
}
