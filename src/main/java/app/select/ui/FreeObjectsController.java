/*
 * Builds the panel for choosing what to send: a toolbar whose navigation button closes the drawer
 * on the end side, and a pager with a files tab at position 0 and an apps tab at position 1. The
 * getters cast by position, so they rely on that order in fragments.
 */
package app.select.ui;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.share.Utils;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.fragment.MainPagerAdapter;

import java.util.Arrays;

import ru.obmedex.wifinet.R;

/**
 * Состоит из вьюшек, которые помогают выбирать объекты для
 * отправки от одного телефона к другому.
 */
public class FreeObjectsController {
    public ViewPager2 pager;
    public MainPagerAdapter pagerAdapter;

    public FreeObjectsController(FragmentActivity activity){
        Toolbar toolbar = activity.findViewById(R.id.free_objects_toolbar);
        // The upward arrow, rotated by -90 degrees, serves as the navigation icon.
        toolbar.setNavigationIcon(Utils.rotateDrawable(activity.getResources(), R.drawable.ic_arrow_upward, -90));
        toolbar.setNavigationOnClickListener(v -> {
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.END);
        });

        // Табы с выбором: файла или приложения
        pager = activity.findViewById(R.id.free_objects_view_pager);
        TabLayout tabLayout = activity.findViewById(R.id.free_objects_tab_layout);
        pagerAdapter = new MainPagerAdapter(activity);
        pagerAdapter.fragments.addAll(Arrays.asList(new FilesFragment(activity), new AppsFragment()));
        pager.setAdapter(pagerAdapter);
        // The mediator calls this for each tab when attached, and each call moves the pager to
        // that tab, so after attach it rests on the last tab.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            pager.setCurrentItem(position);
            tab.setText(pagerAdapter.getTitleRes(position));
        }).attach();
        // Moves the pager back to the files tab after the mediator has stepped through every tab.
        pager.setCurrentItem(0);
    }

    /**
     * Возвращает фрагмент для выбора приложения
     */
    public AppsFragment getAppsFragment(){
        return (AppsFragment) pagerAdapter.fragments.get(1);
    }

    /**
     * Возвращает фрагмент для выбора файла
     */
    public FilesFragment getFilesFragment(){
        return (FilesFragment) pagerAdapter.fragments.get(0);
    }
}
