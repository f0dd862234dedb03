/*
 * Keeps the sticker's placement in one Matrix from bitmap to view coordinates. place sets it once
 * per bitmap, dragging post-translates it, and resizing post-scales it about the mapped centre;
 * drawing, hit-testing and handle positions all read it through points and onBitmap. The mode is
 * chosen on ACTION_DOWN and drives the following MOVE and UP events, with lastX and lastY holding
 * the previous event's position for the deltas. Selection and removal are left to the
 * OperationListener.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on a full-size canvas. Dragging the bitmap moves it, the bottom-right handle scales
 * it and the top-left handle deletes it. The frame and handles show only in edit mode.
 * Touches that miss the sticker return false, so they reach the views underneath.
 */
public class StickerView extends View {

    private static final int NONE = 0, DRAG = 1, RESIZE = 2, DELETE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * True once the matrix holds the initial placement for the current bitmap, so later size
     * changes or draws do not reset the user's moves.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float handleRadius;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes a new bitmap start centred again; if the view has no size yet,
        // place waits for onSizeChanged or onDraw.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    // First placement: centred, fitted to half the view's width and height.
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // E.g. a 1000x800 view and a 400x400 bitmap give scale min(1.25, 1.0) = 1.0 and an offset
        // of (300, 200).
        float scale = Math.min(getWidth() * 0.5f / bitmap.getWidth(), getHeight() * 0.5f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    // Corners on screen: top-left, top-right, bottom-right, bottom-left, then the centre.
    private float[] points() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] p = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        // mapPoints applies the full transform, so these are view positions after any moves:
        // indices 0-1 are the delete handle, 4-5 the resize handle and 8-9 the scale centre.
        matrix.mapPoints(p);
        return p;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse, and then nothing counts as a hit; otherwise the
        // touch is mapped back into bitmap pixels, whatever the scale.
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        float[] p = points();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handles are checked before the bitmap because they sit on its corners, and
                // they are only live in edit mode.
                if (inEdit && near(x, y, p[0], p[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, p[4], p[5])) {
                    mode = RESIZE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    if (operationListener != null) operationListener.onSelect(this);
                } else {
                    mode = NONE;
                    // Returning false for a miss on ACTION_DOWN means the view gets no more events
                    // of this gesture, so the gesture goes to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // lastX and lastY come from the previous event, so each MOVE adds only the
                    // latest step.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    // Scale by the change of distance to the centre.
                    float cx = p[8], cy = p[9];
                    double from = Math.hypot(lastX - cx, lastY - cy), to = Math.hypot(x - cx, y - cy);
                    // E.g. a distance going from 100 to 150 px scales by 1.5; nothing scales while
                    // the finger is within two handle radii of the centre, and from > 0 guards the
                    // division.
                    if (from > 0 && to > handleRadius * 2) {
                        float scale = (float) (to / from);
                        matrix.postScale(scale, scale, cx, cy);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Delete fires only if the finger is still on the delete handle when lifted, so
                // sliding off cancels it.
                if (mode == DELETE && near(x, y, p[0], p[1]) && operationListener != null) {
                    operationListener.onRemove();
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Recorded after every event, including DOWN, so the first MOVE has a valid start.
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        // Places the sticker here too, in case the bitmap was set before the view had a size.
        place();
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) return;
        float[] p = points();
        float d = handleRadius / 12;
        // Frame through the four corners.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * d);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 8; i += 2) {
            // The modulo wraps the last side: i = 6 joins the bottom-left corner back to the
            // top-left.
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
        }
        // Delete handle: red circle with a white cross.
        drawHandle(canvas, p[0], p[1], Color.rgb(229, 57, 53));
        float a = handleRadius * 0.4f;
        canvas.drawLine(p[0] - a, p[1] - a, p[0] + a, p[1] + a, paint);
        canvas.drawLine(p[0] - a, p[1] + a, p[0] + a, p[1] - a, paint);
        // Resize handle: blue circle with a white two-headed diagonal arrow.
        float x = p[4], y = p[5];
        drawHandle(canvas, x, y, Color.rgb(30, 136, 229));
        a = handleRadius * 0.5f;
        float h = handleRadius * 0.35f;
        canvas.drawLine(x - a, y - a, x + a, y + a, paint);
        // Each arrowhead is two short lines of length h, running back from an end of the diagonal
        // along x and along y.
        canvas.drawLine(x + a, y + a, x + a - h, y + a, paint);
        canvas.drawLine(x + a, y + a, x + a, y + a - h, paint);
        canvas.drawLine(x - a, y - a, x - a + h, y - a, paint);
        canvas.drawLine(x - a, y - a, x - a, y - a + h, paint);
    }

    // Filled circle, then leaves the paint white and stroked for the symbol on top.
    private void drawHandle(Canvas canvas, float x, float y, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(handleRadius / 6);
    }

    public interface OperationListener {
        /** The delete handle was tapped. */
        void onRemove();

        /** The sticker's bitmap was touched. */
        void onSelect(StickerView view);
    }
}
