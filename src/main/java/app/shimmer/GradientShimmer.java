package app.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Timer;

/**
 * Background of the start screen's bottom bar: the given colours as a horizontal gradient, one
 * full run of the colours per bar width, repeated. While the animation is on, ShimmerTask moves it
 * along the bar a step each frame; while it is off, the bar keeps its plain background.
 */
public class GradientShimmer extends Drawable {
    public final int[] colors;
    /** How far the gradient moves per frame, in pixels. */
    public final float step;
    /** Animation on. ShimmerTask reads it on the UI thread, so it is set on the UI thread too. */
    public boolean enabled = false;
    /** Runs the ShimmerTask; the activity starts it in onResume and cancels it in onPause. */
    public Timer timer;
    /** The bar's own background, which it shows while the animation is off. */
    public Drawable plainBackground;
    public float offset = 0f;
    public final Paint paint = new Paint();
    public final Matrix matrix = new Matrix();
    public int gradientWidth = 0;

    /**
     * @param speed how far the gradient moves per frame, in dp
     */
    public GradientShimmer(Context context, float speed, int startColor, int middleColor, int endColor) {
        // Density turns dp into pixels: speed 2 on a density-3 screen gives 6 px per frame.
        step = speed * context.getResources().getDisplayMetrics().density;
        colors = new int[]{startColor, middleColor, endColor};
    }

    /**
     * Moves the gradient one step along the bar and redraws it.
     */
    public void nextFrame() {
        offset += step;
        if (gradientWidth > 0) {
            // With TileMode.REPEAT, a shift of one full width looks the same, so wrapping keeps
            // offset small without a visible jump. It is skipped before the first draw, when
            // gradientWidth is 0 and % would give NaN.
            offset %= gradientWidth;
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // At least 1, so the gradient never has zero length and gradientWidth is above 0 once
        // drawn.
        int width = Math.max(bounds.width(), 1);
        // The shader is rebuilt only when the width changes; each frame only moves it.
        if (width != gradientWidth) {
            gradientWidth = width;
            paint.setShader(new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.REPEAT));
        }
        // Adding bounds.left lines the gradient up with the drawable's left edge.
        matrix.setTranslate(bounds.left + offset, 0);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
