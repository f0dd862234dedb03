// Stand-in for Google Mobile Ads' ad listener: the events an ad reports; each is a no-op until a caller overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was opened. */
    public void onAdOpened() {
    }

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The shown ad was closed. */
    public void onAdClosed() {
    }

    /** The load failed; errorCode 3 means no ad to fill. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
