// Stand-in for androidx.constraintlayout.widget.ConstraintSet: the side ties of a ConstraintLayout's children, copied, changed and applied back.
package androidx.constraintlayout.widget;

import android.view.View;

import java.util.Arrays;
import java.util.HashMap;

public class ConstraintSet {
    public static final int PARENT_ID = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int START = 6;
    public static final int END = 7;

    // View id -> its ties, as in ConstraintLayout.LayoutParams.
    private final HashMap<Integer, int[]> ties = new HashMap<>();

    /** Copies the ties of every child that has an id. */
    public void clone(ConstraintLayout layout) {
        ties.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Children without an id are skipped here; the library throws for them.
            if (child.getId() != View.NO_ID) {
                ties.put(child.getId(), ((ConstraintLayout.LayoutParams) child.getLayoutParams()).anchors.clone());
            }
        }
    }

    /** Ties a side of the view to a side of the target (PARENT_ID for the layout), replacing its tie. */
    public void connect(int id, int side, int targetId, int targetSide) {
        clear(id, side);
        ties.get(id)[ConstraintLayout.slot(side, targetSide)] = targetId;
    }

    /** Clears the tie of a side of the view. */
    public void clear(int id, int side) {
        int[] anchors = ties.computeIfAbsent(id, k -> {
            int[] free = new int[16];
            Arrays.fill(free, -1);
            return free;
        });
        anchors[side * 2] = -1;
        anchors[side * 2 + 1] = -1;
    }

    public void applyTo(ConstraintLayout layout) {
        apply(layout);
        layout.setConstraintSet(null);
    }

    void apply(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            int[] anchors = ties.get(child.getId());
            if (anchors != null) {
                System.arraycopy(anchors, 0, ((ConstraintLayout.LayoutParams) child.getLayoutParams()).anchors, 0, anchors.length);
            }
        }
    }
}
