// Stand-in for com.google.android.material.floatingactionbutton.FloatingActionButtonImpl: the button's background and elevation helper.
package com.google.android.material.floatingactionbutton;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import com.google.android.material.shadow.ShadowViewDelegate;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public abstract class FloatingActionButtonImpl {
    /** Fast out, linear in. */
    public static final TimeInterpolator F = new PathInterpolator(0.4F, 0.0F, 1.0F, 1.0F);
    public static final int[] G = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] H = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] I = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] J = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] K = {android.R.attr.state_enabled};
    public static final int[] L = {};

    /** Shape of the button. */
    public ShapeAppearanceModel a_3 = new ShapeAppearanceModel();
    /** Shape drawable. */
    public MaterialShapeDrawable b_4;
    /** Ripple drawable in use. */
    public Drawable c_4;
    /** Border drawable, or null. */
    public BorderDrawable d;
    /** Content background. */
    public Drawable e;
    /** Elevation, hovered/focused translationZ and pressed translationZ. */
    public float h;
    public float i;
    public float j;
    /** Minimum touch target size. */
    public int k;
    public final FloatingActionButton y;
    public final ShadowViewDelegate z;

    public FloatingActionButtonImpl(FloatingActionButton view, ShadowViewDelegate shadowViewDelegate) {
        y = view;
        z = shadowViewDelegate;
    }

    public abstract float e();

    public abstract void k();

    public abstract void j();

    public abstract void w();

    public abstract void l(int[] state);

    public abstract void m(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    public abstract boolean p();

    public abstract MaterialShapeDrawable d();

    public abstract void g(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, ColorStateList rippleColor, int borderWidth);

    public abstract boolean t();

    public abstract void r(ColorStateList rippleColor);

    /** Padding around the button: room for the shadow plus what reaches the minimum touch target. */
    public void f(Rect rect) {
        int touchTarget = v() ? 0 : (k - y.getSizeDimension()) / 2;
        int shadow = (int) Math.ceil(e() + j);
        int padding = Math.max(touchTarget, shadow);
        rect.set(padding, padding, padding, padding);
    }

    /** True when the button already meets the minimum touch target size. */
    public boolean v() {
        return y.getSizeDimension() >= k;
    }

    /** Applies the padding from f(Rect) to the button. */
    public void x() {
        Rect rect = new Rect();
        f(rect);
        y.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }
}
