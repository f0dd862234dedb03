/*
 * Process-wide cache that turns numbered brush images from assets into scaled stamp bitmaps.
 * getInstance keeps one manager built on the application context. getBrush decodes a brush on its
 * first request and returns the same list on later ones. A brush whose image cannot be read is not
 * stored, so every later call tries the asset again.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.SparseArray;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the brush stamps from assets/brushthumb: position 0 is b1.png up to 9 for b10.png.
 * Each brush is its image at stamp size plus a smaller copy turned by 45 degrees, kept once loaded.
 */
public class BrushResManager {

    private static BrushResManager instance;

    private final Context context;
    private final SparseArray<List<Bitmap>> brushes = new SparseArray<>();

    private BrushResManager(Context context) {
        // The application context is kept, so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two first calls on different threads cannot each build a manager.
     */
    public static synchronized BrushResManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrushResManager(context);
        }
        return instance;
    }

    /** The stamps of one brush. Empty if its image can't be read. */
    public List<Bitmap> getBrush(int position) {
        List<Bitmap> brush = brushes.get(position);
        if (brush != null) return brush;
        brush = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open("brushthumb/b" + (position + 1) + ".png");
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            if (image != null) {
                // Stamps are 48dp wide, aspect kept.
                float size = 48 * context.getResources().getDisplayMetrics().density;
                Matrix m = new Matrix();
                // Both axes use the width ratio, so the height keeps the image's aspect. At
                // density 2 the stamp is 96px wide, and a 192x96 image becomes 96x48.
                m.setScale(size / image.getWidth(), size / image.getWidth());
                brush.add(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true));
                // postScale and postRotate act after the first scale, so the second stamp is 60%
                // of stamp size and turned 45 degrees. createBitmap widens its bounds to hold the
                // rotated image.
                m.postScale(0.6f, 0.6f);
                m.postRotate(45);
                brush.add(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true));
                // Stored only after both stamps exist, so the cache never holds a half-built
                // brush.
                brushes.put(position, brush);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return brush;
    }
}
