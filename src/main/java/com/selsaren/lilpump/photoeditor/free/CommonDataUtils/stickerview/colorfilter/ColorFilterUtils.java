/*
 * Builds ColorMatrixColorFilter objects for brightness, contrast, saturation, exposure, hue and
 * temperature, either as raw 4x5 matrices or through ColorMatrix helpers. Each matrix leaves alpha
 * untouched, and channel results outside 0..255 are clamped when the filter is applied.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjust tools. Values run from -100 to 100, and 0 gives the identity
 * matrix, which leaves colours unchanged.
 */
public class ColorFilterUtils {

    /** Adds value to each channel (0..255 units). */
    public static ColorFilter adjustBrightness(int value) {
        // The last column is the per-channel offset, e.g. value 50 turns a red of 100 into 150.
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** Scales each channel around mid-grey by 1 + value / 100 (0 to 2). */
    public static ColorFilter adjustContrast(int value) {
        float scale = 1 + value / 100f;
        // The offset keeps 128 fixed: value 50 gives scale 1.5 and offset -64, so 128 stays 128
        // and 200 becomes 236.
        float offset = 128 * (1 - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** Saturation 1 + value / 100: -100 is grey, 100 doubles it. */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1 + value / 100f);
        return new ColorMatrixColorFilter(cm);
    }

    /** Multiplies the channels by 2^(value / 100), one stop either way at the ends. */
    public static ColorFilter adjustExposure(float value) {
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(cm);
    }

    /** Rotates the hue by value * 1.8 degrees (-180..180), keeping luminance. */
    public static ColorFilter adjustHue(float value) {
        double angle = Math.toRadians(value * 1.8f);
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        float[] lum = {0.213f, 0.715f, 0.072f};
        float[] sin = {-0.213f, -0.715f, 0.928f, 0.143f, 0.140f, -0.283f, -0.787f, 0.715f, 0.072f};
        float[] m = new float[20];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Each 3x3 entry is c times the identity, plus (1 - c) times the lum weights, plus
                // s times the sin table. At value 0, c = 1 and s = 0, so the result is the
                // identity; row i, column j sits at i * 5 + j in the 4x5 layout.
                m[i * 5 + j] = (i == j ? c : 0) + (1 - c) * lum[j] + s * sin[i * 3 + j];
            }
        }
        // Index 18 is alpha's own coefficient; the other alpha and offset entries stay 0.
        m[18] = 1;
        return new ColorMatrixColorFilter(m);
    }

    /** Scales red, green and blue by the picked colour's channels / 255, so white changes nothing. */
    public static ColorFilter adjustTemperature(int red, int green, int blue) {
        ColorMatrix cm = new ColorMatrix();
        // E.g. the colour (150, 190, 255) keeps blue and scales red by about 0.59 and green by
        // about 0.75.
        cm.setScale(red / 255f, green / 255f, blue / 255f, 1);
        return new ColorMatrixColorFilter(cm);
    }
}
