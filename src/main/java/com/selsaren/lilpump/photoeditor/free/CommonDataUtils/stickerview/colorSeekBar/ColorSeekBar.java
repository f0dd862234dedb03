/*
 * Custom view for picking a colour along a fixed three-stop gradient. Touches map the finger's x
 * onto a position from 0 to 100, and setColorBarPosition clamps it, redraws, and tells the
 * listener the blended colour from getColor. onDraw paints the gradient bar and a thumb filled
 * with that same colour. onSizeChanged must have run before touches do anything, since the bar
 * rectangle it sets is what both drawing and touch mapping use.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar from cold (blue) through white to warm (orange) with a thumb. The
 * position runs from 0 to 100; 50 is white, the neutral colour.
 */
public class ColorSeekBar extends View {

    private static final int[] COLORS = {Color.rgb(150, 190, 255), Color.WHITE, Color.rgb(255, 180, 100)};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    private int position = 50;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to position (0..100) and reports the new colour if it changed. */
    public void setColorBarPosition(int position) {
        position = Math.max(0, Math.min(100, position));
        // An unchanged position returns here with no redraw and no callback, so a first call with
        // 50 reports nothing.
        if (position == this.position) return;
        this.position = position;
        invalidate();
        if (listener != null) {
            // There is no alpha bar: the colour's own alpha is reported.
            int color = getColor();
            // Color.rgb always yields full alpha, so the second argument is always 255.
            listener.onColorChanged(position, Color.alpha(color), color);
        }
    }

    /** The colour under the thumb, blended between the two nearest bar colours. */
    private int getColor() {
        // Scales the position onto the stops: e.g. 75 gives f = 1.5, i = 1 and t = 0.5, halfway
        // from white to the warm stop, which rounds to (255, 218, 178). At 100, f = 2 and the min
        // keeps i at 1 with t = 1, so i + 1 stays in range.
        float f = position / 100f * (COLORS.length - 1);
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec; height asks for 32dp, and resolveSize gives way to
        // an exact or smaller limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(32 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar leaves room for the thumb at both ends.
        float r = thumbRadius();
        bar.set(getPaddingLeft() + r, h / 2f - 3 * density, w - getPaddingRight() - r, h / 2f + 3 * density);
    }

    private float thumbRadius() {
        return 10 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (bar.width() > 0) {
                // Maps x linearly across the bar: with bar.left 30 and width 300, x 180 gives 50.
                // Touches past either end give values outside 0..100, which setColorBarPosition
                // clamps.
                setColorBarPosition(Math.round((event.getX() - bar.left) / bar.width() * 100));
            }
        }
        // Always consuming the event keeps the view getting the MOVE events of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The style is reset to FILL because the previous draw ended with the paint stroked.
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, paint);
        paint.setShader(null);
        float x = bar.left + bar.width() * position / 100f;
        paint.setColor(getColor());
        canvas.drawCircle(x, bar.centerY(), thumbRadius(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(x, bar.centerY(), thumbRadius(), paint);
    }

    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }
}
