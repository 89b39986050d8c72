// Stand-in for androidx.recyclerview.widget.RecyclerView: a vertical list that binds only the rows in view.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Only a vertical, top-down list: layout is done here, not by the layout manager, and changes,
 * scrolls and rows are never animated, unlike the real class.
 */
public class RecyclerView extends ViewGroup {
    public static final int VERTICAL = 1;

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Called when a holder's row has left the list. */
        public void onViewRecycled(VH holder) {
        }

        public void notifyDataSetChanged() {
            for (RecyclerView view : observers) {
                view.itemsChanged(0, Integer.MAX_VALUE, true);
            }
        }

        public void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (RecyclerView view : observers) {
                view.itemsChanged(positionStart, itemCount, false);
            }
        }

        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (RecyclerView view : observers) {
                view.itemsInserted(positionStart, itemCount);
            }
        }

        public void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public void notifyItemRemoved(int position) {
            for (RecyclerView view : observers) {
                view.itemsRemoved(position, 1);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        boolean needsBind;
        int rowHeight;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The adapter position of this holder, -1 if it has none. */
        public int getAdapterPosition() {
            return position;
        }
    }

    public static class ItemAnimator {
        // Durations in ms (rows are not animated by this stand-in).
        private long mAddDuration = 120;
        private long mChangeDuration = 250;

        public void setAddDuration(long addDuration) {
            mAddDuration = addDuration;
        }

        public void setChangeDuration(long changeDuration) {
            mChangeDuration = changeDuration;
        }
    }

    public interface RecyclerListener {
        void onViewRecycled(ViewHolder holder);
    }

    private Adapter adapter;
    private LinearLayoutManager layoutManager;
    private ItemAnimator itemAnimator = new ItemAnimator();
    private RecyclerListener recyclerListener;
    private final ArrayList<DividerItemDecoration> decorations = new ArrayList<>();
    // Rows on screen, in adapter order, and holders ready for reuse.
    private ArrayList<ViewHolder> shown = new ArrayList<>();
    private final ArrayList<ViewHolder> pool = new ArrayList<>();
    // The first shown row and its top relative to the top padding (<= 0).
    private int anchorPosition;
    private int anchorOffset;
    private boolean anchorAtBottom;
    private int pendingPosition = -1;
    private final int touchSlop;
    private boolean dragging;
    private float lastY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
            for (ViewHolder holder : shown) {
                recycle(holder);
            }
            shown.clear();
        }
        pool.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observers.add(this);
        }
        anchorPosition = 0;
        anchorOffset = 0;
        requestLayout();
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
        requestLayout();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void addItemDecoration(DividerItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void setRecyclerListener(RecyclerListener listener) {
        recyclerListener = listener;
    }

    public void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        pendingPosition = position;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        // Jumps at once; the real class scrolls there with an animation.
        scrollToPosition(position);
    }

    void scrollToPositionWithOffset(int position, int offset) {
        pendingPosition = -1;
        anchorPosition = Math.max(position, 0);
        anchorOffset = offset;
        anchorAtBottom = false;
        requestLayout();
    }

    void itemsChanged(int start, int count, boolean all) {
        for (ViewHolder holder : shown) {
            if (all) {
                holder.position = -1;
            } else if (holder.position >= start && holder.position - start < count) {
                holder.needsBind = true;
            }
        }
        requestLayout();
    }

    void itemsInserted(int start, int count) {
        // Rows inserted at or above the first shown row go above it, so the shown rows stay put.
        if (!shown.isEmpty() && start <= anchorPosition) {
            anchorPosition += count;
        }
        for (ViewHolder holder : shown) {
            if (holder.position >= start) {
                holder.position += count;
            }
        }
        requestLayout();
    }

    void itemsRemoved(int start, int count) {
        if (anchorPosition >= start + count) {
            anchorPosition -= count;
        } else if (anchorPosition > start) {
            anchorPosition = start;
        }
        for (ViewHolder holder : shown) {
            if (holder.position >= start + count) {
                holder.position -= count;
            } else if (holder.position >= start) {
                holder.position = -1;
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            int limit = MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST ? height : Integer.MAX_VALUE / 2;
            int rows = fill(width, limit);
            height = Math.min(limit, rows + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are laid out even with no layout manager set; the real class skips layout then.
        fill(r - l, b - t);
    }

    /**
     * Puts the rows that fall in a list of the given size on screen, from the anchor row, binding
     * only those rows, and recycles the others. Returns the height the shown rows take.
     */
    private int fill(int width, int height) {
        int count = adapter == null ? 0 : adapter.getItemCount();
        int top = getPaddingTop();
        int bottom = height - getPaddingBottom();
        ArrayList<ViewHolder> old = shown;
        shown = new ArrayList<>();
        for (int i = old.size() - 1; i >= 0; i--) {
            if (old.get(i).position < 0 || count == 0 || bottom <= top) {
                recycle(old.remove(i));
            }
        }
        if (count == 0 || bottom <= top) {
            return 0;
        }
        if (pendingPosition >= 0) {
            takePendingPosition(Math.min(pendingPosition, count - 1), old, top, bottom);
        }
        ViewHolder anchor = obtain(Math.min(anchorPosition, count - 1), old, width, count);
        shown.add(anchor);
        int first = anchorAtBottom ? bottom - anchor.rowHeight : top + anchorOffset;
        int last = first + anchor.rowHeight;
        last = fillDown(last, bottom, old, width, count);
        if (last < bottom) {
            first += bottom - last;
            last = bottom;
        }
        while (first > top && shown.get(0).position > 0) {
            ViewHolder holder = obtain(shown.get(0).position - 1, old, width, count);
            shown.add(0, holder);
            first -= holder.rowHeight;
        }
        if (first > top) {
            last -= first - top;
            first = top;
            last = fillDown(last, bottom, old, width, count);
        }
        while (shown.size() > 1 && first + shown.get(0).rowHeight <= top) {
            ViewHolder holder = shown.remove(0);
            first += holder.rowHeight;
            recycle(holder);
        }
        while (shown.size() > 1 && last - shown.get(shown.size() - 1).rowHeight >= bottom) {
            ViewHolder holder = shown.remove(shown.size() - 1);
            last -= holder.rowHeight;
            recycle(holder);
        }
        for (ViewHolder holder : old) {
            recycle(holder);
        }
        anchorPosition = shown.get(0).position;
        anchorOffset = first - top;
        anchorAtBottom = false;
        int y = first;
        for (int k = 0; k < shown.size(); k++) {
            ViewHolder holder = shown.get(k);
            View view = holder.itemView;
            if (getChildAt(k) != view) {
                // Children are kept in row order.
                detachViewFromParent(view);
                attachViewToParent(view, k, view.getLayoutParams());
            }
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            view.layout(left, y + lp.topMargin, left + view.getMeasuredWidth(), y + lp.topMargin + view.getMeasuredHeight());
            y += holder.rowHeight;
        }
        invalidate();
        return last - first;
    }

    private int fillDown(int last, int bottom, ArrayList<ViewHolder> old, int width, int count) {
        while (last < bottom && shown.get(shown.size() - 1).position < count - 1) {
            ViewHolder holder = obtain(shown.get(shown.size() - 1).position + 1, old, width, count);
            shown.add(holder);
            last += holder.rowHeight;
        }
        return last;
    }

    // Sets the anchor so the row at the position is in view: a row above the view goes to the
    // top edge, a row below it to the bottom edge, a row in view stays.
    private void takePendingPosition(int position, ArrayList<ViewHolder> old, int top, int bottom) {
        pendingPosition = -1;
        anchorAtBottom = false;
        for (ViewHolder holder : old) {
            if (holder.position == position) {
                int y = holder.itemView.getTop() - ((MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin;
                if (y < top || holder.rowHeight > bottom - top) {
                    anchorPosition = position;
                    anchorOffset = 0;
                } else if (y + holder.rowHeight > bottom) {
                    anchorPosition = position;
                    anchorAtBottom = true;
                }
                return;
            }
        }
        anchorAtBottom = !old.isEmpty() && position > old.get(0).position;
        anchorPosition = position;
        anchorOffset = 0;
    }

    private ViewHolder obtain(int position, ArrayList<ViewHolder> old, int width, int count) {
        ViewHolder holder = null;
        for (int i = 0; i < old.size(); i++) {
            if (old.get(i).position == position) {
                holder = old.remove(i);
                break;
            }
        }
        if (holder == null) {
            // Every holder is created with view type 0 and shares one pool; the real class asks
            // getItemViewType and keeps a pool per type.
            holder = pool.isEmpty() ? adapter.onCreateViewHolder(this, 0) : pool.remove(pool.size() - 1);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            addViewInLayout(holder.itemView, -1, checkLayoutParams(lp) ? lp
                    : lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp), true);
            holder.position = position;
            holder.needsBind = true;
        }
        if (holder.needsBind) {
            holder.needsBind = false;
            adapter.onBindViewHolder(holder, position);
        }
        View view = holder.itemView;
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        view.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        lp.topMargin + lp.bottomMargin, lp.height));
        holder.rowHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        // No divider space under the last row; the real DividerItemDecoration leaves and draws one
        // under every row.
        if (position < count - 1) {
            for (DividerItemDecoration decoration : decorations) {
                holder.rowHeight += decoration.size();
            }
        }
        return holder;
    }

    private void recycle(ViewHolder holder) {
        removeViewInLayout(holder.itemView);
        adapter.onViewRecycled(holder);
        if (recyclerListener != null) {
            recyclerListener.onViewRecycled(holder);
        }
        holder.position = -1;
        pool.add(holder);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (ViewHolder holder : shown) {
            if (holder.position < 0 || holder.position >= count - 1) {
                continue;
            }
            int y = holder.itemView.getBottom() + ((MarginLayoutParams) holder.itemView.getLayoutParams()).bottomMargin;
            for (DividerItemDecoration decoration : decorations) {
                decoration.draw(canvas, getPaddingLeft(), y, getWidth() - getPaddingRight());
                y += decoration.size();
            }
        }
    }

    private void scrollRows(int dy) {
        if (shown.isEmpty()) {
            return;
        }
        anchorOffset -= dy;
        int count = adapter.getItemCount();
        for (ViewHolder holder : shown) {
            if (holder.position == anchorPosition && anchorOffset + holder.rowHeight <= 0 && anchorPosition < count - 1) {
                anchorOffset += holder.rowHeight;
                anchorPosition++;
            }
        }
        fill(getWidth(), getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event, true);
        return true;
    }

    private boolean drag(MotionEvent event, boolean scroll) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastY = event.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (dragging && scroll) {
                    int dy = (int) (lastY - event.getY());
                    lastY -= dy;
                    scrollRows(dy);
                }
                break;
            // Scrolling stops when the finger lifts; the real class flings on.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
