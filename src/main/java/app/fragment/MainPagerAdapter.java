/*
 * Feeds a ViewPager2 from a public fragment list that callers fill, so the page count and page
 * content follow that list, and names pages by position.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;

public class MainPagerAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments = new ArrayList<>();

    public MainPagerAdapter(FragmentActivity fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Titles depend on position only: 0 is files, 1 is apps, and anything else gets the platform's
     * unknown-name string.
     */
    public int getTitleRes(int position) {
        switch (position) {
            case 0:
                return R.string.files;
            case 1:
                return R.string.apps;
            default: return android.R.string.unknownName;
        }
    }
}
