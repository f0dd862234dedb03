/*
 * Keeps one static AdView and a loaded flag that the ad listener updates as requests succeed or
 * fail. Screens call getAdView to move the banner into their own layout, pause and resume it with
 * their lifecycle, and destroyAdView ends it. All state lives in the two static fields.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Holds the one Google banner that every screen shows. It is built on the application context, so
 * it can move from one screen's container to the next.
 */
public class AdUtils {
    private static AdView adView;
    /**
     * Set by the listener, so it is false until the first ad arrives and becomes false again after
     * a failed load.
     */
    private static boolean adViewLoaded = false;

    public static boolean hasAdView(Context context) {
        return adView != null;
    }

    public static boolean isAdViewLoaded(Context context) {
        return adView != null && adViewLoaded;
    }

    /** Builds the banner on first use and asks for an ad. */
    public static void requestAdView(Context context) {
        if (adView == null) {
            adView = new AdView(context.getApplicationContext());
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adViewLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewLoaded = false;
                }
            });
        }
        // This runs on every call, so calling again on an existing banner asks for a fresh ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** The shared banner, taken out of the container that showed it before. */
    public static View getAdView(Context context) {
        if (adView == null) {
            requestAdView(context);
        }
        // A view can have only one parent, so it is removed from its old container before the
        // caller adds it to a new one.
        detach();
        return adView;
    }

    public static void pauseAdView(Context context) {
        adView.pause();
    }

    public static void resumeAdView(Context context) {
        adView.resume();
    }

    /** Destroys the banner; the next request builds a new one. */
    public static void destroyAdView(Context context) {
        detach();
        adView.destroy();
        adView = null;
        // Reset so that isAdViewLoaded reports false until a newly built banner loads.
        adViewLoaded = false;
    }

    private static void detach() {
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
