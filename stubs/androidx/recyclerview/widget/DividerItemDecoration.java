// Stand-in for androidx.recyclerview.widget.DividerItemDecoration: a drawable drawn between the rows of a vertical list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Without setDrawable nothing is drawn; the real class starts with the theme's divider.
 */
public class DividerItemDecoration {
    private Drawable divider;

    /** Only the vertical orientation (rows stacked) is provided. */
    public DividerItemDecoration(Context context, int orientation) {
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    // The space left under a row; a drawable without a height of its own (a colour) takes one pixel.
    int size() {
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    void draw(Canvas canvas, int left, int top, int right) {
        if (divider != null) {
            divider.setBounds(left, top, right, top + size());
            divider.draw(canvas);
        }
    }
}
