// Stand-in for Facebook Audience Network's native ad view kinds.
package com.facebook.ads;

public class NativeAdView {

    /** Native ad view heights in dp. */
    public enum Type {
        /**
         * The real Type has more heights.
         */
        HEIGHT_120(120);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }
}
