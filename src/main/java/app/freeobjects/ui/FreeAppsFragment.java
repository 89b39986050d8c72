/*
 * Hosts the app grid: a vertical RecyclerView driven by FreeAppsAdapter, plus a "nothing found"
 * label. The adapter is created with the fragment, so items, the listener and the permission flag
 * can be set before the view exists.
 */
package app.freeobjects.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.obmedex.wifinet.R;

public class FreeAppsFragment extends Fragment {
    public RecyclerView recyclerView;
    public FreeAppsAdapter adapter = new FreeAppsAdapter();
    public TextView notFoundView;

    /**
     * The adapter is not notified, because the flag is only read when a cell is tapped; a denial
     * also shows a long toast.
     */
    public void setPermissionGranted(boolean granted) {
        adapter.permissionGranted = granted;
        if (!granted)
            Toast.makeText(getContext(), R.string.client_storage_permission_not_granted,
                    Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_objects_fragment, container, false);
        recyclerView = view.findViewById(R.id.free_objects_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DisplayMetrics metrics = new DisplayMetrics();
        // The adapter is attached only when the fragment has an activity; without one the list
        // stays empty.
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            recyclerView.setAdapter(adapter);
        }

        notFoundView = view.findViewById(R.id.free_objects_not_found);
        notFoundView.setText(getResources().getString(R.string.user_add_nothing));
        notFoundView.setTextColor(Color.WHITE);
        return view;
    }
}
