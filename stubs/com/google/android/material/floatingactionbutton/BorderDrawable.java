// Stand-in for com.google.android.material.floatingactionbutton.BorderDrawable: a round border ring.
package com.google.android.material.floatingactionbutton;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.google.android.material.shape.ShapeAppearanceModel;

public class BorderDrawable extends Drawable {
    /**
     * Unused here, where an oval is always drawn; the library follows this shape's corners.
     */
    public final ShapeAppearanceModel shape;
    /** Stroke paint; its width is set by the owner. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never applied to the paint, unlike the library's setBorderWidth.
     */
    public float borderWidth;
    /** Colours of the ring's gradient, top to bottom. */
    public int topOuterStrokeColor;
    public int topInnerStrokeColor;
    public int endInnerStrokeColor;
    public int endOuterStrokeColor;
    public boolean invalidateShader = true;
    private final Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorStateList borderTint;

    public BorderDrawable(ShapeAppearanceModel shape) {
        this.shape = shape;
        paint.setStyle(Paint.Style.STROKE);
        tintPaint.setStyle(Paint.Style.STROKE);
    }

    /** Sets the colours the ring takes under the gradient. */
    public void setBorderTint(ColorStateList tint) {
        borderTint = tint;
        onStateChange(getState());
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return borderTint != null && borderTint.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderTint != null ? borderTint.getColorForState(state, borderTint.getDefaultColor()) : Color.TRANSPARENT;
        boolean changed = tintPaint.getColor() != color;
        tintPaint.setColor(color);
        return changed;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        invalidateShader = true;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF oval = new RectF(getBounds());
        float half = paint.getStrokeWidth() / 2f;
        oval.inset(half, half);
        if (invalidateShader) {
            paint.setShader(new LinearGradient(0, oval.top, 0, oval.bottom, new int[]{topOuterStrokeColor, topInnerStrokeColor, endInnerStrokeColor, endOuterStrokeColor}, null, Shader.TileMode.CLAMP));
            invalidateShader = false;
        }
        tintPaint.setStrokeWidth(paint.getStrokeWidth());
        canvas.drawOval(oval, tintPaint);
        canvas.drawOval(oval, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        tintPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        tintPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
