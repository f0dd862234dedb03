// Stand-in for Facebook Audience Network's interstitial listener.
package com.facebook.ads;

public interface i {
    /** The ad has loaded. */
    void a(Ad ad);

    /** The load failed. */
    void a(Ad ad, AdError adError);

    /** The ad was clicked. */
    void b(Ad ad);

    /** The ad was seen. */
    void c(Ad ad);

    /** The ad is on screen. */
    void d(Ad ad);

    /** The ad was dismissed. */
    void e(Ad ad);
}
