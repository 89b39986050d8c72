/*
 * Ties the end drawer's lock mode to its open and close events on the given DrawerLayout. Opening
 * it unlocks it only while free_objects_view_pager shows page 0, and closing it always locks it
 * closed again. Drawers with any other gravity are ignored.
 */
package app.share;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import ru.obmedex.wifinet.R;

public final class DrawerLockListener implements DrawerLayout.DrawerListener {
    public final DrawerLayout drawer;

    public DrawerLockListener(DrawerLayout drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();

        // The gravity must equal Gravity.END exactly, so a drawer declared with RIGHT is skipped.
        if (lp.gravity != Gravity.END) {
            return;
        }
        // The end drawer stays unlocked only while the first page is shown
        ViewPager2 pager = drawer.findViewById(R.id.free_objects_view_pager);
        if (pager.getCurrentItem() == 0) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();

        if (lp.gravity != Gravity.END) {
            return;
        }
        // The end drawer is locked closed whatever page is showing.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }
}
