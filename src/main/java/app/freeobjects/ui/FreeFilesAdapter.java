/*
 * Lists files as rows built from three parallel lists: filePaths, thumbnails and fileTypes, all
 * read at the same position. getItemCount uses only filePaths, so the other two must be at least
 * as long. Binding shows the path and thumbnail, and for "image" rows that have a thumbnail, with
 * selection enabled, it sends message 312 with the path. Recycling an "image" row sends 313, and a
 * tap sends 316 or shows the permission toast.
 */
package app.freeobjects.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;

import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientActivity;

public class FreeFilesAdapter extends RecyclerView.Adapter {
    public FreeObjectsSheet.OnObjectSelectedListener listener;
    /**
     * Parallel to thumbnails and fileTypes: index i in each of the three lists describes the same
     * file.
     */
    public List<String> filePaths = new ArrayList<>();
    public List<BitmapDrawable> thumbnails = new ArrayList<>();
    public List<String> fileTypes = new ArrayList<>();
    /**
     * Gates both the 312 requests sent on bind and the 316 sent on a tap.
     */
    public boolean selectionEnabled = false;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.room_free_files_download_line, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((FileViewHolder) holder).pathView.setText(filePaths.get(position));
        // Rows without a thumbnail show no icon rather than the one the recycled view had.
        if (thumbnails.get(position) != null) {
            ((FileViewHolder) holder).iconView.setBackground(thumbnails.get(position));
            // FreeFilesFragment.setThumbnail sets the type to "other" when a thumbnail arrives, so
            // once a row's thumbnail is replaced, rebinding it sends no further 312.
            if (selectionEnabled && listener != null &&
                    fileTypes.get(position).equals("image"))
                ((ClientActivity.FreeObjectsListener) listener).sendMessage(new Message2(312,
                        new Param("object_type", Message2.SourceType.FILE),
                        new Param("object", filePaths.get(position))));
        } else ((FileViewHolder) holder).iconView.setBackground(null);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The position can be -1 (RecyclerView.NO_POSITION) for a holder being recycled, and the
        // check skips such rows.
        int index = holder.getAdapterPosition();
        // Unlike 312, message 313 is sent whether or not selection is enabled, as long as the row
        // is an image.
        if (index > -1 && listener != null && fileTypes.get(index).equals("image")) {
            ((ClientActivity.FreeObjectsListener) listener).sendMessage(new Message2(313,
                    new Param("object", filePaths.get(index))));
        }
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView pathView;
        public View iconView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            pathView = itemView.findViewById(R.id.room_free_files_download_path);
            iconView = itemView.findViewById(R.id.free_files_item_icon);

            itemView.setOnClickListener(this);
            pathView.setOnClickListener(this);
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Row, path and icon share this handler; clicking with selection disabled shows the
            // permission toast instead of sending 316. A row without a position takes no click.
            if (listener != null && getAdapterPosition() > -1)
                if (selectionEnabled) {
                    ((ClientActivity.FreeObjectsListener) listener).sendMessage(new Message2(316,
                            new Param("object_type", Message2.SourceType.FILE),
                            new Param("object", filePaths.get(getAdapterPosition()))));
                } else {
                    Toast.makeText(itemView.getContext(),
                            R.string.client_storage_permission_not_granted,
                            Toast.LENGTH_LONG).show();
                }
        }
    }
}
