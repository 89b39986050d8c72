// Stand-in for com.google.android.material.bottomappbar.BottomAppBar: a toolbar that sits at the bottom of the screen.
package com.google.android.material.bottomappbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class BottomAppBar extends Toolbar {

    public BottomAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The bar is painted in the theme's primary colour unless the layout gives a background.
        if (getBackground() == null) {
            TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
            setBackgroundColor(theme.getColor(0, Color.DKGRAY));
            theme.recycle();
        }
    }

    /** Material's bottom bar shows no title (the main button sits there); this one neither. */
    @Override
    public void setTitle(CharSequence title) {
    }
}
