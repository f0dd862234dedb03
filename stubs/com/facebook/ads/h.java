// Stand-in for Facebook Audience Network's interstitial: an ad service that never fills here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class h implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private i listener;

    /** Reports one failed load to the listener set at delivery time. */
    private final Runnable reportError = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.a(h.this, new AdError());
            }
        }
    };

    /** The context is not needed: nothing is ever shown. */
    public h(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener. */
    public void a(i listener) {
        this.listener = listener;
    }

    /** Load: no ad fills, so the error is posted to the main thread. */
    public void a() {
        handler.post(reportError);
    }

    /** Destroy: drops pending reports. */
    public void b() {
        handler.removeCallbacks(reportError);
    }

    /** Show: there is never a loaded ad, so nothing is shown. */
    public boolean c() {
        Log.w("InterstitialAd", "No ad loaded for placement " + placementId);
        return false;
    }
}
