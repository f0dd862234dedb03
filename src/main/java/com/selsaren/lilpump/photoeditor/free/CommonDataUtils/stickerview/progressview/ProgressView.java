/*
 * Full-screen wait overlay built in code; run and stop may each be called repeatedly, because both
 * check the current parent first.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning indicator laid over the whole screen of the activity it was built with. It adds
 * itself to the activity's content frame on run() and removes itself on stop(); while shown it
 * takes the touches, so the screen below cannot be used.
 */
public class ProgressView extends FrameLayout {
    private final ProgressBar progressBar;

    public ProgressView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setColor(int color) {
        // mutate gives this bar its own drawable state, so the tint does not spread to other bars
        // sharing the same drawable.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Shows the indicator over the current screen. */
    public void run() {
        // The parent check keeps a second run from adding the view twice, which ViewGroup would
        // reject.
        if (getParent() == null) {
            // The context must be an Activity, or this cast throws.
            ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Raises the overlay above views added to the content frame after it.
        bringToFront();
    }

    public void stop() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
