/*
 * Scroll view that stretches its first child while this view sits at the top or bottom of its
 * range, then eases the child back to zero in timed steps on release. Each gesture locks one axis
 * once movement passes the touch slop. If horizontal locks first, a registered listener is told
 * once and that move skips the spring handling. Overscroll effects are off, so the stretch is the
 * only edge feedback.
 */
package com.obtarel.whalebird.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class StretchScrollView extends ScrollView {
	public interface HorizontalTouchListener {
		public void onHorizontalScroll();
	}

	private float startX;
	private float startY;
	private int touchSlop;
	private boolean horizontalDragging;
	private boolean verticalDragging;
	private float lastTouchY;
	private boolean springBack = false;
	/**
	 * Child scroll left to undo during spring-back; springStep is removed per tick, and clearing
	 * springBack stops the loop.
	 */
	private int springOffset = 0;
	private int springStep = 0;
	private View content;
	private int DIRECTION_VERTICAL = 0;
	private int DIRECTION_HORIZONTAL = 1;
	/**
	 * -1 until one axis passes touchSlop; after that the other axis cannot lock until the next
	 * down, up or cancel.
	 */
	private int lockedDirection = -1;
	public HorizontalTouchListener horizontalTouchListener;
	private boolean listenerNotified = false;
	private Handler springHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (1 == msg.what) {
				// A tick that finds the offset already 0, or springBack cleared by a stretching
				// move, does not reschedule, which ends the loop.
				if (springOffset != 0) {
					if (springBack) {
						springOffset -= springStep;
						// Clamps overshoot: offset 95 with step 9 goes 95, 86, ... 14, 5, then 5 -
						// 9 = -4 becomes 0.
						if ((springStep < 0 && springOffset > 0)
								|| (springStep > 0 && springOffset < 0)) {
							springOffset = 0;
						}
						content.scrollTo(0, springOffset);
						sendEmptyMessageDelayed(1, 20);
					}
				}
			}
		}
	};

	public StretchScrollView(Context context) {
		this(context, null);
	}

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onFinishInflate() {
		// onFinishInflate runs only after XML inflation; without a child then, content stays null
		// and handleSpring is never called.
		if (getChildCount() > 0) {
			content = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}

		int action = MotionEventCompat.getActionMasked(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			activePointerId = MotionEventCompat.getPointerId(ev, 0);
			listenerNotified = false;
			verticalDragging = false;
			horizontalDragging = false;
			lockedDirection = -1;
			float x = getPointerX(ev, activePointerId);
			float y = getPointerY(ev, activePointerId);
			if (y == -1) {
				return false;
			}
			startX = x;
			startY = y;
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			lockedDirection = -1;
			horizontalDragging = false;
			verticalDragging = false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (activePointerId == -1) {
				return false;
			}
			float pointerX = getPointerX(ev, activePointerId);
			if (Math.abs(pointerX - startX) > touchSlop && !horizontalDragging
					&& lockedDirection == -1) {
				lockedDirection = DIRECTION_HORIZONTAL;
				horizontalDragging = true;
			}

			float pointerY = getPointerY(ev, activePointerId);
			if (pointerY == -1) {
				return false;
			}
			// Vertical locks only for downward travel: with start Y 100 and slop 16, a move to 120
			// locks it, a move to 80 does not.
			if (pointerY - startY > touchSlop && !verticalDragging
					&& lockedDirection == -1) {
				lockedDirection = DIRECTION_VERTICAL;
				verticalDragging = true;
			}
			break;
		}

		}
		// The else branch also runs on down, up and later moves, so spring handling continues
		// after the single notification.
		if ((action == MotionEvent.ACTION_MOVE) && !verticalDragging
				&& horizontalDragging && horizontalTouchListener != null
				&& !listenerNotified) {
			horizontalTouchListener.onHorizontalScroll();
			listenerNotified = true;
		} else {
			if (content != null) {
				handleSpring(ev);
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setOnHorizonalTouchEventListener(HorizontalTouchListener l) {
		horizontalTouchListener = l;
	}

	private boolean isAtEdge() {
		boolean onEdge = false;
		// Maximum scroll of this view: a 1500 px child in a 1000 px view gives 500, so the edge
		// test passes at 0 or 500.
		int offset = content.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		if (scrollY == 0 || scrollY == offset) {
			onEdge = true;
		}
		return onEdge;

	}

	public StretchScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StretchScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initOverScroll();
	}

	private int activePointerId;

	private void initOverScroll() {
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void handleSpring(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			float y = event.getY();
			// Positive when the finger moves up; the child scrolls by 40% of it, so a 50 px drag
			// down gives -50 and scrollBy -20.
			int deltaY = (int) (lastTouchY - y);
			lastTouchY = y;
			if (isAtEdge()) {
				int scrollY = content.getScrollY();
				if (scrollY < 400 && scrollY > -400) {
					content.scrollBy(0, (int) (deltaY * 0.4f));
					springBack = false;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			springOffset = content.getScrollY();
			if (springOffset != 0) {
				springBack = true;
				springStep = (int) (springOffset / 10.0f);
				// small offsets would give a zero step and never return to 0
				if (springStep == 0) {
					springStep = springOffset > 0 ? 1 : -1;
				}
				springHandler.sendEmptyMessage(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns -1 when the tracked pointer is not in this event; callers then decline the event.
	 */
	private float getPointerY(MotionEvent event, int pointerId) {
		int index = MotionEventCompat.findPointerIndex(event, pointerId);
		if (index < 0) {
			return -1;
		}
		return MotionEventCompat.getY(event, index);
	}

	private float getPointerX(MotionEvent event, int pointerId) {
		int index = MotionEventCompat.findPointerIndex(event, pointerId);
		if (index < 0) {
			return -1;
		}
		return MotionEventCompat.getX(event, index);
	}
}
