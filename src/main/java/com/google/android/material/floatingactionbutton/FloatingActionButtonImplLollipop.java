/*
 * Gives the floating action button implementation its behaviour on Lollipop and later, using the
 * platform's elevation, translationZ and RippleDrawable rather than drawn shadows.
 * initializeBackgroundDrawable builds the background: a shape drawable, optionally over a border,
 * wrapped in a ripple. Elevation changes arrive in onElevationsChanged, which installs a
 * StateListAnimator, or on API 21 leaves the work to onDrawableStateChanged. getPadding and
 * shouldAddPadding share one condition, so padding is recomputed only when there is compat or
 * touch-target padding to apply.
 */
package com.google.android.material.floatingactionbutton;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Preconditions;

import com.google.android.material.R;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shadow.ShadowViewDelegate;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.ArrayList;

public class FloatingActionButtonImplLollipop extends FloatingActionButtonImpl {

    /**
     * Reporting stateful unconditionally makes the view pass every drawable-state change to this
     * shape, whatever its colours.
     */
    public static class AlwaysStatefulMaterialShapeDrawable extends MaterialShapeDrawable {
        public AlwaysStatefulMaterialShapeDrawable(ShapeAppearanceModel shape) {
            super(shape);
        }

        @Override
        public boolean isStateful() {
            return true;
        }
    }

