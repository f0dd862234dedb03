/*
 * Callback interface: StickerTouchListener passes each touch event here along with the view that
 * received it.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event of a view wrapped by StickerTouchListener.
 */
public interface BrushTouchListener {
    void onTouch(View v, MotionEvent event);
}
