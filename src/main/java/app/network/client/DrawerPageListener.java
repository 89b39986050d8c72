package app.network.client;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import ru.obmedex.wifinet.room.client.ClientActivity;

/**
 * Any page after the first keeps the end drawer locked open; the first page unlocks it again.
 */
public class DrawerPageListener extends ViewPager2.OnPageChangeCallback {

    public final ClientActivity activity;

    public DrawerPageListener(ClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (position > 0)
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.END);
        else
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
    }

}
