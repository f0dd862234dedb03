// Stand-in for SimpleCropView's CropImageView: an ImageView that shows a crop frame of a chosen ratio and crops the loaded image to it.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {

    /** Frame ratio, width:height; FREE has none. */
    public enum CropMode {
        /**
         * Only these six here; the real CropMode also has FIT_IMAGE, CUSTOM, CIRCLE and
         * CIRCLE_SQUARE.
         */
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        /**
         * The real ShowMode also has NOT_SHOW.
         */
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = 0xAAFFFFFF;
    /** Loaded image and frame (in image pixels); replaced, never changed in place, so another thread can read them. */
    private volatile Bitmap image;
    private volatile RectF frame;
    private boolean touching;
    /** While touching: -1 moves the frame, 0..3 drags corner left-top, right-top, left-bottom, right-bottom. */
    private int dragTarget;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Sets the ratio and re-fits the frame to the largest centred rectangle of it. */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** The frame's region of the loaded image, or null when nothing is loaded. Only reads state. */
    public Bitmap getCroppedBitmap() {
        Bitmap source = image;
        RectF crop = frame;
        if (source == null || crop == null) {
            return null;
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.max(1, Math.min(source.getWidth(), Math.round(crop.right)) - left);
        int height = Math.max(1, Math.min(source.getHeight(), Math.round(crop.bottom)) - top);
        return Bitmap.createBitmap(source, left, top, width, height);
    }

    /**
     * Loads the image at uri on a background thread (downsampled to the screen size), then on the
     * UI thread shows it, resets the frame and calls callback.onSuccess(), or callback.onError() on failure.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    decoded = decode(context, uri);
                } catch (Exception | OutOfMemoryError e) {
                    Log.w("CropImageView", "Could not load " + uri, e);
                }
                final Bitmap result = decoded;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError();
                            return;
                        }
                        image = result;
                        setImageBitmap(result);
                        resetFrame();
                        callback.onSuccess();
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    private static Bitmap decode(Context context, Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sampleSize = 1;
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void resetFrame() {
        Bitmap source = image;
        if (source == null) {
            return;
        }
        float w = source.getWidth();
        float h = source.getHeight();
        if (cropMode != CropMode.FREE) {
            float ratio = cropMode.ratioX / (float) cropMode.ratioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (source.getWidth() - w) / 2f;
        float top = (source.getHeight() - h) / 2f;
        frame = new RectF(left, top, left + w, top + h);
        invalidate();
    }

    /** Maps image pixels to view coordinates, following the drawable's fit-centre placement. */
    private Matrix imageToView() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        matrix.setScale(drawable.getIntrinsicWidth() / (float) image.getWidth(), drawable.getIntrinsicHeight() / (float) image.getHeight());
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF crop = frame;
        if (image == null || crop == null || getDrawable() == null) {
            return;
        }
        RectF box = new RectF();
        imageToView().mapRect(box, crop);
        paint.setStyle(Paint.Style.STROKE);
        float density = getResources().getDisplayMetrics().density;
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = box.left + box.width() * i / 3f;
                float y = box.top + box.height() * i / 3f;
                canvas.drawLine(x, box.top, x, box.bottom, paint);
                canvas.drawLine(box.left, y, box.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(box, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float radius = 7 * density;
            canvas.drawCircle(box.left, box.top, radius, paint);
            canvas.drawCircle(box.right, box.top, radius, paint);
            canvas.drawCircle(box.left, box.bottom, radius, paint);
            canvas.drawCircle(box.right, box.bottom, radius, paint);
        }
    }

    /** Dragging inside the frame moves it; dragging a corner resizes it, keeping the ratio. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF crop = frame;
        if (image == null || crop == null || getDrawable() == null) {
            return false;
        }
        Matrix toImage = new Matrix();
        imageToView().invert(toImage);
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * getResources().getDisplayMetrics().density * toImage.mapRadius(1f);
                dragTarget = -1;
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(point[0] - corners[i][0], point[1] - corners[i][1]) <= reach) {
                        dragTarget = i;
                    }
                }
                if (dragTarget == -1 && !crop.contains(point[0], point[1])) {
                    return false;
                }
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                frame = dragTarget == -1 ? moved(crop, point[0] - lastX, point[1] - lastY) : resized(crop, point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    private RectF moved(RectF crop, float dx, float dy) {
        dx = Math.max(-crop.left, Math.min(image.getWidth() - crop.right, dx));
        dy = Math.max(-crop.top, Math.min(image.getHeight() - crop.bottom, dy));
        RectF result = new RectF(crop);
        result.offset(dx, dy);
        return result;
    }

    /** Moves the dragged corner to (x, y), opposite corner fixed, kept within the image, at least 32 px where it fits. */
    private RectF resized(RectF crop, float x, float y) {
        boolean left = dragTarget == 0 || dragTarget == 2;
        boolean top = dragTarget == 0 || dragTarget == 1;
        float anchorX = left ? crop.right : crop.left;
        float anchorY = top ? crop.bottom : crop.top;
        float maxW = left ? anchorX : image.getWidth() - anchorX;
        float maxH = top ? anchorY : image.getHeight() - anchorY;
        float w = Math.min(maxW, Math.max(32, Math.abs(x - anchorX)));
        float h = Math.min(maxH, Math.max(32, Math.abs(y - anchorY)));
        if (cropMode != CropMode.FREE) {
            float ratio = cropMode.ratioX / (float) cropMode.ratioY;
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        return new RectF(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY, left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }
}
