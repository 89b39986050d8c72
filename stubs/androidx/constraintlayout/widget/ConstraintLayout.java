// Stand-in for androidx.constraintlayout.widget.ConstraintLayout: places each child by the ties of its sides to the parent or to siblings.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import ru.obmedex.wifinet.R;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.LEFT;
import static androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
import static androidx.constraintlayout.widget.ConstraintSet.RIGHT;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

public class ConstraintLayout extends ViewGroup {

    // The layout attributes: which side of the child is tied to which side of the target.
    private static final int[][] ATTRS = {
            {R.styleable.ConstraintLayout_Layout_layout_constraintLeft_toLeftOf, LEFT, LEFT},
            {R.styleable.ConstraintLayout_Layout_layout_constraintLeft_toRightOf, LEFT, RIGHT},
            {R.styleable.ConstraintLayout_Layout_layout_constraintRight_toLeftOf, RIGHT, LEFT},
            {R.styleable.ConstraintLayout_Layout_layout_constraintRight_toRightOf, RIGHT, RIGHT},
            {R.styleable.ConstraintLayout_Layout_layout_constraintTop_toTopOf, TOP, TOP},
            {R.styleable.ConstraintLayout_Layout_layout_constraintTop_toBottomOf, TOP, BOTTOM},
            {R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toTopOf, BOTTOM, TOP},
            {R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toBottomOf, BOTTOM, BOTTOM},
            {R.styleable.ConstraintLayout_Layout_layout_constraintStart_toStartOf, START, START},
            {R.styleable.ConstraintLayout_Layout_layout_constraintStart_toEndOf, START, END},
            {R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toStartOf, END, START},
            {R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toEndOf, END, END},
    };
    private static final int NONE = -1;

    /** Layout params: margins and the ties of the sides. */
    public static class LayoutParams extends MarginLayoutParams {
        // The id of the view each side is tied to, -1 when free; indexed by slot(side, targetSide).
        final int[] anchors = new int[16];

