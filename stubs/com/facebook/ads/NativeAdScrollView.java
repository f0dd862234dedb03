// Stand-in for Facebook Audience Network's native ad view: an empty strip as high as its kind says.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdScrollView extends View {
    private final NativeAdsManager manager;
    private final NativeAdView.Type type;

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        this.manager = manager;
        this.type = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only reserves its kind's height; the real view shows the manager's ads.
        int height = Math.round(type.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
