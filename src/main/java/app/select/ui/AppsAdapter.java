/*
 * Shows apps in a grid of rows with three cells each, where row r holds the apps at indexes 3r,
 * 3r+1 and 3r+2. apps holds the ResolveInfo entries and appInfos a parallel list of loaded
 * details. A null entry in appInfos means that app's icon and label are not loaded yet, and
 * binding its cell starts an AppIconLoader that fills the entry in. The version field of an
 * AppItem marks selection: it holds the package name while the app is selected and null otherwise,
 * and selectApp and deselectApp change it and redraw the row.
 */
package app.select.ui;

import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.share.Utils;

import app.share.AppIconLoader;
import d.a.a.k.transport.AppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;

/**
 * Адаптер для списка с приложениями
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
    /**
     * Filled by the caller; appInfos must have at least as many entries as this list, since
     * binding reads appInfos at each app index.
     */
    public List<ResolveInfo> apps = new ArrayList<>();
    public List<AppItem> appInfos = new ArrayList<>();
    public AppClickListener clickListener;

    // Ширина одной из трёх колонок строки
    public final int columnWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 3f);

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.free_apps_adapter_line, parent, false));
    }

    @Override
    public int getItemCount() {
        // One row per started group of three apps, e.g. 7 apps give ceil(7/3) = 3 rows and an
        // empty list gives 0.
        return (int) Math.ceil(apps.size() / 3f);
    }

    /**
     * Holds the three cell views of one row and forwards their clicks; the index of a cell's app
     * is the row's adapter position times three plus the cell's column.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View root1;
        public View root2;
        public View root3;

        public AppViewHolder(View itemView) {
            super(itemView);
            root1 = itemView.findViewById(R.id.select_free_apps_root_1);
            root2 = itemView.findViewById(R.id.select_free_apps_root_2);
            root3 = itemView.findViewById(R.id.select_free_apps_root_3);

            // Each cell gets a fixed width, so three of them fill the row whatever width the
            // layout file sets.
            root1.getLayoutParams().width = columnWidth;
            root2.getLayoutParams().width = columnWidth;
            root3.getLayoutParams().width = columnWidth;

            root1.setOnClickListener(this);
            root2.setOnClickListener(this);
            root3.setOnClickListener(this);
        }

        /**
         * Обновляет вьюшку приложения
         *
         * @param holder    ViewHolder
         * @param position  позиция приложения в списке
         * @param root      вьюшка приложения
         */
        public static void bindApp(AppViewHolder holder, int position, View root) {
            // position is an index into apps and appInfos, not a row; the caller passes three
            // times the row plus the column.
            var app = holder.getOuter().appInfos.get(position);
            root.setVisibility(View.VISIBLE);
            View iconView = root.findViewById(R.id.select_free_apps_icon);
            TextView labelView = root.findViewById(R.id.select_free_apps_label);
            // The icon is square, the cell width less a big margin on each side, e.g. a 360 px
            // cell with a 16 px margin gives a 328 px icon.
            var margin = root.getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
            iconView.getLayoutParams().width = holder.getOuter().columnWidth - margin;
            iconView.getLayoutParams().height = holder.getOuter().columnWidth - margin;

            System.out.println("update");

            // Three cases: a null entry starts a load, an entry with a name is shown directly, and
            // an entry without a name leaves the icon and label as they were.
            if (app == null) {
                // A recycled cell shows no earlier app while this one loads.
                iconView.setBackgroundResource(R.drawable.ic_android_app);
                labelView.setText("");
                var iconLoader = new AppIconLoader();
                iconLoader.listener = (item) -> {
                    // The list slot is captured by position when the loader starts, so the result
                    // is stored under that index even if the holder has been rebound since; the
                    // cell shows it only while the holder still holds that app's row.
                    holder.getOuter().appInfos.set(position, item);
                    if (holder.getAdapterPosition() != position / 3) return;
                    iconView.setBackground(item.icon);
                    labelView.setText(item.name + "\n" + Utils.formatSize(new File(item.packageName).length(), holder.itemView.getResources()));
                };
                // The loader gets the ResolveInfo at the same index and the package manager to
                // read the icon and label from.
                iconLoader.execute(holder.getOuter().apps.get(position), root.getContext().getPackageManager());
            } else if (app.name != null) {
                iconView.setBackground(app.icon);
                // The second label line is the size of the file whose path is stored in
                // packageName, formatted by Utils.formatSize.
                labelView.setText(app.name + "\n" + Utils.formatSize(new File(app.packageName).length(), holder.itemView.getResources()));
            }
            // Selected apps, whose version holds a package name, get white text on the app
            // background; every other cell, including one still loading, gets black text on the
            // plain item background.
            if (app != null && app.version != null) {
                labelView.setTextColor(Color.WHITE);
                root.setBackgroundResource(R.drawable.ic_app_background);
            } else {
                labelView.setTextColor(Color.BLACK);
                root.setBackgroundResource(R.drawable.ic_select_item_background);
            }
        }

        /**
         * Used for the cells past the end of apps in the last row; INVISIBLE keeps the cell's
         * space so the remaining cells stay in their columns, and the icon is sized as in bindApp
         * so an empty cell measures like a filled one.
         */
        public static void bindEmptySlot(AppViewHolder holder, View root) {
            root.setVisibility(View.INVISIBLE);
            View iconView = root.findViewById(R.id.select_free_apps_icon);
            var margin = root.getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
            iconView.getLayoutParams().width = holder.getOuter().columnWidth - margin;
            iconView.getLayoutParams().height = holder.getOuter().columnWidth - margin;
            ((TextView) root.findViewById(R.id.select_free_apps_label)).setText("");
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set.
            if (clickListener != null) {
                switch (v.getId()) {
                    case R.id.select_free_apps_root_1 -> {
                        // For example, a click on the first cell of row 2 reports index 6, and the
                        // third cell of that row reports index 8, each with the ResolveInfo at
                        // that index.
                        clickListener.onAppClick(apps.get(getAdapterPosition() * 3), getAdapterPosition() * 3);
                    }
                    case R.id.select_free_apps_root_2 -> {
                        clickListener.onAppClick(apps.get(getAdapterPosition() * 3 + 1), getAdapterPosition() * 3 + 1);
                    }
                    case R.id.select_free_apps_root_3 -> {
                        clickListener.onAppClick(apps.get(getAdapterPosition() * 3 + 2), getAdapterPosition() * 3 + 2);
                    }
                }
            }
        }

        /**
         * Lets the static bind helpers reach the adapter that owns this holder, for its lists and
         * columnWidth.
         */
        private AppsAdapter getOuter() {
            return AppsAdapter.this;
        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // The first cell is always bound because a row only exists when an app starts it; the
        // other two are checked against the list size, e.g. with 7 apps row 2 has indexFirst 6 and
        // shows one app and two empty cells.
        var indexFirst = position * 3;
        AppViewHolder.bindApp(holder, indexFirst, holder.root1);
        if (indexFirst + 1 < apps.size()) {
            AppViewHolder.bindApp(holder, indexFirst + 1, holder.root2);
        } else {
            AppViewHolder.bindEmptySlot(holder, holder.root2);
        }
        if (indexFirst + 2 < apps.size()) {
            AppViewHolder.bindApp(holder, indexFirst + 2, holder.root3);
        } else {
            AppViewHolder.bindEmptySlot(holder, holder.root3);
        }
    }

    /**
     * Marks the app at appIndex as selected by storing the package name in its version field, then
     * redraws its row, e.g. index 5 lies in row (int)(5/3f) = 1.
     */
    public void selectApp(int appIndex, String pkgName) {
        appInfos.get(appIndex).version = pkgName;
        notifyItemChanged((int) (appIndex / 3f));
    }

    /**
     * Возвращает номер строки списка, в которой находится выбранное приложение, или -1
     */
    public int indexOfPackage(String pkgName) {
        // Scans by app index and turns the first match into its row, e.g. a match at index 4
        // returns row 1; entries that are not loaded yet count as unselected.
        for (int i = 0; i < apps.size(); i++) {
            var appItem = appInfos.get(i);
            if (appItem != null && appItem.version != null && appItem.version.equals(pkgName)) {
                return (int) (i / 3f);
            }
        }
        return -1;
    }

    /**
     * Clears the selection mark of the app at appIndex and redraws the row that holds it.
     */
    public void deselectApp(int appIndex) {
        appInfos.get(appIndex).version = null;
        notifyItemChanged((int) (appIndex / 3f));
    }

    /**
     * Интерфейс - слушатель нажатий пользователя на приложения
     */
    public interface AppClickListener {
        /**
         * index is the position in apps and appInfos, not the row.
         */
        void onAppClick(ResolveInfo app, int index);
    }
}
