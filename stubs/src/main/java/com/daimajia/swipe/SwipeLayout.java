// Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe:library), not served here.
// A FrameLayout whose last child is the surface and whose other children are bottom views, each
// tied to an edge by addDrag. Dragging the surface away from an enabled edge reveals that edge's
// bottom view (pulled out with the surface, or laid down beneath it); on release it settles open
// or closed. open() and close() settle on the next pass of the message loop, as the real
// smooth slide does, so positions read right after them are still the old ones. Listeners get
// the same six callbacks, in the same order, as the real layout sends.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one number, offset, for how far the surface sits from the current edge. Drag, open, close
 * and layout all change it and then call place, which moves the surface and that edge's bottom
 * view from the positions recorded at the last layout. Touches run through onInterceptTouchEvent
 * and onTouchEvent: a down records the start, a move past the slop picks the edge, later moves
 * drag, and the up settles by velocity or by distance. Unlike the library's layout, which slides
 * there with animation, this one jumps to the end place in one step.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    public enum Status {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final Map<View, int[]> homes = new java.util.HashMap<>();
    private final boolean[] swipeEnabled = {true, true, true, true};
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private DragEdge currentEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean clickToClose;
    /** How far the surface has moved away from its edge: 0 when closed, getDragDistance() when open. */
    private int offset;
    private int eventCounter;
    private float downX;
    private float downY;
    private int downOffset;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /** Ties child (a child of this layout, or added to it at the back) to edge; null unties the edge. */
    public void addDrag(DragEdge edge, View child) {
        if (child == null) {
            dragEdges.remove(edge);
            return;
        }
        if (child.getParent() != this) {
            addView(child, 0);
        }
        dragEdges.put(edge, child);
        if (dragEdges.get(currentEdge) == null) {
            currentEdge = edge;
        }
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        swipeEnabled[DragEdge.Left.ordinal()] = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        swipeEnabled[DragEdge.Right.ordinal()] = enabled;
    }

    public void setTopSwipeEnabled(boolean enabled) {
        swipeEnabled[DragEdge.Top.ordinal()] = enabled;
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        swipeEnabled[DragEdge.Bottom.ordinal()] = enabled;
    }

    /** When set, a tap on the surface of an open layout closes it instead of clicking. */
    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public View getCurrentBottomView() {
        return dragEdges.get(currentEdge);
    }

    /** The width (left/right edges) or height (top/bottom) of the current bottom view. */
    public int getDragDistance() {
        View bottom = getCurrentBottomView();
        if (bottom == null) {
            return 0;
        }
        return horizontal(currentEdge) ? bottom.getMeasuredWidth() : bottom.getMeasuredHeight();
    }

    public Status getOpenStatus() {
        if (offset == 0) {
            return Status.Close;
        }
        return offset >= getDragDistance() ? Status.Open : Status.Middle;
    }

    public void open() {
        settle(Integer.MAX_VALUE);
    }

    public void close() {
        settle(0);
    }

    private void settle(final int target) {
        post(new Runnable() {
            @Override
            public void run() {
                moveTo(Math.min(target, getDragDistance()));
            }
        });
    }

    private void moveTo(int newOffset) {
        if (newOffset == offset) {
            return;
        }
        boolean opening = newOffset > offset;
        offset = newOffset;
        place();
        dispatchSwipeEvent(opening);
    }

    private void dispatchSwipeEvent(boolean opening) {
        if (listeners.isEmpty()) {
            return;
        }
        Status status = getOpenStatus();
        List<SwipeListener> current = new ArrayList<>(listeners);
        eventCounter++;
        int dx = currentEdge == DragEdge.Left ? offset : currentEdge == DragEdge.Right ? -offset : 0;
        int dy = currentEdge == DragEdge.Top ? offset : currentEdge == DragEdge.Bottom ? -offset : 0;
        for (SwipeListener l : current) {
            if (eventCounter == 1) {
                if (opening) {
                    l.onStartOpen(this);
                } else {
                    l.onStartClose(this);
                }
            }
            l.onUpdate(this, dx, dy);
        }
        if (status == Status.Close) {
            for (SwipeListener l : current) {
                l.onClose(this);
            }
            eventCounter = 0;
        } else if (status == Status.Open) {
            for (SwipeListener l : current) {
                l.onOpen(this);
            }
            eventCounter = 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        homes.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            homes.put(child, new int[]{child.getLeft(), child.getTop()});
        }
        offset = Math.min(offset, getDragDistance());
        place();
    }

    /** Puts the surface and the current bottom view where offset says, from their laid-out places. */
    private void place() {
        View surface = getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
        View bottom = getCurrentBottomView();
        if (surface == null || homes.get(surface) == null) {
            return;
        }
        int[] home = homes.get(surface);
        int x = home[0] + (currentEdge == DragEdge.Left ? offset : currentEdge == DragEdge.Right ? -offset : 0);
        int y = home[1] + (currentEdge == DragEdge.Top ? offset : currentEdge == DragEdge.Bottom ? -offset : 0);
        surface.layout(x, y, x + surface.getMeasuredWidth(), y + surface.getMeasuredHeight());
        if (bottom == null || bottom == surface || homes.get(bottom) == null) {
            return;
        }
        int w = bottom.getMeasuredWidth();
        int h = bottom.getMeasuredHeight();
        int bx = homes.get(bottom)[0];
        int by = homes.get(bottom)[1];
        boolean pullOut = showMode == ShowMode.PullOut;
        switch (currentEdge) {
            case Left:
                bx = pullOut ? surface.getLeft() - w : getPaddingLeft();
                break;
            case Right:
                bx = pullOut ? surface.getRight() : getWidth() - getPaddingRight() - w;
                break;
            case Top:
                by = pullOut ? surface.getTop() - h : getPaddingTop();
                break;
            case Bottom:
                by = pullOut ? surface.getBottom() : getHeight() - getPaddingBottom() - h;
                break;
        }
        bottom.layout(bx, by, bx + w, by + h);
    }

    private static boolean horizontal(DragEdge edge) {
        return edge == DragEdge.Left || edge == DragEdge.Right;
    }

    private boolean onSurface(MotionEvent ev) {
        View surface = getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
        return surface != null && ev.getX() >= surface.getLeft() && ev.getX() < surface.getRight()
                && ev.getY() >= surface.getTop() && ev.getY() < surface.getBottom();
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
    }

    /** Starts a drag once the finger has moved past the touch slop toward an enabled edge with a bottom view. */
    private boolean tryStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.max(Math.abs(dx), Math.abs(dy)) < touchSlop) {
            return false;
        }
        boolean alongX = Math.abs(dx) > Math.abs(dy);
        if (offset == 0) {
            DragEdge edge = alongX ? (dx > 0 ? DragEdge.Left : DragEdge.Right) : (dy > 0 ? DragEdge.Top : DragEdge.Bottom);
            if (!swipeEnabled[edge.ordinal()] || dragEdges.get(edge) == null) {
                return false;
            }
            currentEdge = edge;
        } else if (alongX != horizontal(currentEdge)) {
            return false;
        }
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void drag(MotionEvent ev) {
        float delta;
        switch (currentEdge) {
            case Left:
                delta = ev.getX() - downX;
                break;
            case Right:
                delta = downX - ev.getX();
                break;
            case Top:
                delta = ev.getY() - downY;
                break;
            default:
                delta = downY - ev.getY();
                break;
        }
        moveTo(Math.max(0, Math.min(getDragDistance(), downOffset + Math.round(delta))));
    }

    private void release() {
        dragging = false;
        velocityTracker.computeCurrentVelocity(1000);
        float xvel = velocityTracker.getXVelocity();
        float yvel = velocityTracker.getYVelocity();
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onHandRelease(this, xvel, yvel);
        }
        float velocity = currentEdge == DragEdge.Left ? xvel : currentEdge == DragEdge.Right ? -xvel
                : currentEdge == DragEdge.Top ? yvel : -yvel;
        if (velocity > minFlingVelocity) {
            open();
        } else if (velocity < -minFlingVelocity) {
            close();
        } else if (offset * 2 > getDragDistance()) {
            open();
        } else {
            close();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return clickToClose && getOpenStatus() == Status.Open && onSurface(ev);
            case MotionEvent.ACTION_MOVE:
                return dragging || tryStartDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && tryStartDrag(ev)) {
                    cancelClick(ev);
                }
                if (dragging) {
                    drag(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && clickToClose
                        && getOpenStatus() == Status.Open && onSurface(ev)) {
                    cancelClick(ev);
                    close();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Ends the press the plain view started, so a drag or a tap-to-close is not also a click. */
    private void cancelClick(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
