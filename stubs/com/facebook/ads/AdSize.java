// Stand-in for Facebook Audience Network's banner sizes (height in dp).
package com.facebook.ads;

public final class AdSize {
    /** Banner 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "height " + height;
    }
}
