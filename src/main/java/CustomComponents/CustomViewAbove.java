/*
 * A ViewGroup with one content child that moves by scrolling itself, not by layout, to offsets
 * BehindMenuView computes for positions 0, 1 and 2; scrollTo is overridden so the behind view
 * follows each scroll. Touches are filtered by menu state and touch mode, horizontal drags past
 * the touch slop move the content within clamped bounds, and release rounds to a position reached
 * by a ValueAnimator slide. The closed listener fires only when an uncancelled slide ends at the
 * content position. setContent and setCustomViewBehind must be called before measure, layout,
 * touch or setCurrentItem, since those dereference both.
 */
package CustomComponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The sliding content of a SlidingMenu. It scrolls itself between the positions BehindMenuView
 * gives (0 left menu open, 1 content, 2 right menu open) and moves the behind view along.
 */
public class CustomViewAbove extends ViewGroup {
    /**
     * In margin mode a closed menu only reacts to touches in the behind view's margin area;
     * fullscreen accepts any point, and any other value accepts none.
     */
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int POSITION_CONTENT = 1;
    private static final long SLIDE_MILLIS = 250;

    private View content;
    private BehindMenuView viewBehind;
    private int touchMode = TOUCHMODE_MARGIN;
    private int currentItem = POSITION_CONTENT;
    /**
     * The single slide in progress, cancelled before a new slide or a drag takes over.
     */
    private ValueAnimator slideAnimator;
    private SlidingMenu.OnClosedListener onClosedListener;

    /**
     * Minimum horizontal travel in pixels before a move becomes a drag.
     */
    private final int touchSlop;
    private boolean dragging;
    /**
     * downX and downY mark where the gesture began; lastX is the previous move's x, so each move
     * scrolls by its own delta.
     */
    private float downX, downY, lastX;

    public CustomViewAbove(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View v) {
        if (content != null)
            removeView(content);
        content = v;
        addView(content);
    }

    public void setCustomViewBehind(BehindMenuView viewBehind) {
        this.viewBehind = viewBehind;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setOnClosedListener(SlidingMenu.OnClosedListener listener) {
        onClosedListener = listener;
    }

    /**
     * Any position other than content, so both 0 and 2, counts as open.
     */
    public boolean isMenuOpen() {
        return currentItem != POSITION_CONTENT;
    }

    /**
     * Slides to the position, which the behind view first fits to its mode.
     */
    public void setCurrentItem(int item) {
        currentItem = viewBehind.getValidPosition(item);
        // The submenu takes touches only while it is open.
        viewBehind.setChildrenEnabled(isMenuOpen());
        slideTo(viewBehind.getTargetOffset(content, currentItem));
    }

    /**
     * Animates scrollX from where it is now, even mid-drag or mid-slide, to x over SLIDE_MILLIS;
     * every frame goes through scrollTo.
     */
    private void slideTo(int x) {
        if (slideAnimator != null)
            slideAnimator.cancel();
        slideAnimator = ValueAnimator.ofInt(getScrollX(), x);
        slideAnimator.setDuration(SLIDE_MILLIS);
        slideAnimator.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), getScrollY()));
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel reports onAnimationCancel before onAnimationEnd, so this flag
            // keeps a superseded slide from firing the closed listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && !isMenuOpen() && onClosedListener != null)
                    onClosedListener.onClosed();
            }
        });
        slideAnimator.start();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        viewBehind.scrollBehind(content, x, y);
    }

    /**
     * With content laid out at 0, a behind width of 300 and scrollX -150 give 0.5; a zero width
     * returns 0 instead of dividing.
     */
    private float getPercentOpen() {
        int behindWidth = viewBehind.getBehindWidth();
        if (behindWidth == 0)
            return 0;
        return Math.abs(getScrollX() - content.getLeft()) / (float) behindWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured to fill this view exactly.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        content.measure(getChildMeasureSpec(widthMeasureSpec, 0, width), getChildMeasureSpec(heightMeasureSpec, 0, height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content always fills the view; only the scroll places it.
        content.layout(0, 0, r - l, b - t);
        // The behind view is laid out first, so its width is known here. A new size keeps the
        // current position.
        if (!dragging && (slideAnimator == null || !slideAnimator.isRunning()))
            scrollTo(viewBehind.getTargetOffset(content, currentItem), getScrollY());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Shadow and fade are drawn after the children so they cover the content.
        super.dispatchDraw(canvas);
        viewBehind.drawShadow(content, canvas);
        viewBehind.drawFade(content, canvas, getPercentOpen());
    }

    /**
     * While the menu is open, only the part of the content still in sight takes touches; while
     * it is closed, the touch mode decides.
     */
    private boolean isTouchAllowed(MotionEvent ev) {
        // Adding scrollX turns the touch x into the scrolled coordinates the behind view uses.
        int x = (int) (ev.getX() + getScrollX());
        if (isMenuOpen())
            return viewBehind.isTouchAllowed(content, currentItem, x);
        if (touchMode == TOUCHMODE_FULLSCREEN)
            return true;
        if (touchMode == TOUCHMODE_MARGIN)
            return viewBehind.isInMarginArea(content, x);
        return false;
    }

    private boolean isSlideAllowed(float dx) {
        return isMenuOpen() ? viewBehind.canCloseWith(dx) : viewBehind.canOpenWith(dx);
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // With a slop of 8, a move of dx 20 and dy 5 starts a drag if the behind view allows that
        // direction; dx 20 and dy 25 does not.
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && isSlideAllowed(dx);
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (slideAnimator != null)
            slideAnimator.cancel();
        // Keeps the parent from taking the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // While the menu is open the content in sight only serves to drag it back.
                return isMenuOpen() && isTouchAllowed(ev);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isTouchAllowed(ev) && startsDrag(ev))
                    startDrag(ev.getX());
                break;
            default:
                break;
        }
        // Once dragging, the remaining events of the gesture go to onTouchEvent instead of the
        // children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A down arrives here only when no child took it; returning false gives up the
                // rest of the gesture.
                return isTouchAllowed(ev);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev))
                    startDrag(ev.getX());
                if (dragging) {
                    // The content follows the finger within the behind view's bounds.
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    x = Math.max(viewBehind.getClosedOffset(content), Math.min(viewBehind.getOpenedOffset(content), x));
                    lastX = ev.getX();
                    scrollTo(x, getScrollY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half of the menu width it opens, otherwise the content comes back.
                    float open = (getScrollX() - viewBehind.getTargetOffset(content, POSITION_CONTENT)) / (float) viewBehind.getBehindWidth();
                    setCurrentItem(Math.round(open) + POSITION_CONTENT);
                }
                break;
            default:
                break;
        }
        // Claims every event, so a gesture this view received stays with it.
        return true;
    }
}
