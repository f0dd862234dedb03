// Stand-in for GPUImage's lookup-table filter: applies a standard 512x512 (8x8 tiles of 64x64) colour LUT on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Unlike the real class, this one extends no two-input filter base and has no intensity setting,
 * so the table is always applied at full strength rather than mixed with the original colour.
 */
public class GPUImageLookupFilter {
    private int[] lut;
    private int lutWidth;
    private int lutHeight;

    /** Sets the lookup table image; any size with the standard layout works (u,v are normalised). */
    public void setBitmap(Bitmap lookup) {
        if (lookup == null) {
            lut = null;
            return;
        }
        lutWidth = lookup.getWidth();
        lutHeight = lookup.getHeight();
        lut = new int[lutWidth * lutHeight];
        lookup.getPixels(lut, 0, lutWidth, 0, 0, lutWidth, lutHeight);
    }

    boolean hasLookup() {
        return lut != null;
    }

    /** Maps non-premultiplied ARGB pixels through the table in place; alpha is kept. */
    void apply(int[] pixels) {
        float[] c1 = new float[3];
        float[] c2 = new float[3];
        for (int p = 0; p < pixels.length; p++) {
            int argb = pixels[p];
            float r = ((argb >> 16) & 0xff) / 255f;
            float g = ((argb >> 8) & 0xff) / 255f;
            float blue = (argb & 0xff) / 255f * 63f;
            int k1 = (int) Math.floor(blue);
            int k2 = (int) Math.ceil(blue);
            sampleTile(k1, r, g, c1);
            sampleTile(k2, r, g, c2);
            float t = blue - k1;
            int outR = Math.round((c1[0] + (c2[0] - c1[0]) * t) * 255f);
            int outG = Math.round((c1[1] + (c2[1] - c1[1]) * t) * 255f);
            int outB = Math.round((c1[2] + (c2[2] - c1[2]) * t) * 255f);
            pixels[p] = (argb & 0xff000000) | (outR << 16) | (outG << 8) | outB;
        }
    }

    /** Bilinear sample of tile k (blue level) at red r, green g, as the GPU shader does. */
    private void sampleTile(int k, float r, float g, float[] out) {
        float u = (k % 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * r;
        float v = (k / 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * g;
        float x = u * lutWidth - 0.5f;
        float y = v * lutHeight - 0.5f;
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        float fx = x - x0;
        float fy = y - y0;
        int xa = clamp(x0, lutWidth), xb = clamp(x0 + 1, lutWidth);
        int ya = clamp(y0, lutHeight), yb = clamp(y0 + 1, lutHeight);
        int p00 = lut[ya * lutWidth + xa], p10 = lut[ya * lutWidth + xb];
        int p01 = lut[yb * lutWidth + xa], p11 = lut[yb * lutWidth + xb];
        for (int ch = 0; ch < 3; ch++) {
            int shift = 16 - ch * 8;
            float top = ((p00 >> shift) & 0xff) * (1 - fx) + ((p10 >> shift) & 0xff) * fx;
            float bottom = ((p01 >> shift) & 0xff) * (1 - fx) + ((p11 >> shift) & 0xff) * fx;
            out[ch] = (top * (1 - fy) + bottom * fy) / 255f;
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
