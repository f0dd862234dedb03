/*
 * Destroys the banner held by AdUtils only when one exists, because AdUtils.destroyAdView needs a
 * banner to be present.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

/**
 * Ad clean-up for the start screen.
 */
public class AdHelper {

    /** Releases the shared banner when the start screen goes away. */
    public static void cleanUp(Context context) {
        if (AdUtils.hasAdView(context)) {
            AdUtils.destroyAdView(context);
        }
    }
}
