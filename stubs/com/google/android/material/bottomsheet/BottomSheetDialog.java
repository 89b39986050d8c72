// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialog: a dialog whose content sits at the bottom of the window.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import ru.obmedex.wifinet.R;

public class BottomSheetDialog extends Dialog {
    public BottomSheetDialog(Context context) {
        super(context);
        // The window covers the screen; the sheet inside it is what shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Puts the view into the sheet (id design_bottom_sheet) at the bottom; a tap above the sheet cancels. */
    @Override
    public void setContentView(View view) {
        Context context = getContext();
        FrameLayout container = new FrameLayout(context);

        View touchOutside = new View(context);
        touchOutside.setOnClickListener(v -> {
            // Cancels even after setCancelable(false) or setCanceledOnTouchOutside(false); the
            // library's dialog checks both.
            if (isShowing()) {
                cancel();
            }
        });
        container.addView(touchOutside, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout sheet = new FrameLayout(context);
        sheet.setId(R.id.design_bottom_sheet);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        sheet.setBackgroundColor(theme.getColor(0, Color.WHITE));
        theme.recycle();
        // Taps on the sheet stay on it and do not reach the view behind.
        sheet.setClickable(true);
        sheet.addView(view);
        container.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        super.setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
