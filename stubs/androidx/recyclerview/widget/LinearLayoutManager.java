// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: the vertical, top-down layout of a RecyclerView.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;

    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    /** Only the vertical, not reversed layout is provided. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }

    /** Shows the row at the position with its top the given distance below the list's top. */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (recyclerView != null) {
            recyclerView.scrollToPositionWithOffset(position, offset);
        }
    }
}
