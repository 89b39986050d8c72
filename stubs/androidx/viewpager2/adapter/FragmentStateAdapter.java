// Stand-in for androidx.viewpager2.adapter.FragmentStateAdapter: gives a ViewPager2 one fragment per page.
package androidx.viewpager2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Not a RecyclerView adapter, unlike the library's.
 */
public abstract class FragmentStateAdapter {
    /** The manager of the activity that the pages are attached to. */
    public final FragmentManager mFragmentManager;

    public FragmentStateAdapter(FragmentActivity fragmentActivity) {
        mFragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();
}
