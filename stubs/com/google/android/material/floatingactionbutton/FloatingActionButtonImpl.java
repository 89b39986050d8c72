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
    public static final TimeInterpolator ELEVATION_ANIM_INTERPOLATOR = new PathInterpolator(0.4F, 0.0F, 1.0F, 1.0F);
    public static final int[] PRESSED_ENABLED_STATE_SET = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] HOVERED_FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] HOVERED_ENABLED_STATE_SET = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    public static final int[] EMPTY_STATE_SET = {};

    public ShapeAppearanceModel shapeAppearance = new ShapeAppearanceModel();
    public MaterialShapeDrawable shapeDrawable;
    public Drawable rippleDrawable;
    /** Null when the button has no border. */
    public BorderDrawable borderDrawable;
    public Drawable contentBackground;
    public float elevation;
    public float hoveredFocusedTranslationZ;
    public float pressedTranslationZ;
    public int minTouchTargetSize;
    public final FloatingActionButton view;
    public final ShadowViewDelegate shadowViewDelegate;

    public FloatingActionButtonImpl(FloatingActionButton view, ShadowViewDelegate shadowViewDelegate) {
        this.view = view;
        this.shadowViewDelegate = shadowViewDelegate;
    }

    public abstract float getElevation();

    public abstract void onCompatShadowChanged();

    public abstract void jumpDrawableToCurrentState();

    public abstract void updateFromViewRotation();

    public abstract void onDrawableStateChanged(int[] state);

    public abstract void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    public abstract boolean requirePreDrawListener();

    public abstract MaterialShapeDrawable createShapeDrawable();

    public abstract void initializeBackgroundDrawable(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, ColorStateList rippleColor, int borderWidth);

    public abstract boolean shouldAddPadding();

    public abstract void setRippleColor(ColorStateList rippleColor);

    /** Padding around the button: room for the shadow plus what reaches the minimum touch target. */
    public void getPadding(Rect rect) {
        int touchTarget = shouldExpandBoundsForA11y() ? 0 : (minTouchTargetSize - view.getSizeDimension()) / 2;
        // All four sides get this padding; the library makes vertical shadow padding 1.5 times
        // larger.
        int shadow = (int) Math.ceil(getElevation() + pressedTranslationZ);
        int padding = Math.max(touchTarget, shadow);
        rect.set(padding, padding, padding, padding);
    }

    /** True when the button already meets the minimum touch target size. */
    public boolean shouldExpandBoundsForA11y() {
        return view.getSizeDimension() >= minTouchTargetSize;
    }

    /** Applies the padding from getPadding(Rect) to the button. */
    public void updatePadding() {
        Rect rect = new Rect();
        getPadding(rect);
        // Set on the view directly; the library hands it to the shadow delegate instead.
        view.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }
}
