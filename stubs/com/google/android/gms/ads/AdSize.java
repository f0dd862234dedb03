// Stand-in for Google Mobile Ads' banner sizes (in dp; -1 = full width, -2 = automatic height).
package com.google.android.gms.ads;

public final class AdSize {
    /** Standard banner, 320x50. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** Smart banner: full width, height chosen by the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
