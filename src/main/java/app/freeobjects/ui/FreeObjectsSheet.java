/*
 * A bottom sheet with two tabbed ViewPager2 pages: files at index 0 and apps at index 1.
 * onCreateView builds the pager, copies the listener into both adapters, and at once broadcasts a
 * 309 request for files to the action named by the "filter" argument. Apps are requested only the
 * first time page 1 is selected, tracked by isLoaded1 in the arguments. On dismiss, the sheet
 * clears the activity's downloadSheet reference, broadcasts 309 again and resets isLoaded1. After
 * the first layout, onViewCreated sets the sheet's peek height.
 */
package app.freeobjects.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.fragment.MainPagerAdapter;

import app.share.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import d.a.a.k.transport.Message2;

import java.util.Arrays;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientActivity;

public class FreeObjectsSheet extends BottomSheetDialogFragment {
    public ViewPager2 pager;
    public MainPagerAdapter pagerAdapter;
    /**
     * Must be set before onCreateView, which copies it into both adapters; assigning it later does
     * not reach them.
     */
    public OnObjectSelectedListener listener;
    public Toolbar toolbar;

    /**
     * Relies on the order in which onCreateView adds the fragments; if that order changes, these
     * casts throw ClassCastException.
     */
    public FreeFilesFragment getFilesFragment() {
        return FreeFilesFragment.class.cast(pagerAdapter.fragments.get(0));
    }

    public FreeAppsFragment getAppsFragment() {
        return FreeAppsFragment.class.cast(pagerAdapter.fragments.get(1));
    }

    /**
     * "filter" becomes the action of the request broadcasts, and "lookingConnectionId" is sent
     * with each of them.
     */
    public static FreeObjectsSheet newInstance(int lookingConnectionId, String name, String filter) {
        Bundle bundle = new Bundle();
        bundle.putInt("lookingConnectionId", lookingConnectionId);
        bundle.putString("name", name);
        bundle.putString("filter", filter);
        FreeObjectsSheet sheet = new FreeObjectsSheet();
        sheet.setArguments(bundle);
        return sheet;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_free_objects_download_sheet, container, false);
        // An empty bundle keeps the later reads of mArguments from failing when no arguments were
        // given.
        if (mArguments == null) setArguments(new Bundle());

        // The view is sized to the screen width, and to the screen height plus the action bar
        // height.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        view.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels,
                metrics.heightPixels + Utils.getActionBarHeight(getActivity().getTheme(),
                        getResources())));

        toolbar = view.findViewById(R.id.free_objects_toolbar);
        toolbar.setNavigationIcon(Utils.rotateDrawable(getResources(), R.drawable.ic_arrow_upward, 180));
        toolbar.setNavigationOnClickListener(clicked -> dismiss());
        pager = view.findViewById(R.id.free_objects_view_pager);
        pagerAdapter = new MainPagerAdapter(getActivity());

        pager.setAdapter(pagerAdapter);
        pagerAdapter.fragments.addAll(Arrays.asList(new FreeFilesFragment(),
                new FreeAppsFragment()));
        TabLayout tabLayout = view.findViewById(R.id.free_objects_tab_layout);
        // Each tab takes its title from pagerAdapter.getTitleRes for its position.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            pager.setCurrentItem(position);
            tab.setText(pagerAdapter.getTitleRes(position));
        }).attach();
        pager.setCurrentItem(0);

        // Requests the app list the first time the apps page is shown
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The apps list is requested with action 309 only on the first visit to page 1;
                // the isLoaded1 flag in the arguments prevents repeats. The answer holds the whole
                // list, so apps that arrived live before it are dropped.
                if (mArguments != null && getActivity() != null && position == 1) {
                    if (!mArguments.getBoolean("isLoaded1", false)) {
                        getAppsFragment().adapter.items.clear();
                        Intent intent = new Intent(mArguments.getString("filter"));
                        // Limiting the broadcast to this app's package means only its own
                        // receivers get the request.
                        intent.setPackage(getActivity().getPackageName());
                        intent.putExtra("action_extra", 309);
                        intent.putExtra("lookingConnectionId", mArguments.getInt("lookingConnectionId"));
                        intent.putExtra("object_type", Message2.SourceType.APP);
                        getActivity().sendBroadcast(intent);
                        mArguments.putBoolean("isLoaded1", true);
                    }
                }
            }
        });

        getFilesFragment().adapter.listener = listener;
        getAppsFragment().adapter.listener = listener;

        // The file list is requested at once, because page 0, the files page, is shown first.
        Intent intent = new Intent(mArguments.getString("filter"));
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("action_extra", 309);
        intent.putExtra("lookingConnectionId", mArguments.getInt("lookingConnectionId"));
        intent.putExtra("object_type", Message2.SourceType.FILE);
        getActivity().sendBroadcast(intent);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) dismissInternal(true, true);

        if (listener != null) {
            ClientActivity.FreeObjectsListener objectsListener = (ClientActivity.FreeObjectsListener) listener;
            // Clears the activity's reference to this sheet.
            objectsListener.activity.downloadSheet = null;
            // This 309 broadcast carries neither lookingConnectionId nor object_type.
            Intent intent =
                    new Intent(objectsListener.activity.actionName);
            intent.setPackage(objectsListener.activity.getPackageName());
            intent.putExtra("action_extra", 309);
            objectsListener.activity.sendBroadcast(intent);
            // Reset so that selecting page 1 again on this instance sends a new apps request.
            mArguments.putBoolean("isLoaded1", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the peek height is set only once.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout frameLayout =
                        ((BottomSheetDialog) mDialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(frameLayout);
                // The peek height matches the height given to the view in onCreateView.
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels +
                        Utils.getActionBarHeight(getActivity().getTheme(), getResources()));
            }
        });
    }

    /**
     * Declares no methods; every use in these files casts it to
     * ClientActivity.FreeObjectsListener.
     */
    public interface OnObjectSelectedListener {
    }
}
