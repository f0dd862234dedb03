// Stand-in for Facebook Audience Network's native ad view kinds.
package com.facebook.ads;

public class o {

    /** Native ad view heights in dp. */
    public enum a {
        HEIGHT_120(120);

        final int heightDp;

        a(int heightDp) {
            this.heightDp = heightDp;
        }
    }
}
