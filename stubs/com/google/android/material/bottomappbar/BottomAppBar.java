// Stand-in for com.google.android.material.bottomappbar.BottomAppBar: a toolbar that sits at the bottom of the screen.
package com.google.android.material.bottomappbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

    /** The navigation button's word (its content description) goes over its placeholder icon. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton && child.getVisibility() == VISIBLE) {
                canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                FloatingActionButton.drawWord(child, canvas);
                canvas.restore();
            }
        }
    }
}
