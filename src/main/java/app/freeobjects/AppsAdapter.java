/*
 * Shows a list of AppItem entries in a RecyclerView whose rows each hold three fixed cells, so
 * adapter positions count rows rather than apps. onBindViewHolder maps a row to item indices row*3
 * to row*3+2. It fills each cell that has an item through AppViewHolder.bindApp and hides the rest
 * with clearCell. Clicks on a cell or its remove button are mapped back to the same index and
 * reported to the listener, which is cast to SelectionCallbacks. A removal also deletes the item
 * from the shared items list and rebinds every row.
 */
package app.freeobjects;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.share.Utils;

import app.core.base.main.SelectionCallbacks;

import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.Message2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;

public class AppsAdapter extends RecyclerView.Adapter {
    /**
     * Flat list of apps: cell k of row r shows items.get(r * 3 + k). bindApp fills in each entry's
     * icon field the first time it is shown.
     */
    public List<AppItem> items = new ArrayList<>();
    /**
     * Set from outside by the sheet. The object must also implement SelectionCallbacks, because
     * every click path casts it to that type. While it is null, clicks do nothing.
     */
    public FreeObjectsSheet.SelectionListener listener;
    /**
     * Kept as a float so the divisions below are not truncated integer divisions.
     */
    public final float spanCount = 3;
    public int itemWidth;

