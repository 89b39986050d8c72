// Stand-in for com.google.android.material.floatingactionbutton.FloatingActionButton: a round image button that shows and hides.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.google.android.material.shadow.ShadowViewDelegate;

public class FloatingActionButton extends ImageButton {
    /** Room for the shadow is kept around the button. */
    public boolean compatPadding;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // An oval in the theme's accent colour; android:backgroundTint from the layout still tints it.
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(theme.getColor(0, Color.DKGRAY));
        theme.recycle();
        setBackground(oval);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.CENTER);
        setElevation(6 * getResources().getDisplayMetrics().density);
    }

    /** Diameter of the button: 56dp. */
    public int getSizeDimension() {
        // Fixed; the library gives 40dp for a mini button and honours a custom size.
        return Math.round(56 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(resolveSize(getSizeDimension(), widthMeasureSpec), resolveSize(getSizeDimension(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    /** Hides the button. */
    public void hide() {
        // No animation; the library's scales and fades out first.
        setVisibility(GONE);
    }

    /** Shows the button; the listener (may be null) is not called back by this stand-in. */
    public void show(Object listener, boolean fromUser) {
        setVisibility(VISIBLE);
    }

    /** What the button hands to its shadow helper. */
    public static class ShadowDelegateImpl implements ShadowViewDelegate {
        public final FloatingActionButton button;

        public ShadowDelegateImpl(FloatingActionButton button) {
            this.button = button;
        }
    }
}