        {
            Arrays.fill(anchors, -1);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Only the twelve side ties are read; the library also reads biases, chain styles,
            // weights, ratios and gone margins.
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
            for (int[] attr : ATTRS) {
                int id = t.getResourceId(attr[0], -1);
                anchors[slot(attr[1], attr[2])] = id != -1 ? id : t.getInt(attr[0], -1);
            }
            t.recycle();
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
                System.arraycopy(((LayoutParams) source).anchors, 0, anchors, 0, anchors.length);
            }
        }
    }

    static int slot(int side, int targetSide) {
        return side * 2 + (targetSide == LEFT || targetSide == TOP || targetSide == START ? 0 : 1);
    }

    private ConstraintSet constraintSet;
    private View[] kids = new View[0];
    // Per axis (0 = x, 1 = y): the low and high edge of each child, and 0 unresolved, 1 resolving, 2 done.
    private int[][] lo;
    private int[][] hi;
    private int[][] state;
    private final int[] parentLo = new int[2];
    private final int[] parentHi = new int[2];

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A set applied at each measure; null for none. */
    public void setConstraintSet(ConstraintSet set) {
        constraintSet = set;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (constraintSet != null) {
            constraintSet.apply(this);
        }
        int n = getChildCount();
        kids = new View[n];
        lo = new int[2][n];
        hi = new int[2][n];
        state = new int[2][n];
        int padX = getPaddingLeft() + getPaddingRight();
        int padY = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < n; i++) {
            kids[i] = getChildAt(i);
        }
        for (int i = 0; i < n; i++) {
            if (kids[i].getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) kids[i].getLayoutParams();
                lp.resolveLayoutDirection(getLayoutDirection());
                kids[i].measure(childSpec(i, 0, widthSpec, padX + lp.leftMargin + lp.rightMargin),
                        childSpec(i, 1, heightSpec, padY + lp.topMargin + lp.bottomMargin));
            }
        }
        int width = resolveSize(extent(0) + padX, widthSpec);
        parentLo[0] = getPaddingLeft();
        parentHi[0] = width - getPaddingRight();
        for (int i = 0; i < n; i++) {
            resolve(i, 0);
        }
        for (int i = 0; i < n; i++) {
            if (kids[i].getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) kids[i].getLayoutParams();
                kids[i].measure(MeasureSpec.makeMeasureSpec(Math.max(0, hi[0][i] - lo[0][i]), MeasureSpec.EXACTLY),
                        childSpec(i, 1, heightSpec, padY + lp.topMargin + lp.bottomMargin));
            }
        }
        int height = resolveSize(extent(1) + padY, heightSpec);
        parentLo[1] = getPaddingTop();
        parentHi[1] = height - getPaddingBottom();
        for (int i = 0; i < n; i++) {
            resolve(i, 1);
        }
        for (int i = 0; i < n; i++) {
            int h = Math.max(0, hi[1][i] - lo[1][i]);
            if (kids[i].getVisibility() != GONE && h != kids[i].getMeasuredHeight()) {
                kids[i].measure(MeasureSpec.makeMeasureSpec(kids[i].getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    // A size of 0 with both ends tied is the space between the ties; until that is known the child
    // is measured as 0 there. A size of 0 with a free end is measured as wrap_content.
    private int childSpec(int i, int axis, int parentSpec, int used) {
        int size = dimension(i, axis);
        if (size == 0 && anchor(i, axis, false) != NONE && anchor(i, axis, true) != NONE) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        return getChildMeasureSpec(parentSpec, used, size == 0 ? LayoutParams.WRAP_CONTENT : size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < kids.length; i++) {
            if (kids[i].getVisibility() != GONE && kids[i].getParent() == this) {
                kids[i].layout(lo[0][i], lo[1][i], hi[0][i], hi[1][i]);
            }
        }
    }

    private int size(int i, int axis) {
        View v = kids[i];
        return v.getVisibility() == GONE ? 0 : axis == 0 ? v.getMeasuredWidth() : v.getMeasuredHeight();
    }

    private int margin(int i, int axis, boolean high) {
        LayoutParams lp = (LayoutParams) kids[i].getLayoutParams();
        if (kids[i].getVisibility() == GONE) {
            return 0;
        }
        return axis == 0 ? (high ? lp.rightMargin : lp.leftMargin) : (high ? lp.bottomMargin : lp.topMargin);
    }

    private int dimension(int i, int axis) {
        LayoutParams lp = (LayoutParams) kids[i].getLayoutParams();
        return kids[i].getVisibility() == GONE ? LayoutParams.WRAP_CONTENT : axis == 0 ? lp.width : lp.height;
    }

    /**
     * What the low (left/top) or high (right/bottom) edge of child i is tied to on the axis, as
     * (target + 1) * 2 + (1 if tied to the target's high edge), target -1 being the parent; NONE
     * when the edge is free. Start/end ties win over left/right ones. A tie to an unknown view or
     * to the child itself counts as free.
     */
    private int anchor(int i, int axis, boolean high) {
        int[] anchors = ((LayoutParams) kids[i].getLayoutParams()).anchors;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int[] sides = axis == 1 ? new int[]{high ? BOTTOM : TOP}
                : new int[]{high != rtl ? END : START, high ? RIGHT : LEFT};
        for (int side : sides) {
            for (int far = 0; far < 2; far++) {
                int id = anchors[side * 2 + far];
                if (id == -1) {
                    continue;
                }
                int target = id == PARENT_ID || id == getId() ? -1 : indexOf(id);
                if (target == i || target == -2) {
                    continue;
                }
                boolean targetHigh = (side == START || side == END) ? (far == 1) != rtl : far == 1;
                return (target + 1) * 2 + (targetHigh ? 1 : 0);
            }
        }
        return NONE;
    }

    private int indexOf(int id) {
        for (int i = 0; i < kids.length; i++) {
            if (kids[i].getId() == id) {
                return i;
            }
        }
        return -2;
    }

    // The position of the edge an anchor() value names.
    private int edge(int anchor, int axis) {
        int target = anchor / 2 - 1;
        boolean high = anchor % 2 == 1;
        if (target < 0) {
            return high ? parentHi[axis] : parentLo[axis];
        }
        resolve(target, axis);
        return high ? hi[axis][target] : lo[axis][target];
    }

    // The sibling whose high edge and child i's low edge are tied to each other (a chain), or -1.
    private int before(int i, int axis) {
        int a = anchor(i, axis, false);
        int t = a / 2 - 1;
        return a != NONE && t >= 0 && a % 2 == 1 && anchor(t, axis, true) == (i + 1) * 2 ? t : -1;
    }

    // The sibling whose low edge and child i's high edge are tied to each other (a chain), or -1.
    private int after(int i, int axis) {
        int b = anchor(i, axis, true);
        int t = b / 2 - 1;
        return b != NONE && t >= 0 && b % 2 == 0 && anchor(t, axis, false) == (i + 1) * 2 + 1 ? t : -1;
    }

    private void resolve(int i, int axis) {
        if (state[axis][i] != 0) {
            return;
        }
        if (before(i, axis) >= 0 || after(i, axis) >= 0) {
            int head = i;
            for (int k = 0, prev; k < kids.length && (prev = before(head, axis)) >= 0; k++) {
                head = prev;
            }
            resolveChain(head, axis);
            return;
        }
        state[axis][i] = 1;
        int a = anchor(i, axis, false);
        int b = anchor(i, axis, true);
        int size = size(i, axis);
        int dimension = dimension(i, axis);
        int low;
        int high;
        if (dimension == LayoutParams.MATCH_PARENT) {
            low = parentLo[axis] + margin(i, axis, false);
            high = parentHi[axis] - margin(i, axis, true);
        } else if (a != NONE && b != NONE) {
            int from = edge(a, axis) + margin(i, axis, false);
            int to = edge(b, axis) - margin(i, axis, true);
            // Always centered between the ties; the library places the child by its bias attribute
            // and centers it only by default.
            low = dimension == 0 ? from : from + (to - from - size) / 2;
            high = dimension == 0 ? Math.max(from, to) : low + size;
        } else if (b != NONE) {
            high = edge(b, axis) - margin(i, axis, true);
            low = high - size;
        } else {
            low = (a != NONE ? edge(a, axis) : parentLo[axis]) + margin(i, axis, false);
            high = low + size;
        }
        lo[axis][i] = low;
        hi[axis][i] = high;
        state[axis][i] = 2;
    }

    // Children tied to each other one after another share the space between the chain's two ends:
    // children of size 0 take it all, otherwise it is spread evenly around the children.
    private void resolveChain(int head, int axis) {
        ArrayList<Integer> chain = new ArrayList<>();
        for (int k = head; k >= 0 && !chain.contains(k); k = after(k, axis)) {
            chain.add(k);
            state[axis][k] = 1;
        }
        int a = anchor(head, axis, false);
        int b = anchor(chain.get(chain.size() - 1), axis, true);
        int start = a == NONE ? parentLo[axis] : edge(a, axis);
        int end = b == NONE ? parentHi[axis] : edge(b, axis);
        int used = 0;
        int shown = 0;
        int stretched = 0;
        for (int k : chain) {
            if (kids[k].getVisibility() != GONE) {
                shown++;
                used += margin(k, axis, false) + margin(k, axis, true);
                if (dimension(k, axis) == 0) {
                    stretched++;
                } else {
                    used += size(k, axis);
                }
            }
        }
        int free = end - start - used;
        // Only the spread style; the library also has spread_inside and packed, picked by the
        // chainStyle attribute.
        int gap = stretched > 0 ? 0 : free / (shown + 1);
        int x = start + gap;
        for (int k : chain) {
            if (kids[k].getVisibility() == GONE) {
                lo[axis][k] = x;
                hi[axis][k] = x;
            } else {
                lo[axis][k] = x + margin(k, axis, false);
                // Children of size 0 split the free room evenly; the library splits it by their
                // weight attributes when those are set.
                hi[axis][k] = lo[axis][k] + (dimension(k, axis) == 0 ? Math.max(0, free / stretched) : size(k, axis));
                x = hi[axis][k] + margin(k, axis, true) + gap;
            }
            state[axis][k] = 2;
        }
    }

    // The room the children need on the axis: the longest run of ties from one parent edge to the other.
    private int extent(int axis) {
        int max = 0;
        for (int i = 0; i < kids.length; i++) {
            max = Math.max(max, lead(i, axis, 0) + size(i, axis) + trail(i, axis, 0));
        }
        return max;
    }

    private int lead(int i, int axis, int depth) {
        int a = anchor(i, axis, false);
        int t = a / 2 - 1;
        if (a == NONE || t < 0 || depth > kids.length) {
            return margin(i, axis, false);
        }
        return margin(i, axis, false) + lead(t, axis, depth + 1) + (a % 2 == 1 ? size(t, axis) : 0);
    }

    private int trail(int i, int axis, int depth) {
        int b = anchor(i, axis, true);
        int t = b / 2 - 1;
        if (b == NONE || t < 0 || depth > kids.length) {
            return margin(i, axis, true);
        }
        return margin(i, axis, true) + trail(t, axis, depth + 1) + (b % 2 == 0 ? size(t, axis) : 0);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
