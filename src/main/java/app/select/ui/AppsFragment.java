/*
 * Shows the app grid of AppsAdapter inside the layout it shares with the file picker, and turns
 * each click into a selection toggle. The adapter's lists are filled from outside; the fragment
 * only sets up the list and handles clicks, then reports each toggle to listener with the state
 * from before the click.
 */
package app.select.ui;

import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.obmedex.wifinet.R;

/**
 * Фрагмент для выбора приложений, которые можно отправлять
 */
public class AppsFragment extends Fragment {
    public RecyclerView recyclerView;
    public AppsAdapter adapter = new AppsAdapter();
    public AppSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_free_files_fragment, container, false);
        view.setBackgroundColor(Color.parseColor("#F5F5F5"));

        // The shared layout's parent-folder row and path field belong to file browsing, so both
        // are hidden here.
        view.findViewById(R.id.directory_dialog_back).setVisibility(View.GONE);
        view.findViewById(R.id.directory_dialog_edit_text).setVisibility(View.GONE);

        // Настройка списка
        recyclerView = view.findViewById(R.id.directory_dialog_recycler_view);
        // With no item animator, notifyItemChanged redraws a row without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider needs a context, so it is only added while the fragment is attached.
        if(getContext() != null){
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
            dividerItemDecoration.setDrawable(new ColorDrawable(Color.LTGRAY));
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        recyclerView.setAdapter(adapter);
        // An app counts as selected when any loaded entry's version holds its package name; the
        // click then deselects or selects the clicked index accordingly.
        adapter.clickListener = (app, selectedIndex) -> {
            var pkgName = app.activityInfo.packageName;
            boolean selected = adapter.indexOfPackage(pkgName) > -1;
            if(selected){
                adapter.deselectApp(selectedIndex);
            } else {
                adapter.selectApp(selectedIndex, pkgName);
            }

            if(listener != null){
                // selected is the state before the click, as the interface's contract states.
                listener.onAppSelected(app, selected);
            }
        };

        return view;
    }

    /**
     * Интерфейс - слушатель выбора приложения
     */
    public interface AppSelectListener {

        /**
         * Вызывается, когда пользователь выбирает/отменяет выбор приложения
         * @param selectedApp выбранное приложение
         * @param isSelected было ли приложение выбрано до нажатия
         */
        void onAppSelected(ResolveInfo selectedApp, boolean isSelected);
    }
}
