/*
 * Shows a flat list of AppItem entries as rows of three equal cells, each a third of the screen
 * width. getItemCount rounds up so a last partial row exists, and onBindViewHolder maps a row to
 * items starting at position * 3, hiding cells that have no item. A cell whose item has no icon
 * yet asks the listener for it with message 312 carrying item.version. A tap, when a listener is
 * set and permissionGranted is true, sends message 316 with the tapped app's name and packageName.
 * The listener is always cast to ClientActivity.FreeObjectsListener before use.
 */
package app.freeobjects.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;

import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientActivity;

public class FreeAppsAdapter extends RecyclerView.Adapter {
    /**
     * Assigned from outside; FreeObjectsSheet copies its own listener here while building its
     * view, and a null listener turns off both icon requests and clicks.
     */
    public FreeObjectsSheet.OnObjectSelectedListener listener;
    /**
     * Read only when a cell is tapped; icon requests in bindCell are sent whether or not this is
     * set.
     */
    public boolean permissionGranted = false;
    public List<AppItem> items = new ArrayList<AppItem>();
    /**
     * Worked out once when the adapter is built, from the system display width: 1080 px gives 360,
     * and 1081 px gives 360.33, cut down to 360.
     */
    public int itemWidth =
            (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 3f);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.free_apps_adapter_line, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each row shows three apps
        int index = position * 3;
        ((AppViewHolder) holder).bindCell(((AppViewHolder) holder),
                items.get(index), ((AppViewHolder) holder).firstCell);
        // The first cell needs no check, because getItemCount only counts rows that start with an
        // item. With 7 items, row 2 starts at index 6, so cell one shows item 6 and cells two and
        // three are cleared.
        if (index + 1 < items.size())
            ((AppViewHolder) holder).bindCell(((AppViewHolder) holder),
                    items.get(index + 1), ((AppViewHolder) holder).secondCell);
        else ((AppViewHolder) holder).clearCell(((AppViewHolder) holder),
                ((AppViewHolder) holder).secondCell);
        if (index + 2 < items.size())
            ((AppViewHolder) holder).bindCell(((AppViewHolder) holder),
                    items.get(index + 2), ((AppViewHolder) holder).thirdCell);
        else ((AppViewHolder) holder).clearCell(((AppViewHolder) holder),
                ((AppViewHolder) holder).thirdCell);
    }

    @Override
    public int getItemCount() {
        // Rounds up so a partial row still shows: 0 items give 0 rows, 3 give 1, and 4 give 2.
        return (int) Math.ceil(items.size() / 3f);
    }

    /**
     * Inner, not static, so it reads the adapter's itemWidth, listener, items and
     * permissionGranted directly.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View firstCell, secondCell, thirdCell;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            firstCell = itemView.findViewById(R.id.select_free_apps_root_1);
            secondCell = itemView.findViewById(R.id.select_free_apps_root_2);
            thirdCell = itemView.findViewById(R.id.select_free_apps_root_3);
            // Widths are set before the first layout, so the three cells always split the screen
            // width evenly.
            firstCell.getLayoutParams().width = itemWidth;
            secondCell.getLayoutParams().width = itemWidth;
            thirdCell.getLayoutParams().width = itemWidth;
            // All three cells share one onClick, which tells them apart by view id.
            firstCell.setOnClickListener(this);
            secondCell.setOnClickListener(this);
            thirdCell.setOnClickListener(this);
        }

        public void bindCell(AppViewHolder holder, AppItem item, View itemView) {
            itemView.setVisibility(View.VISIBLE);
            View iconView = itemView.findViewById(R.id.select_free_apps_icon);
            // The icon is a square whose side is itemWidth less twice big_margin; with itemWidth
            // 360 and a 16 px margin, the side is 328 px.
            iconView.getLayoutParams().width =
                    itemWidth - itemView.getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
            iconView.getLayoutParams().height =
                    itemWidth - itemView.getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
            if (item.icon != null) iconView.setBackground(item.icon);
            else {
                // A recycled cell shows the plain app icon until this app's icon comes.
                iconView.setBackgroundResource(R.drawable.ic_android_app);
                // The request goes out on every bind while item.icon is still null, so scrolling
                // back to the same app sends 312 again.
                if (listener != null) {
                    Message2 message = new Message2(312,
                            new Param("object_type", Message2.SourceType.APP),
                            new Param("object", item.version));
                    ((ClientActivity.FreeObjectsListener) listener).sendMessage(message);
                }
            }

            TextView nameView = itemView.findViewById(R.id.select_free_apps_label);
            nameView.setText(item.name);
            itemView.setBackgroundResource(R.drawable.ic_app_background);

            nameView.setTextColor(Color.WHITE);
        }

        public void clearCell(AppViewHolder holder, View itemView) {
            // INVISIBLE rather than GONE keeps the empty cell's width, so the cells before it stay
            // in their columns.
            itemView.setVisibility(View.INVISIBLE);
            View iconView = itemView.findViewById(R.id.select_free_apps_icon);
            // The icon gets the same size as in bindCell, so a hidden cell keeps its full size if
            // it is later rebound.
            iconView.getLayoutParams().width =
                    itemWidth - itemView.getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
            iconView.getLayoutParams().height =
                    itemWidth - itemView.getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
            TextView nameView = itemView.findViewById(R.id.select_free_apps_label);
            nameView.setText("");
        }

        @Override
        public void onClick(View view) {
            if (listener != null && permissionGranted) {
                Message2 message =
                        new Message2(316, new Param("object_type", Message2.SourceType.APP));
                // The item index is the adapter position * 3 plus the cell's column; the third
                // cell of row 2 maps to item 8.
                switch (view.getId()) {
                    case R.id.select_free_apps_root_1:
                        message.params.put("name", items.get(getAdapterPosition() * 3).name);
                        message.params.put("object", items.get(getAdapterPosition() * 3).packageName);
                        break;
                    case R.id.select_free_apps_root_2:
                        message.params.put("name", items.get(getAdapterPosition() * 3 + 1).name);
                        message.params.put("object", items.get(getAdapterPosition() * 3 + 1).packageName);
                        break;
                    case R.id.select_free_apps_root_3:
                        message.params.put("name", items.get(getAdapterPosition() * 3 + 2).name);
                        message.params.put("object", items.get(getAdapterPosition() * 3 + 2).packageName);
                        break;
                }
                ((ClientActivity.FreeObjectsListener) listener).sendMessage(message);
            }
        }
    }
}
