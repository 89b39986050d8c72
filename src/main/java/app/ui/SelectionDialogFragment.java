package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obmedex.wifinet.R;

/**
 * Dialog with a title and a list of choices; a tap on a choice hands its text to
 * adapter.onItemClickListener. The adapter exists from construction, so the listener can be set
 * before the dialog is shown.
 */
public class SelectionDialogFragment extends DialogFragment {
    public TextView titleView;
    public RecyclerView recyclerView;
    public SelectionAdapter adapter = new SelectionAdapter();

    /**
     * Title and items travel in the arguments so they survive the system re-creating the fragment.
     */
    public static SelectionDialogFragment newInstance(String title, String[] items) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putStringArray("items", items);
        SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selection_dialog, container, false);
        titleView = view.findViewById(R.id.selection_dialog_title);
        recyclerView = view.findViewById(R.id.selection_dialog_recycler_view);
        // Requires creation through newInstance; without arguments getArguments() is null and this
        // throws.
        titleView.setText(getArguments().getString("title"));
        // onCreateView runs again whenever the view is re-created, and the adapter outlives the
        // view; without the clear the items would be listed twice.
        adapter.items.clear();
        // A null items array makes Arrays.asList throw; an empty one gives an empty list.
        adapter.items.addAll(Arrays.asList(getArguments().getStringArray("items")));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    public static class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ItemViewHolder> {

        public interface OnItemClickListener {
            void onItemClick(String item);
        }

        public List<String> items = new ArrayList<>();
        public OnItemClickListener onItemClickListener;

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.selection_dialog_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.textView.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Inner, not static, so each holder reads this adapter's items and listener at click time.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView textView;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.selection_dialog_item_text);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(items.get(getAdapterPosition()));
            }
        }
    }
}
