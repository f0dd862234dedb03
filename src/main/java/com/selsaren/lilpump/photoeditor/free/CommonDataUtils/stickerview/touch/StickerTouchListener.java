/*
 * Adapts View.OnTouchListener to BrushTouchListener. The view hands over each event, the wrapped
 * listener gets it unchanged, and the event is reported as consumed.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards each touch event to a BrushTouchListener. It always returns true, so the view keeps
 * getting the whole gesture (down, moves, up).
 */
public class StickerTouchListener implements View.OnTouchListener {

    /**
     * Set once in the constructor, and every event of the view goes to it.
     */
    private final BrushTouchListener listener;

    public StickerTouchListener(BrushTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        listener.onTouch(v, event);
        return true;
    }
}
