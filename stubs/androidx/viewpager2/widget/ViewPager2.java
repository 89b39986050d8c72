// Stand-in for androidx.viewpager2.widget.ViewPager2: shows one fragment page at a time.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are only ever added, all at once; the library creates them lazily as they near view.
 */
public class ViewPager2 extends ViewGroup {
    /** The registered page callbacks. */
    private final CompositeOnPageChangeCallback mExternalPageChangeCallbacks = new CompositeOnPageChangeCallback();

    private FragmentStateAdapter mAdapter;
    private final List<Fragment> mPages = new ArrayList<>();
    private int mCurrentItem;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStateAdapter adapter) {
        if (adapter != mAdapter) {
            removeAllViews();
            mPages.clear();
            mAdapter = adapter;
            mCurrentItem = 0;
        }
        populate();
    }

    public FragmentStateAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows the page (clamped to the pages there are) and tells the callbacks if it changed. */
    public void setCurrentItem(int item) {
        populate();
        if (mAdapter == null || mAdapter.getItemCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getItemCount() - 1));
        if (item == mCurrentItem) {
            return;
        }
        mCurrentItem = item;
        updateVisibility();
        for (OnPageChangeCallback callback : new ArrayList<>(mExternalPageChangeCallbacks.mCallbacks)) {
            callback.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Adds a callback that {@link #setCurrentItem} tells of page changes. */
    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        mExternalPageChangeCallbacks.mCallbacks.add(callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    /** Creates, attaches and adds the pages that the adapter has but this pager does not yet. */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        for (int i = mPages.size(); i < mAdapter.getItemCount(); i++) {
            Fragment page = mAdapter.createFragment(i);
            mAdapter.mFragmentManager.attach(page, this);
            mPages.add(page);
        }
        updateVisibility();
    }

    private void updateVisibility() {
        for (int i = 0; i < mPages.size(); i++) {
            View view = mPages.get(i).getView();
            if (view != null) {
                view.setVisibility(i == mCurrentItem ? VISIBLE : GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // A page fills the pager.
        int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int pageHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }

    /** Page callbacks. */
    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {
        }
    }

    /** Holds the callbacks that {@link #setCurrentItem} calls. */
    public static class CompositeOnPageChangeCallback {
        private final List<OnPageChangeCallback> mCallbacks = new ArrayList<>();
    }
}
