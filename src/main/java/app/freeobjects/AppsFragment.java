/*
 * Page that lists apps through an AppsAdapter inside the shared free_objects_fragment layout, with
 * a grey divider between rows. A "not found" text is shown while the adapter has no rows. That
 * text is rechecked when the view is created and whenever RecyclerView recycles a holder.
 */
package app.freeobjects;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.obmedex.wifinet.R;

public class AppsFragment extends Fragment {
    /**
     * Created together with the fragment, so the sheet can fill items and set the listener before
     * any view exists.
     */
    public AppsAdapter adapter = new AppsAdapter();
    public TextView emptyView;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.free_objects_fragment, container, false);

        recyclerView = root.findViewById(R.id.free_objects_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        emptyView = root.findViewById(R.id.free_objects_not_found);
        emptyView.setText(R.string.free_apps_not_found);

        if (getContext() != null) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
            itemDecoration.setDrawable(new ColorDrawable(Color.LTGRAY));
            recyclerView.addItemDecoration(itemDecoration);
        }

        // Recycling happens as rows go away, so this rechecks the empty text after apps are
        // removed.
        recyclerView.setRecyclerListener(holder -> updateEmptyView());
        updateEmptyView();
        
        DisplayMetrics metrics = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The adapter is attached only while the fragment has an activity; otherwise the list
            // stays without an adapter.
            recyclerView.setAdapter(adapter);
        }

        return root;
    }

    public final void updateEmptyView() {
        // getItemCount counts rows, and it is zero exactly when items is empty.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
