/*
 * Small working replacement for GestureImageView: an ImageView that zooms with a two-finger pinch
 * (ScaleGestureDetector, 1x to 4x); one-finger touches, such as a tap for the click listener, go
 * to the ImageView as usual.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Pinch zoom is the only gesture here. A zoomed image cannot be dragged, unlike in the library.
 */
public class GestureImageView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private boolean scaling;

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaling = false;
        }
        if (!scaling && event.getPointerCount() > 1) {
            // A pinch is no tap: the ImageView's pending press is cancelled.
            scaling = true;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return scaling || super.onTouchEvent(event);
    }
}
