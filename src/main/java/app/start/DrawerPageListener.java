/*
 * Keeps the end-side drawer in step with the pager, holding it open while any page but the first
 * is selected.
 */
package app.start;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import ru.obmedex.wifinet.start.mvp.StartActivity;

public class DrawerPageListener extends ViewPager2.OnPageChangeCallback {
    public final StartActivity activity;

    public DrawerPageListener(StartActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onPageSelected(int position) {
        // Page 0 unlocks the drawer so it can be closed again; any later page, such as 1 or 2,
        // locks it open.
        if (position > 0) {
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.END);
        } else {
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        }
    }
}
