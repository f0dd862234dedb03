/*
 * Turns pinches and one-finger drags on an ImageView into a zoom matrix. Every touch goes to
 * onTouch, which feeds the ScaleGestureDetector first; the detector's onScale calls zoomBy, and
 * single-pointer moves pan the matrix directly. Both paths end in keepInView, which shifts the
 * matrix so the picture is centred or fills the content area, and then set the matrix on the view.
 * scale and matrix are the shared state: while scale is 1 the base scale type places the picture
 * and matrix is not used.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag for an ImageView. Unzoomed, the view shows its picture with the base scale
 * type. A pinch switches it to MATRIX, starting from the matrix the base type produced, and a drag
 * then moves the zoomed picture. Zooming back to the base size returns to the base scale type.
 */
public class ImageScaleController implements View.OnTouchListener {
    /**
     * Zoom stops at four times the base size.
     */
    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Once zoomed, this holds the whole image matrix, including the base placement the pinch
     * started from.
     */
    private final Matrix matrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /** Zoom relative to the base scale type; 1 = not zoomed. */
    private float scale = 1f;
    /**
     * Last pointer position, the origin of the next drag step.
     */
    private float lastX, lastY;

    public ImageScaleController(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // The controller installs itself as the view's touch listener, replacing any listener set
        // before.
        imageView.setOnTouchListener(this);
    }

    /** The scale type shown while not zoomed. */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // While zoomed the view stays in MATRIX mode, and the new type only shows after the next
        // reset.
        if (scale == 1f) {
            imageView.setScaleType(scaleType);
        }
    }

    /** Back to no zoom. */
    public void reset() {
        scale = 1f;
        matrix.reset();
        imageView.setScaleType(scaleType);
    }

    /** Applies the current zoom again, e.g. after the drawable changed. */
    public void update() {
        if (scale == 1f) {
            imageView.setScaleType(scaleType);
        } else {
            // A new drawable has other bounds, so the kept matrix is clamped again before it is
            // reapplied.
            keepInView();
            imageView.setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a picture the events are not consumed.
        if (imageView.getDrawable() == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            // The matrix pans only when zoomed. The position is tracked either way, so a drag that
            // began unzoomed does not jump once zoomed.
            if (scale > 1f) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                keepInView();
                imageView.setImageMatrix(matrix);
            }
            lastX = event.getX();
            lastY = event.getY();
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // Go on dragging with the finger that stays down.
            int index = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
        } else {
            lastX = event.getX();
            lastY = event.getY();
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at scale 2 a factor of 3 clamps to 4; at scale 1.2 a factor of 0.5 gives 0.6,
        // which clamps to 1 and resets.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (newScale == 1f) {
            reset();
            return;
        }
        if (scale == 1f) {
            // Starting from the matrix the base type computed keeps the picture where it was on
            // the first pinch step.
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        // postScale multiplies the current matrix, so only the ratio of new to old is applied.
        // From 2 to 4 this applies 2, and the total stays newScale times the base.
        float applied = newScale / scale;
        scale = newScale;
        matrix.postScale(applied, applied, focusX, focusY);
        keepInView();
        imageView.setImageMatrix(matrix);
    }

    /** Centres the picture on an axis where it is smaller than the view, else closes gaps at the edges. */
    private void keepInView() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        // The drawable's own bounds are mapped through the matrix to find where the picture lies
        // in content coordinates; padding is taken out of the available size.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        matrix.postTranslate(shift(rect.left, rect.right, width), shift(rect.top, rect.bottom, height));
    }

    private static float shift(float start, float end, float size) {
        // Example in a 300 view: 0..200 is narrower, so the shift is 50 and the picture sits at
        // 50..250. For 20..420 there is a gap at the start, so the shift is -20. For -100..250
        // there is a gap at the end, so the shift is 50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
