// Stand-in for androidx.appcompat.app.ActionBarDrawerToggle: the toolbar's navigation button opens and closes the start drawer.
package androidx.appcompat.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    /** Sets the navigation button of the toolbar. */
    public static class Delegate {
        private final Toolbar toolbar;

        Delegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        /** Whether the navigation button is shown. */
        public boolean isNavigationVisible() {
            return toolbar.getNavigationIcon() != null;
        }

        /** Sets the navigation icon and its content description. */
        public void setActionBarUpIndicator(Drawable icon, int contentDescriptionRes) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationContentDescription(contentDescriptionRes);
        }
    }

    /** Three bars, the drawer indicator; position 0 = closed, 1 = open. */
    static class BarsDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;
        float position;

        BarsDrawable(float density) {
            size = (int) (24 * density);
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            float bar = r.height() / 12f;
            float inset = r.width() / 6f;
            // The bars turn half a turn as the drawer opens.
            canvas.save();
            // The library's DrawerArrowDrawable turns into an arrow and takes its color from the
            // theme; this stub only rotates white bars.
            canvas.rotate(180 * position, r.exactCenterX(), r.exactCenterY());
            for (int i = 0; i < 3; i++) {
                float y = r.top + r.height() * (i + 2) / 6f;
                canvas.drawRect(r.left + inset, y - bar / 2, r.right - inset, y + bar / 2, paint);
            }
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    public final Delegate mActivityImpl;
    private final DrawerLayout drawerLayout;
    /** The drawer indicator. */
    public Drawable mSlider;
    /** Whether the indicator follows the drawer while it slides. */
    public boolean mDrawerSlideAnimationEnabled = true;
    /** Whether the indicator is shown. */
    public boolean mDrawerIndicatorEnabled = true;
    /** Content descriptions of the button: opens the drawer, closes it. */
    public int mOpenDrawerContentDescRes;
    public int mCloseDrawerContentDescRes;
    /** Whether the warning about a hidden navigation button was logged. */
    public boolean mWarnedForDisplayHomeAsUp;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.mActivityImpl = new Delegate(toolbar);
        this.drawerLayout = drawerLayout;
        this.mSlider = new BarsDrawable(activity.getResources().getDisplayMetrics().density);
        this.mOpenDrawerContentDescRes = openDrawerContentDescRes;
        this.mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        // The indicator is shown as soon as the toggle is built; the library shows it only once
        // syncState() is called.
        mActivityImpl.setActionBarUpIndicator(mSlider, mOpenDrawerContentDescRes);
        toolbar.setNavigationOnClickListener(v -> {
            if (mDrawerIndicatorEnabled) {
                toggle();
            }
        });
    }

    private void toggle() {
        int lockMode = drawerLayout.getDrawerLockMode(Gravity.START);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /** Sets how far the indicator is turned towards "open" (0..1). */
    public void setPosition(float position) {
        ((BarsDrawable) mSlider).position = position;
        mSlider.invalidateSelf();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        setPosition(mDrawerSlideAnimationEnabled ? Math.min(1f, Math.max(0f, slideOffset)) : 0f);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1f);
        if (mDrawerIndicatorEnabled) {
            mActivityImpl.toolbar.setNavigationContentDescription(mCloseDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0f);
        if (mDrawerIndicatorEnabled) {
            mActivityImpl.toolbar.setNavigationContentDescription(mOpenDrawerContentDescRes);
        }
    }
}
