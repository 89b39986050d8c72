package app.shimmer;

import android.app.Activity;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.TimerTask;

/**
 * One animation frame of the bottom bar, run every 16 ms. While the shimmer is on, the bar shows
 * the gradient and the gradient moves on; once it is off, the bar gets back the plain background
 * it had before.
 */
public class ShimmerTask extends TimerTask {
    public final GradientShimmer shimmer;
    public final Activity activity;
    public final BottomAppBar bar;

    public ShimmerTask(GradientShimmer shimmer, Activity activity, BottomAppBar bar) {
        this.shimmer = shimmer;
        this.activity = activity;
        this.bar = bar;
    }

    @Override
    public void run() {
        // TimerTask runs on the timer thread, and views may only be touched on the UI thread, so
        // every frame is posted there.
        activity.runOnUiThread(() -> {
            if (shimmer.enabled) {
                // The bar's own background is saved only when the gradient is first swapped in;
                // saving on every frame would overwrite it with the shimmer itself.
                if (bar.getBackground() != shimmer) {
                    shimmer.plainBackground = bar.getBackground();
                    bar.setBackground(shimmer);
                }
                shimmer.nextFrame();
            } else if (bar.getBackground() == shimmer) {
                bar.setBackground(shimmer.plainBackground);
            }
        });
    }
}
