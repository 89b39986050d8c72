// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior: how much of a bottom sheet shows.
package com.google.android.material.bottomsheet;

import android.view.View;

import ru.obmedex.wifinet.R;

public class BottomSheetBehavior {
    private final View sheet;
    private int peekHeight = -1;

    private BottomSheetBehavior(View sheet) {
        this.sheet = sheet;
        // Keeps the offset right whenever the sheet or its content is laid out again.
        sheet.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> apply());
    }

    /** The behaviour of a sheet (kept in the sheet's tag, made on first use). */
    public static BottomSheetBehavior from(View view) {
        // Any view gets one here; the library throws unless the view's CoordinatorLayout params
        // hold this behaviour.
        Object behavior = view.getTag(R.id.design_bottom_sheet);
        if (!(behavior instanceof BottomSheetBehavior)) {
            behavior = new BottomSheetBehavior(view);
            view.setTag(R.id.design_bottom_sheet, behavior);
        }
        return (BottomSheetBehavior) behavior;
    }

    /** Sets the peek height: how much of the sheet shows above the bottom of its parent. */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        apply();
    }

    /** Moves the bottom-aligned sheet down so that only the peek height shows, its top never above the parent's top. */
    private void apply() {
        if (peekHeight < 0) {
            return;
        }
        int height = sheet.getHeight();
        int parentHeight = sheet.getParent() instanceof View ? ((View) sheet.getParent()).getHeight() : height;
        int offset = Math.max(0, Math.max(height - peekHeight, height - parentHeight));
        sheet.setTranslationY(offset);
    }
}
