/*
 * Hosts the file list and owns its FreeFilesAdapter, which is created in the constructor so paths
 * and thumbnails can be pushed in before the view exists. setThumbnail replaces the drawable of
 * one row matched by path, and setPermissionGranted turns file selection on or off. The view adds
 * a divider between rows and a "nothing found" label.
 */
package app.freeobjects.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.obmedex.wifinet.R;

public class FreeFilesFragment extends Fragment {
    public RecyclerView recyclerView;
    public FreeFilesAdapter adapter;
    public TextView notFoundView;

    public FreeFilesFragment() {
        adapter = new FreeFilesAdapter();
    }

    /**
     * Only the first row whose path matches exactly is changed, and an unknown path does nothing.
     * getResources needs the fragment to be attached to a context.
     */
    public void setThumbnail(Bitmap bitmap, String path) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        for (int i = 0; i < adapter.filePaths.size(); i++)
            if (path.equals(adapter.filePaths.get(i))) {
                adapter.thumbnails.set(i, drawable);
                // Marking the row "other" stops the adapter from sending 312 for it again on later
                // binds.
                adapter.fileTypes.set(i, "other");
                // Only the changed row is rebound, not the whole list.
                adapter.notifyItemChanged(i);
                break;
            }
    }

    public void setPermissionGranted(boolean granted) {
        // Refresh the whole list once access has just been granted
        if (!adapter.selectionEnabled && granted)
            adapter.notifyDataSetChanged();
        // This must come after the check above, which reads the old value to spot a change from
        // false to true.
        adapter.selectionEnabled = granted;
        if (!granted)
            Toast.makeText(getContext(), R.string.client_storage_permission_not_granted,
                    Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_objects_fragment, container,
                false);
        recyclerView = view.findViewById(R.id.free_objects_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        if (getContext() != null) {
            // A vertical divider between stacked rows; skipped without a context since the
            // drawable needs resources.
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                    RecyclerView.VERTICAL);
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.ic_room_files_divider));
            recyclerView.addItemDecoration(itemDecoration);
        }
        notFoundView = view.findViewById(R.id.free_objects_not_found);
        notFoundView.setText(getResources().getString(R.string.user_add_nothing));
        notFoundView.setTextColor(Color.WHITE);
        return view;
    }
}