    public AppsAdapter() {
        // Each cell takes a third of the full display width, e.g. 1080 px / 3 = 360 px. The width
        // is measured once, when the adapter is built.
        itemWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / spanCount);
    }

    @Override
    public int getItemCount() {
        // Rounds up so a partial last row still appears: 7 apps give ceil(2.33) = 3 rows, and 0
        // apps give 0.
        return (int) Math.ceil(items.size() / spanCount);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int row) {
        AppViewHolder holder = (AppViewHolder) viewHolder;
        // Each row shows up to three apps
        int position = (int) (row * spanCount);

        // The first cell needs no range check, because getItemCount rounds up and so every row has
        // an item at row * 3.
        AppViewHolder.bindApp(holder, position, holder.firstCell);
        if (position + 1 < items.size()) {
            AppViewHolder.bindApp(holder, position + 1, holder.secondCell);
        } else {
            // Trailing cells of the last row are made invisible rather than gone, so the row keeps
            // three equal slots.
            AppViewHolder.clearCell(holder, holder.secondCell);
        }
        if (position + 2 < items.size()) {
            AppViewHolder.bindApp(holder, position + 2, holder.thirdCell);
        } else {
            AppViewHolder.clearCell(holder, holder.thirdCell);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_apps_adapter_line, parent, false);
        return new AppViewHolder(view);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View firstCell, secondCell, thirdCell;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);

            firstCell = itemView.findViewById(R.id.select_free_apps_root_1);
            secondCell = itemView.findViewById(R.id.select_free_apps_root_2);
            thirdCell = itemView.findViewById(R.id.select_free_apps_root_3);

            // Applies the per-cell width computed in the adapter's constructor.
            firstCell.getLayoutParams().width = itemWidth;
            secondCell.getLayoutParams().width = itemWidth;
            thirdCell.getLayoutParams().width = itemWidth;

            firstCell.setOnClickListener(this);
            secondCell.setOnClickListener(this);
            thirdCell.setOnClickListener(this);

            // Remove buttons share this click listener. onClick tells which cell a button belongs
            // to from the id of its direct parent.
            firstCell.findViewById(R.id.free_apps_apps_remove).setOnClickListener(this);
            firstCell.findViewById(R.id.free_apps_apps_remove).setVisibility(View.VISIBLE);
            secondCell.findViewById(R.id.free_apps_apps_remove).setVisibility(View.VISIBLE);
            secondCell.findViewById(R.id.free_apps_apps_remove).setOnClickListener(this);
            thirdCell.findViewById(R.id.free_apps_apps_remove).setVisibility(View.VISIBLE);
            thirdCell.findViewById(R.id.free_apps_apps_remove).setOnClickListener(this);
        }

        /**
         * Fills one cell from items.get(position). The method is static, so it reaches the
         * adapter's fields through getOuter().
         */
        public static void bindApp(AppViewHolder holder, int position, View root) {
            AppItem item = holder.getOuter().items.get(position);
            PackageManager manager = root.getContext().getPackageManager();

            root.setVisibility(View.VISIBLE);

            View icon = root.findViewById(R.id.select_free_apps_icon);
            TextView label = root.findViewById(R.id.select_free_apps_label);

            // The icon is square: the cell width less twice big_margin, e.g. 360 - 2*16 = 328 px.
            int margin = root.getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
            icon.getLayoutParams().width = holder.getOuter().itemWidth - margin;
            icon.getLayoutParams().height = holder.getOuter().itemWidth - margin;

            // The icon for item.version is fetched from the PackageManager only once and cached on
            // the item, so later binds reuse the same BitmapDrawable.
            if (item.icon == null) {
                try {
                    item.icon = new BitmapDrawable(holder.itemView.getResources(), Utils.drawableToBitmap(manager.getApplicationIcon(item.version)));
                    icon.setBackground(item.icon);
                } catch (PackageManager.NameNotFoundException e) {
                    // When no installed package matches, the generic Android icon is shown and
                    // item.icon stays null, so the lookup is tried again on the next bind.
                    e.printStackTrace();
                    icon.setBackgroundResource(R.drawable.ic_android_app);
                }
            } else {
                icon.setBackground(item.icon);
            }

            // The size line shows the length of the file at item.packageName. File.length() gives
            // 0 when that file does not exist.
            File file = new File(item.packageName);
            label.setText(item.name + "\n" + Utils.formatSize( file.length(), holder.itemView.getResources()));
        }

        /**
         * Resets a cell that has no item. It applies the same icon sizing as bindApp so a reused
         * row keeps the same geometry.
         */
        public static void clearCell(AppViewHolder holder, View root) {
            root.setVisibility(View.INVISIBLE);

            View icon = root.findViewById(R.id.select_free_apps_icon);

            int margin = root.getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
            icon.getLayoutParams().width = holder.getOuter().itemWidth - margin;
            icon.getLayoutParams().height = holder.getOuter().itemWidth - margin;

            TextView label = root.findViewById(R.id.select_free_apps_label);
            label.setText("");
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                Message2.SourceType type = Message2.SourceType.APP;
                // The item index is the adapter position * 3 plus the cell's index, which mirrors
                // the mapping in onBindViewHolder.
                switch (view.getId()) {
                    case R.id.select_free_apps_root_1:
                        ((SelectionCallbacks) listener).onOpen(type, items.get(getAdapterPosition() * 3).version);
                        break;
                    case R.id.select_free_apps_root_2:
                        ((SelectionCallbacks) listener).onOpen(type, items.get(getAdapterPosition() * 3 + 1).version);
                        break;
                    case R.id.select_free_apps_root_3:
                        ((SelectionCallbacks) listener).onOpen(type, items.get(getAdapterPosition() * 3 + 2).version);
                        break;
                    // The remove button's parent must be the cell root itself. Otherwise no inner
                    // case matches and nothing is removed, although all rows are still rebound.
                    case R.id.free_apps_apps_remove:
                        if (view.getParent() instanceof View) {
                            switch (((View) view.getParent()).getId()) {
                                case R.id.select_free_apps_root_1:
                                    ((SelectionCallbacks) listener).onRemove(type, items.get(getAdapterPosition() * 3).version);
                                    // The item is removed only after onRemove, so the callback
                                    // still sees it in the list.
                                    items.remove(getAdapterPosition() * 3);
                                    break;
                                case R.id.select_free_apps_root_2:
                                    ((SelectionCallbacks) listener).onRemove(type, items.get(getAdapterPosition() * 3 + 1).version);
                                    items.remove(getAdapterPosition() * 3 + 1);
                                    break;
                                case R.id.select_free_apps_root_3:
                                    ((SelectionCallbacks) listener).onRemove(type, items.get(getAdapterPosition() * 3 + 2).version);
                                    items.remove(getAdapterPosition() * 3 + 2);
                                    break;
                            }
                            // Removing one item shifts every later item back by one cell and
                            // may drop the last row, so all rows are rebound.
                            AppsAdapter.this.notifyDataSetChanged();
                        }
                }
            }
        }

        /**
         * Gives the static helpers access to the enclosing adapter instance.
         */
        private AppsAdapter getOuter() {
            return AppsAdapter.this;
        }
    }
}
