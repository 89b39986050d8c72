// Stand-in for androidx.drawerlayout.widget.DrawerLayout: content fills the layout, start/end drawers open over it.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Drawers jump open or shut with no animation or scrim, and listeners get one slide of 1 or 0 and
 * never onDrawerStateChanged. The real class animates and reports each step.
 */
public class DrawerLayout extends ViewGroup {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerStateChanged(int newState);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        boolean open;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                gravity = ((LayoutParams) source).gravity;
            }
        }
    }

    private final ArrayList<DrawerListener> listeners = new ArrayList<>();
    private int lockLeft;
    private int lockRight;
    // The side (Gravity.LEFT/RIGHT) whose closed drawer is being dragged in from its edge, or 0.
    private int edgeSide;
    private float downX;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /** LOCKED_OPEN opens the drawer, LOCKED_CLOSED closes it. */
    public void setDrawerLockMode(int lockMode, int gravity) {
        int side = side(gravity);
        if (side == Gravity.LEFT) {
            lockLeft = lockMode;
        } else if (side == Gravity.RIGHT) {
            lockRight = lockMode;
        }
        if (lockMode == LOCK_MODE_LOCKED_OPEN) {
            open(drawer(side));
        } else if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            close(drawer(side));
        }
    }

    public int getDrawerLockMode(int gravity) {
        int side = side(gravity);
        return side == Gravity.LEFT ? lockLeft : side == Gravity.RIGHT ? lockRight : LOCK_MODE_UNLOCKED;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = drawer(side(gravity));
        return drawer != null && ((LayoutParams) drawer.getLayoutParams()).open;
    }

    /** Opens the drawer, whatever the lock mode. */
    public void openDrawer(int gravity) {
        // With no drawer at that gravity, this and closeDrawer do nothing; the real class throws
        // IllegalArgumentException.
        open(drawer(side(gravity)));
    }

    /** Closes the drawer, whatever the lock mode. */
    public void closeDrawer(int gravity) {
        close(drawer(side(gravity)));
    }

    // Gravity.LEFT or Gravity.RIGHT for a start/end/left/right gravity, 0 for anything else.
    private int side(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    private View drawer(int side) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (side != 0 && side(((LayoutParams) child.getLayoutParams()).gravity) == side) {
                return child;
            }
        }
        return null;
    }

    private void open(View drawer) {
        if (drawer == null || ((LayoutParams) drawer.getLayoutParams()).open) {
            return;
        }
        ((LayoutParams) drawer.getLayoutParams()).open = true;
        drawer.setVisibility(VISIBLE);
        requestLayout();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, 1f);
            listener.onDrawerOpened(drawer);
        }
    }

    private void close(View drawer) {
        if (drawer == null || !((LayoutParams) drawer.getLayoutParams()).open) {
            return;
        }
        ((LayoutParams) drawer.getLayoutParams()).open = false;
        drawer.setVisibility(INVISIBLE);
        requestLayout();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, 0f);
            listener.onDrawerClosed(drawer);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (side(lp.gravity) != 0 && !lp.open) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            int marginsX = lp.leftMargin + lp.rightMargin;
            int marginsY = lp.topMargin + lp.bottomMargin;
            if (side(lp.gravity) == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - marginsX), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height - marginsY), MeasureSpec.EXACTLY));
            } else {
                child.measure(getChildMeasureSpec(exactWidth, marginsX, lp.width),
                        getChildMeasureSpec(exactHeight, marginsY, lp.height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int side = side(lp.gravity);
            int left = side == 0 ? lp.leftMargin
                    : side == Gravity.LEFT ? (lp.open ? 0 : -w)
                    : (lp.open ? width - w : width);
            child.layout(left, lp.topMargin, left + w, lp.topMargin + child.getMeasuredHeight());
        }
    }

    // A touch outside an open drawer closes it (unless locked open) and never reaches the content;
    // a drag from an edge opens that edge's unlocked drawer.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            edgeSide = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int side = side(lp.gravity);
                if (side != 0 && lp.open && (downX < child.getLeft() || downX >= child.getRight())) {
                    if (getDrawerLockMode(side) != LOCK_MODE_LOCKED_OPEN) {
                        close(child);
                    }
                    return true;
                }
            }
            int edge = (int) (20 * getResources().getDisplayMetrics().density);
            int side = downX < edge ? Gravity.LEFT : downX > getWidth() - edge ? Gravity.RIGHT : 0;
            if (side != 0 && drawer(side) != null && getDrawerLockMode(side) == LOCK_MODE_UNLOCKED) {
                edgeSide = side;
            }
            return false;
        }
        return edgeDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        edgeDrag(event);
        return true;
    }

    private boolean edgeDrag(MotionEvent event) {
        if (edgeSide == 0 || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        float dx = event.getX() - downX;
        // The drawer opens whole once the drag passes the touch slop; the real one follows the
        // finger.
        if ((edgeSide == Gravity.LEFT ? dx : -dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            open(drawer(edgeSide));
            edgeSide = 0;
            return true;
        }
        return false;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }
}
