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
    public final ShapeAppearanceModel shape;
    /** Stroke paint; its width is set by the owner. */
    public final Paint b_4 = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Border width. */
    public float h;
    /** Top outer, top inner, end inner and end outer colours of the ring. */
    public int i;
    public int j;
    public int k;
    public int l;
    /** The gradient must be rebuilt. */
    public boolean n = true;
    private final Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorStateList borderTint;

    public BorderDrawable(ShapeAppearanceModel shape) {
        this.shape = shape;
        b_4.setStyle(Paint.Style.STROKE);
        tintPaint.setStyle(Paint.Style.STROKE);
    }

    /** Sets the colours the ring takes under the gradient. */
    public void b(ColorStateList tint) {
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
        n = true;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF oval = new RectF(getBounds());
        float half = b_4.getStrokeWidth() / 2f;
        oval.inset(half, half);
        if (n) {
            b_4.setShader(new LinearGradient(0, oval.top, 0, oval.bottom, new int[]{i, j, k, l}, null, Shader.TileMode.CLAMP));
            n = false;
        }
        tintPaint.setStrokeWidth(b_4.getStrokeWidth());
        canvas.drawOval(oval, tintPaint);
        canvas.drawOval(oval, b_4);
    }

    @Override
    public void setAlpha(int alpha) {
        b_4.setAlpha(alpha);
        tintPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        b_4.setColorFilter(colorFilter);
        tintPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
