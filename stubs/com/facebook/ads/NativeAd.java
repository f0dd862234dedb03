// Stand-in for Facebook Audience Network's native ad: only its media-cache setting is used.
package com.facebook.ads;

public class NativeAd {

    /** What to cache with a native ad. */
    public enum MediaCacheFlag {
        ALL
    }
}
