/*
 * Watches touches going to its one slide view and takes over the gesture when the finger moves
 * down past the touch slop while that view is at its top. While the gesture is taken, the view
 * follows half the finger travel. On release or cancel it snaps back, and the listener is called
 * if the pull went beyond a tenth of this layout's height. The pulling flag links the two touch
 * methods, and refreshComplete clears both the flag and the translation.
 */
package com.obtarel.whalebird.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one sliding view; pulling it down while it is at its top asks the listener to refresh.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener refreshListener;
    private View slideView;
    private float downY;
    /**
     * Set only when a drag is intercepted. While it is false, onTouchEvent hands every event to
     * FrameLayout.
     */
    private boolean pulling;
    private int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setpulltorefreshNotifier(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setSlideView(View view) {
        if (slideView != null) {
            removeView(slideView);
        }
        slideView = view;
        addView(view);
    }

    public View getSlideView() {
        return slideView;
    }

    public void refreshComplete() {
        pulling = false;
        if (slideView != null) {
            slideView.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && slideView != null && !slideView.canScrollVertically(-1)) {
                    pulling = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        float distance = Math.max(0, ev.getY() - downY);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                slideView.setTranslationY(distance / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slideView.setTranslationY(0);
                pulling = false;
                // getHeight() / 10 is integer division. On a 1000 px layout the half-distance must
                // pass 100, so the finger must travel more than 200 px.
                if (distance / 2 > getHeight() / 10 && refreshListener != null) {
                    refreshListener.onRefresh();
                }
                break;
        }
        return true;
    }
}
