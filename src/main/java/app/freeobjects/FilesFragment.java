/*
 * Page that lists files through a FilesAdapter in the shared free_objects_fragment layout, with a
 * grey row divider and a "not found" text while the list is empty. Unlike the apps page, it
 * attaches its adapter unconditionally. Its empty check also switches nested scrolling off for an
 * empty list and back on once it has rows.
 */
package app.freeobjects;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class FilesFragment extends Fragment {
    /**
     * Created together with the fragment, so the sheet can fill paths and set the listener before
     * the view is created.
     */
    public FilesAdapter adapter = new FilesAdapter();
    public TextView emptyView;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.free_objects_fragment, container, false);

        recyclerView = root.findViewById(R.id.free_objects_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        emptyView = root.findViewById(R.id.free_objects_not_found);
        emptyView.setText(R.string.free_files_not_found);

        if (getContext() != null) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
            itemDecoration.setDrawable(new ColorDrawable(Color.LTGRAY));
            recyclerView.addItemDecoration(itemDecoration);
        }

        // Rechecks the empty state each time a holder is recycled, in addition to the single check
        // at creation below.
        recyclerView.setRecyclerListener(holder -> updateEmptyView());
        updateEmptyView();

        recyclerView.setAdapter(adapter);
        
        return root;
    }

    /**
     * This runs before setAdapter in onCreateView. That order works because the item count is read
     * from the adapter field directly.
     */
    public final void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            // Nested scrolling is off while the list is empty and on again once it has items.
            recyclerView.setNestedScrollingEnabled(false);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setNestedScrollingEnabled(true);
            // Focusable is only ever set to true here. An empty list does not reset it.
            recyclerView.setFocusable(true);
        }
    }
}
