/*
 * Slides a row between closed and open in response to a horizontal drag or to open and close
 * calls, and keeps how far it is revealed in openFraction, from 0 to 1. The touch handlers start a
 * drag once the finger passes the touch slop horizontally, move the main view on each move, and on
 * release hand off to slideTo, which animates to the nearer end. Every position change goes
 * through placeMainView, which derives the main view's left edge from openFraction and the width
 * of the view beneath. onLayout uses the same edge, so a row opened before its first layout is
 * still placed open. The drag state listener hears only changes made through setState, and the
 * swipe listener hears progress from moveTo and opened or closed events only from a slide that
 * finished without being cancelled.
 */
package com.elneria.endanxiety.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row of two children: the main view (the second child) slides left under the finger and
 * reveals the view beneath it (the first child) at the right edge.
 */
public class SwipeRevealLayout extends ViewGroup {
    /**
     * These values are passed to DragStateChangeListener unchanged, and they match the numbers
     * listed on that interface.
     */
    private static final int STATE_CLOSE = 0;
    private static final int STATE_CLOSING = 1;
    private static final int STATE_OPEN = 2;
    private static final int STATE_OPENING = 3;
    private static final int STATE_DRAGGING = 4;

    private static final long SLIDE_MILLIS = 300;

    private View secondaryView;
    private View mainView;
    private int state = STATE_CLOSE;
    /**
     * How far the view beneath is revealed, from 0 (closed) to 1 (open).
     */
    private float openFraction;
    /**
     * While this is true, neither touch handler starts or continues a drag, and onTouchEvent falls
     * back to the default View handling.
     */
    private boolean lockDrag;
    /**
     * open(false) sets this when the row has no layout yet, and onLayout clears it.
     */
    private boolean openBeforeLayout;
    private ValueAnimator slideAnimator;
    private DragStateChangeListener dragStateChangeListener;
    private SwipeListener swipeListener;

