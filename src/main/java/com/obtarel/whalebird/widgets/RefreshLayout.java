/*
 * Runs a state machine over one content child and one header child. Dragging down while the
 * content is at its top moves to PULL and pushes both views down by half the finger travel.
 * Releasing at or beyond the header's height, or calling autoRefresh, moves to LOADING, where the
 * header stays fully shown and the listener is told. refreshComplete goes from LOADING to
 * COMPLETE, then half a second later to RESET with everything collapsed. Touch is ignored in
 * LOADING and COMPLETE, and each state change is followed by requestLayout, because onLayout
 * positions the views from state and offset alone.
 */
package com.obtarel.whalebird.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container around one content view: pulling the content down past the header's
 * height, or autoRefresh, shows the header loading and calls the listener; refreshComplete closes it.
 */
public class RefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View header;
    private RefreshHeaderCallback headerCallback;
    private OnRefreshListener refreshListener;
    private State state = State.RESET;
    /**
     * How far the content is pushed down, in pixels; layout uses it only in RESET and PULL.
     */
    private int offset;
    private float downY;
    private final int touchSlop;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The header must be both a View and a RefreshHeaderCallback, so the same object is laid out
     * and notified. Any previous header is removed first.
     */
    public <T extends View & RefreshHeaderCallback> void setRefreshHeader(T header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        this.headerCallback = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.reset();
    }

    /**
     * Does nothing until a header is set, because startRefresh calls the header's callback.
     */
    public void autoRefresh() {
        if (header != null) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        // Only a running refresh can complete, so extra calls, or calls while pulling or reset,
        // are ignored.
        if (state != State.LOADING) {
            return;
        }
        state = State.COMPLETE;
        headerCallback.complete();
        // The header stays shown in COMPLETE for 500 ms before the content slides back.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = State.RESET;
                offset = 0;
                headerCallback.reset();
                requestLayout();
            }
        }, 500);
    }

    private void startRefresh() {
        state = State.LOADING;
        // Offset is cleared because in LOADING the layout places the content one header height
        // down instead.
        offset = 0;
        headerCallback.onRefresh();
        headerCallback.onLoading();
        requestLayout();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * The content is the first child that is not the header, whatever order the children were
     * added in. Returns null when the header is the only child.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (header != null) {
            // The header is as wide as the content and takes its own height, at most the inner
            // height.
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int headerHeight = header == null ? 0 : header.getMeasuredHeight();
        // Example: with a 120 px header, pulling with offset 50 puts the header from -70 to 50 and
        // the content from 50. In LOADING the content starts at 120.
        int top = state == State.RESET || state == State.PULL ? offset : headerHeight;
        if (header != null) {
            header.layout(getPaddingLeft(), getPaddingTop() + top - headerHeight,
                    getPaddingLeft() + header.getMeasuredWidth(), getPaddingTop() + top);
        }
        View content = getContent();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop() + top,
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + top + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (header == null || content == null || state == State.LOADING || state == State.COMPLETE) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Takes the gesture only for a downward move beyond the touch slop while the content
            // cannot scroll further up, so ordinary scrolling stays with the content.
            return ev.getY() - downY > touchSlop && !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (header == null || state == State.LOADING || state == State.COMPLETE) {
            return false;
        }
        // At least 1, so the progress fractions never divide by zero before the header is
        // measured.
        int headerHeight = Math.max(1, header.getMeasuredHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float oldFraction = (float) offset / headerHeight;
                // Half the finger travel from the down point, never negative: 300 px of drag gives
                // an offset of 150.
                offset = Math.max(0, (int) ((event.getY() - downY) / 2));
                state = State.PULL;
                headerCallback.onPullProgress(oldFraction, (float) offset / headerHeight, 1f, true, state);
                requestLayout();
                return true;
            default:
                // With a 120 px header the finger must travel 240 px before release starts a
                // refresh. Any shorter pull snaps back to RESET.
                if (offset >= headerHeight) {
                    startRefresh();
                } else {
                    state = State.RESET;
                    offset = 0;
                    headerCallback.reset();
                    requestLayout();
                }
                return true;
        }
    }
}
