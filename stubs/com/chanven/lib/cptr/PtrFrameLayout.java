/*
 * Small working replacement for the pull-to-refresh container of the CommonPullToRefresh library:
 * a FrameLayout whose last child is the content. Pulling the content down while it is scrolled to
 * the top shows a progress header; released past the threshold it stays open and calls the
 * handler's onRefreshBegin(this); refreshComplete() closes it.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The ProgressBar header is child zero and the content is the last child, so touch handling stays
 * off until a second child exists, and no header view can be set as in the library.
 */
public class PtrFrameLayout extends FrameLayout {

    private final ProgressBar header;
    private final int headerHeight;
    private final int touchSlop;
    private PtrDefaultHandler handler;
    private float downY;
    private boolean refreshing;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setVisibility(View.INVISIBLE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        this.handler = handler;
    }

    public void refreshComplete() {
        refreshing = false;
        // Closes the header at once, where the library animates it shut.
        moveContent(0);
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    private void moveContent(float offset) {
        content().setTranslationY(offset);
        header.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || getChildCount() < 2) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return ev.getY() - downY > touchSlop && !content().canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Content moves half the finger distance, where the library divides by its own
                // settable resistance.
                moveContent(Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content().getTranslationY() >= headerHeight && handler != null) {
                    refreshing = true;
                    moveContent(headerHeight);
                    handler.onRefreshBegin(this);
                } else {
                    moveContent(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
