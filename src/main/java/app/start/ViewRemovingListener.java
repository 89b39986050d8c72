package app.start;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import ru.obmedex.wifinet.start.mvp.StartActivity;
import ru.obmedex.wifinet.start.mvp.StartActivity.Overlay;

/**
 * Removes the given layout from the start drawer once its animation ends, so the view stays
 * visible for the whole animation.
 */
public class ViewRemovingListener implements Animation.AnimationListener {
    public final Overlay owner;
    public final LinearLayout layout;

    public ViewRemovingListener(Overlay overlay, LinearLayout view) {
        owner = overlay;
        layout = view;
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs once per finished animation; removing a view that is no longer a child does
        // nothing. The ended animation is cleared first, or the layout would stay drawn as a
        // disappearing child of the drawer layout.
        layout.clearAnimation();
        owner.activity.drawerLayout.removeView(layout);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
