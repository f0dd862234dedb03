/*
 * A transparent drawing layer that records strokes as lists of stamps and redraws all of them on
 * every onDraw. onTouchEvent starts a stroke on down, fills it with evenly spaced stamps on move
 * and ends it on up. lastX and lastY hold the running position that stamp updates and the move
 * step reads. The brush list comes from setBrushResFoundMap, and its images are used in turn for
 * successive stamps.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints the chosen brush's stamps along the finger path. Each gesture is one stroke, which undo
 * removes. While drawing is disabled or no brush is set, touches pass through to the views below.
 */
public class OverlayBrushView extends View {

    /** Shared by every overlay; MagicActivity sets it when a brush is picked or Done is tapped. */
    public static boolean drawingDisabled;

    /**
     * Stamp bitmaps in the order they are used; the width of index 0 also sets the spacing between
     * stamps.
     */
    private List<Bitmap> brush;
    /**
     * All strokes, finished and in progress, in the order they were begun, so undo removes the
     * newest.
     */
    private final List<List<Stamp>> strokes = new ArrayList<>();
    /**
     * The stroke being drawn, which is also the last entry of strokes. It is null between gestures
     * so that stray moves are ignored.
     */
    private List<Stamp> stroke;
    /**
     * Never reset, so the choice of image carries on across strokes and after undo or clear.
     */
    private int stampCount;
    private float lastX, lastY;

    public OverlayBrushView(Context context) {
        super(context);
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushResFoundMap(List<Bitmap> brush) {
        this.brush = brush;
    }

    public void clearBrushes() {
        strokes.clear();
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view gets no more events of that gesture, so
        // the views beneath receive it.
        if (drawingDisabled || brush == null || brush.isEmpty()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new ArrayList<>();
                strokes.add(stroke);
                stamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke == null) break;
                // Stamps go down every `spacing` pixels along the way from the last one.
                float spacing = Math.max(1, brush.get(0).getWidth() * 0.6f);
                double dist = Math.hypot(x - lastX, y - lastY);
                while (dist >= spacing) {
                    // Each stamp goes one spacing from the last stamp toward the finger, and
                    // stamp() moves lastX/lastY there, so the direction stays the same while dist
                    // shrinks. With spacing 50 and a 130px move, two stamps go down and the
                    // leftover 30px counts toward the next move.
                    stamp((float) (lastX + (x - lastX) * spacing / dist), (float) (lastY + (y - lastY) * spacing / dist));
                    dist -= spacing;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
        }
        invalidate();
        return true;
    }

    // Adds one stamp at (x, y), taking the brush's images in turn.
    private void stamp(float x, float y) {
        // The modulo cycles through the images, so with two images successive stamps use 0, 1, 0,
        // 1.
        stroke.add(new Stamp(brush.get(stampCount++ % brush.size()), x, y));
        lastX = x;
        lastY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (List<Stamp> s : strokes) {
            for (Stamp st : s) {
                // Stamp positions are centres, so half the bitmap size is subtracted to get the
                // top-left corner.
                canvas.drawBitmap(st.bitmap, st.x - st.bitmap.getWidth() / 2f, st.y - st.bitmap.getHeight() / 2f, null);
            }
        }
    }

    /** One image placed with its centre at (x, y). */
    private static class Stamp {
        final Bitmap bitmap;
        final float x, y;

        Stamp(Bitmap bitmap, float x, float y) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }
    }
}