    public FloatingActionButtonImplLollipop(FloatingActionButton view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public float getElevation() {
        // Elevation is read back from the view, since the platform holds it.
        return view.getElevation();
    }

    @Override
    public void onCompatShadowChanged() {
        // There is no shadow drawable to redraw here, so a compat shadow change only affects
        // padding.
        updatePadding();
    }

    @Override
    public void jumpDrawableToCurrentState() {
        // no-op
    }

    @Override
    public void updateFromViewRotation() {
        // no-op
    }

    @Override
    public void onDrawableStateChanged(int[] state) {
        // Only API 21 sets elevation and translationZ by hand here; other levels use the
        // StateListAnimator built in onElevationsChanged().
        if (Build.VERSION.SDK_INT == 21) {
            // A disabled button gets zero elevation and translationZ; when enabled, pressed takes
            // priority over focused or hovered.
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isPressed()) {
                    view.setTranslationZ(pressedTranslationZ);
                } else if (view.isFocused() || view.isHovered()) {
                    view.setTranslationZ(hoveredFocusedTranslationZ);
                } else {
                    view.setTranslationZ(0);
                }
            } else {
                view.setElevation(0);
                view.setTranslationZ(0);
            }
        }
    }

    @Override
    public void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        // The arguments go unused on API 21; the API 21 branch of onDrawableStateChanged reads the
        // elevation fields instead.
        if (Build.VERSION.SDK_INT == 21) {
            view.refreshDrawableState();
        } else {
            // A StateListAnimator runs the first state set that matches, in the order added. So
            // pressed beats hovered or focused, ENABLED_STATE_SET catches an enabled button at
            // rest, and EMPTY_STATE_SET, matching anything, leaves a disabled button at 0.
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, createElevationAnimator(elevation, pressedTranslationZ));
            stateListAnimator.addState(HOVERED_FOCUSED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(HOVERED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0L));
            // On API 22 to 24, an extra 100 ms step holding translationZ at its current value
            // comes before the drop to 0, so returning to rest takes 200 ms there and 100 ms
            // elsewhere.
            if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
                animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, view.getTranslationZ()).setDuration(100L));
            }
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0.0F).setDuration(100L));
            // Played in sequence: elevation is set instantly, then each translationZ step runs in
            // turn.
            set.playSequentially(animators.toArray(new Animator[0]));
            set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
            stateListAnimator.addState(ENABLED_STATE_SET, set);
            stateListAnimator.addState(EMPTY_STATE_SET, createElevationAnimator(0.0F, 0.0F));
            view.setStateListAnimator(stateListAnimator);
        }
        if (shouldAddPadding()) {
            updatePadding();
        }
    }

    @Override
    public boolean requirePreDrawListener() {
        return false;
    }

    @Override
    public MaterialShapeDrawable createShapeDrawable() {
        // checkNotNull throws NullPointerException if no shape appearance has been set.
        return new AlwaysStatefulMaterialShapeDrawable(Preconditions.checkNotNull(shapeAppearance));
    }

    @Override
    public void initializeBackgroundDrawable(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, ColorStateList rippleColor, int borderWidth) {
        shapeDrawable = new AlwaysStatefulMaterialShapeDrawable(Preconditions.checkNotNull(shapeAppearance));
        shapeDrawable.setTintList(backgroundTint);
        if (backgroundTintMode != null) {
            shapeDrawable.setTintMode(backgroundTintMode);
        }
        shapeDrawable.initializeElevationOverlay(view.getContext());
        Drawable background;
        // The border layer exists only for a positive width; otherwise borderDrawable is cleared,
        // so a later call with 0 drops an earlier border.
        if (borderWidth > 0) {
            Context context = view.getContext();
            BorderDrawable border = new BorderDrawable(Preconditions.checkNotNull(shapeAppearance));
            border.topOuterStrokeColor = ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color);
            border.topInnerStrokeColor = ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color);
            border.endInnerStrokeColor = ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color);
            border.endOuterStrokeColor = ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color);
            float width = borderWidth;
            if (border.borderWidth != width) {
                border.borderWidth = width;
                // The stroke is 1.3333 times the border width, so a width of 3 gives a stroke of
                // 3.9999.
                border.paint.setStrokeWidth(width * 1.3333F);
                border.invalidateShader = true;
                border.invalidateSelf();
            }
            border.setBorderTint(backgroundTint);
            borderDrawable = border;
            // LayerDrawable draws its layers in array order, so the shape is painted over the
            // border.
            background = new LayerDrawable(new Drawable[]{Preconditions.checkNotNull(borderDrawable), Preconditions.checkNotNull(shapeDrawable)});
        } else {
            borderDrawable = null;
            background = shapeDrawable;
        }

        // With a null mask, the ripple is bounded by its content, here the background built above.
        RippleDrawable ripple = new RippleDrawable(RippleUtils.sanitizeRippleDrawableColor(rippleColor), background, null);
        // The same ripple goes into both fields, so setRippleColor() recolors the drawable that is
        // in use.
        rippleDrawable = ripple;
        contentBackground = ripple;
    }

    @Override
    public void getPadding(Rect rect) {
        // The cast requires the delegate to be FloatingActionButton.ShadowDelegateImpl; any other
        // delegate throws ClassCastException.
        if (((FloatingActionButton.ShadowDelegateImpl) shadowViewDelegate).button.compatPadding) {
            super.getPadding(rect);
        } else if (!shouldExpandBoundsForA11y()) {
            // Integer division: minTouchTargetSize of 49 and a size of 40 give 4 on each side,
            // dropping the odd pixel.
            int inset = (minTouchTargetSize - view.getSizeDimension()) / 2;
            rect.set(inset, inset, inset, inset);
        } else {
            // When bounds are expanded for accessibility, no padding is applied.
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    public boolean shouldAddPadding() {
        // True in exactly the cases where getPadding(Rect) takes one of its first two branches.
        return ((FloatingActionButton.ShadowDelegateImpl) shadowViewDelegate).button.compatPadding || !shouldExpandBoundsForA11y();
    }

    @Override
    public void setRippleColor(ColorStateList rippleColor) {
        // A RippleDrawable takes the color directly, any other drawable goes through
        // DrawableCompat.setTintList, and null does nothing.
        if (rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable)rippleDrawable).setColor(RippleUtils.sanitizeRippleDrawableColor(rippleColor));
        } else if (rippleDrawable != null) {
            DrawableCompat.setTintList(rippleDrawable, RippleUtils.sanitizeRippleDrawableColor(rippleColor));
        }
    }

    /**
     * Elevation jumps at once while translationZ moves over 100 ms in parallel, both eased by
     * ELEVATION_ANIM_INTERPOLATOR.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0L)).with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, translationZ).setDuration(100L));
        set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
        return set;
    }
}
