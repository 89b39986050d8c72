/*
 * Bottom sheet that holds two pages in a ViewPager2 with tabs: files at index 0 and apps at index
 * 1. It also has a toolbar whose arrow dismisses the sheet and a navigation menu with an edit
 * action. The constructor builds the pages. onCreateView sizes the sheet to 70% of the display
 * height, selects the page given by the "position" argument and hands the current listener to both
 * page adapters. The listener, cast to SelectionCallbacks, receives onEdit with FILE or APP from
 * the menu, and onEdit(null) when the sheet is dismissed.
 */
package app.freeobjects;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.share.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.fragment.MainPagerAdapter;
import app.core.base.main.SelectionCallbacks;

import d.a.a.k.transport.Message2;

import java.util.Arrays;

import ru.obmedex.wifinet.R;

public class FreeObjectsSheet extends BottomSheetDialogFragment {
    public MainPagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    public SelectionListener listener;

    public FreeObjectsSheet(FragmentActivity activity) {
        // The getInt lookup in onCreateView has no null check, so this Bundle must stay set.
        // Callers may add "name" and "position" to it.
        setArguments(new Bundle());

        pagerAdapter = new MainPagerAdapter(activity);
        // Order matters: getFilesPage and getAppsPage read indices 0 and 1, and the menu maps the
        // current page to a type by its class.
        Fragment[] pages = { new FilesFragment(), new AppsFragment() };
        pagerAdapter.fragments.addAll(Arrays.asList(pages));
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.free_objects_sheet, container, false);

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Adds the value from Utils.getActionBarHeight to the system display height, then uses 70% of it, e.g. (2000 +
        // 100) * 0.7 = 1470 px.
        int displayHeight = metrics.heightPixels + Utils.getActionBarHeight(getActivity().getTheme(), getResources());
        int screenHeight = (int) (displayHeight * 0.7f);
        root.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));

        Toolbar toolbar = root.findViewById(R.id.free_objects_toolbar);
        // The title is a fixed prefix plus the "name" argument. Without that key, getString
        // returns null and the title ends in "null".
        if (mArguments != null) toolbar.setTitle("Файлы " + mArguments.getString("name"));
        // The upward arrow, turned 180 degrees, points down, and tapping it dismisses the sheet.
        toolbar.setNavigationIcon(Utils.rotateDrawable(getResources(), R.drawable.ic_arrow_upward, 180));
        toolbar.setNavigationOnClickListener(view -> dismiss());

        viewPager = root.findViewById(R.id.free_objects_view_pager);
        viewPager.setAdapter(pagerAdapter);

        NavigationView navigationView = root.findViewById(R.id.free_files_navigation_view);
        navigationView.setNavigationItemSelectedListener(this::onMenuItemSelected);

        TabLayout pagesTabs = root.findViewById(R.id.free_objects_tab_layout);
        // The mediator calls this once per tab during attach, and each call also moves the pager
        // to that position. That is why the starting page is set explicitly afterwards.
        TabLayoutMediator.TabConfigurationStrategy tabConfiguration = (tab, position) -> {
            viewPager.setCurrentItem(position);
            tab.setText(pagerAdapter.getTitleRes(position));
        };
        new TabLayoutMediator(pagesTabs, viewPager, tabConfiguration).attach();
        // Falls back to the files page when no "position" was given.
        viewPager.setCurrentItem(mArguments.getInt("position", 0));

        // The listener is copied at this point, so it must be assigned before the view is created.
        // A later change to the field does not reach the adapters.
        getFilesPage().adapter.listener = listener;
        getAppsPage().adapter.listener = listener;

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sets the sheet's peek height once the view has been laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first means the peek height is set on the first layout pass
                // only.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // mDialog is the dialog built by BottomSheetDialogFragment. design_bottom_sheet is
                // the Material container whose behavior holds the peek height.
                BottomSheetDialog sheet = (BottomSheetDialog) mDialog;
                FrameLayout bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels + Utils.getActionBarHeight(getActivity().getTheme(), getResources());
                // Uses the same 70% figure as the root height in onCreateView, so the peek height
                // equals the height given to the root view.
                int screenHeight = (int) (displayHeight * 0.7f);
                behavior.setPeekHeight(screenHeight);
            }
        });
    }

    public AppsFragment getAppsPage() {
        // The cast throws ClassCastException if the page order set in the constructor changes.
        return AppsFragment.class.cast(pagerAdapter.fragments.get(1));
    }

    public FilesFragment getFilesPage() {
        return FilesFragment.class.cast(pagerAdapter.fragments.get(0));
    }

    /**
     * Returns false for every item, including the handled edit item.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.free_files_edit:
                // The sheet is dismissed before the listener is told. type stays null if the
                // current page is neither known class.
                dismiss();
                if (listener != null) {
                    int position = viewPager.getCurrentItem();
                    Message2.SourceType type = null;
                    Fragment fragment = pagerAdapter.fragments.get(position);
                    if (fragment instanceof FilesFragment) {
                        type = Message2.SourceType.FILE;
                    } else if (fragment instanceof AppsFragment) {
                        type = Message2.SourceType.APP;
                    }
                    ((SelectionCallbacks) listener).onEdit(type);
                }
                break;
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) {
            // Dismissal from outside, which leaves mViewDestroyed unset, still goes through
            // dismissInternal so the sheet is torn down.
            dismissInternal(true, true);
        }
        // Reports onEdit(null) on dismissal, which differs from the FILE or APP type sent by the
        // edit menu item.
        if (listener != null) {
            ((SelectionCallbacks) listener).onEdit(null);
        }
    }

    /**
     * A marker with no methods. Any object assigned to a listener must also implement
     * SelectionCallbacks, since every use casts it to that type.
     */
    public interface SelectionListener {}
}
