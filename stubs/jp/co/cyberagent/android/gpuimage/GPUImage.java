// Stand-in for GPUImage: applies its lookup filter to a bitmap on the CPU (no GL), on the calling thread.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap source;
    private GPUImageLookupFilter filter;

    /** The context is not needed: no GL surface is used. */
    public GPUImage(Context context) {
    }

    /** Sets the source image; it is only read. */
    public void setImage(Bitmap bitmap) {
        source = bitmap;
    }

    /** Sets the filter. */
    public void setFilter(GPUImageLookupFilter filter) {
        // Only a GPUImageLookupFilter is accepted here; the real GPUImage.setFilter takes any
        // GPUImageFilter.
        this.filter = filter;
    }

    /** Returns a new bitmap of the source's size with the filter applied; without a lookup table, a copy. */
    public Bitmap getBitmapWithFilterApplied() {
        if (filter == null || !filter.hasLookup()) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.apply(pixels);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