    private final int touchSlop;
    private boolean dragging;
    /**
     * downX and downY come from the latest ACTION_DOWN and are used to judge the slop; lastX holds
     * the x of the previous move, so each move adds only the change since then.
     */
    private float downX, downY, lastX;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At least two children are expected from inflation: index 0 lies beneath, and index 1 is
        // drawn last, on top.
        secondaryView = getChildAt(0);
        mainView = getChildAt(1);
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setDragStateChangeListener(DragStateChangeListener listener) {
        dragStateChangeListener = listener;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    /**
     * True when the row was opened before its first layout, which has to place it open.
     */
    public boolean shouldRequestLayout() {
        return openBeforeLayout;
    }

    /**
     * Stops a drag or a slide in progress where it is.
     */
    public void resetDrag() {
        dragging = false;
        // Cancelling sets the slide's cancelled flag, so its end handler skips the final state
        // change and the state stays OPENING or CLOSING.
        if (slideAnimator != null)
            slideAnimator.cancel();
    }

    public void open(boolean animated) {
        // When the row is already fully open, an animated call also takes the snap branch, which
        // sets the state without telling the listener.
        if (animated && openFraction < 1) {
            slideTo(1);
        } else {
            resetDrag();
            state = STATE_OPEN;
            // Before layout, placeMainView moves nothing, and onLayout later reads openFraction
            // through mainLeft.
            openBeforeLayout = !isLaidOut();
            placeMainView(1);
        }
    }

    public void close(boolean animated) {
        if (animated && openFraction > 0) {
            slideTo(0);
        } else {
            resetDrag();
            state = STATE_CLOSE;
            placeMainView(0);
        }
    }

    private void setState(int newState) {
        // Setting the same state again does not notify the listener.
        if (state != newState) {
            state = newState;
            if (dragStateChangeListener != null)
                dragStateChangeListener.onDragStateChanged(newState);
        }
    }

    private int mainLeft() {
        // For example, a view beneath that is 200 wide at fraction 0.25 gives a left edge of -50.
        return -Math.round(openFraction * secondaryView.getMeasuredWidth());
    }

    private void placeMainView(float fraction) {
        openFraction = fraction;
        // The view is shifted by the difference: with its left at -50 and a new fraction of 0.5,
        // the edge becomes -100, a shift of -50.
        if (isLaidOut())
            mainView.offsetLeftAndRight(mainLeft() - mainView.getLeft());
    }

    private void moveTo(float fraction) {
        placeMainView(fraction);
        if (swipeListener != null)
            swipeListener.onSwipeProgress(this, fraction);
    }

    private void slideTo(final float target) {
        resetDrag();
        setState(target == 1 ? STATE_OPENING : STATE_CLOSING);
        // The slide starts from the current fraction, so a released drag or an interrupted slide
        // continues from where it is; it always lasts 300 ms, whatever the distance.
        slideAnimator = ValueAnimator.ofFloat(openFraction, target);
        slideAnimator.setDuration(SLIDE_MILLIS);
        slideAnimator.addUpdateListener(animation -> moveTo((float) animation.getAnimatedValue()));
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after a cancel as well, so without this flag a
            // stopped slide would report that it reached its target.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled)
                    return;
                if (target == 1) {
                    setState(STATE_OPEN);
                    if (swipeListener != null)
                        swipeListener.onRevealOpened(SwipeRevealLayout.this);
                } else {
                    setState(STATE_CLOSE);
                    if (swipeListener != null)
                        swipeListener.onRevealClosed(SwipeRevealLayout.this);
                }
            }
        });
        slideAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass uses the parent's specs to learn the main view's natural size, which
        // sets the row's size.
        measureChild(mainView, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mainView.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(mainView.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The main view covers the row; the view beneath keeps its width at the row's height.
        mainView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The width of the view beneath comes from its layout params, resolved against the row's
        // width spec.
        secondaryView.measure(getChildMeasureSpec(widthMeasureSpec, 0, secondaryView.getLayoutParams().width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The view beneath is pinned to the right edge and stays covered while the main view sits
        // at 0.
        secondaryView.layout(width - secondaryView.getMeasuredWidth(), 0, width, height);
        int left = mainLeft();
        mainView.layout(left, 0, left + width, height);
        openBeforeLayout = false;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // With a touch slop of 8, dx 10 and dy 4 start a drag, but dx 10 and dy 12 do not, which
        // leaves vertical scrolls to the parent. The width check keeps the division in
        // onTouchEvent from dividing by zero.
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && secondaryView.getWidth() > 0;
    }

    private void startDrag(float x) {
        resetDrag();
        dragging = true;
        lastX = x;
        setState(STATE_DRAGGING);
        // Once a drag starts, the parent may no longer take the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev))
                    startDrag(ev.getX());
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the child that had it, and the rest of its events
        // go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev))
                    startDrag(ev.getX());
                if (dragging) {
                    // Moving left raises the fraction: with a width of 200, fraction 0.2, lastX
                    // 300 and x 260, the result is 0.2 + 40/200 = 0.4, which is then clamped to
                    // the range 0 to 1.
                    float fraction = openFraction + (lastX - ev.getX()) / secondaryView.getWidth();
                    lastX = ev.getX();
                    moveTo(Math.max(0, Math.min(1, fraction)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Released past half way the row opens, otherwise it closes.
                    slideTo(openFraction > 0.5f ? 1 : 0);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the row gets the rest of the gesture even when the down
        // lands on no clickable child.
        return true;
    }

    public interface DragStateChangeListener {
        /**
         * 0 closed, 1 closing, 2 open, 3 opening, 4 dragging.
         */
        void onDragStateChanged(int state);
    }

    /**
     * onSwipeProgress fires on each drag move and each animation frame. The opened and closed
     * calls never fire for open(false) or close(false).
     */
    public interface SwipeListener {
        void onSwipeProgress(SwipeRevealLayout view, float progress);

        void onRevealOpened(SwipeRevealLayout view);

        void onRevealClosed(SwipeRevealLayout view);
    }
}
