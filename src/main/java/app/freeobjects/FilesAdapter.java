/*
 * Lists file paths one per row, each with its path, its formatted size and an icon chosen from the
 * MIME type of its extension. Image files get a 256-pixel thumbnail from ThumbnailLoader when
 * storage permission is held, and a stock image icon otherwise. Other files get a generic icon.
 * Taps on a row's mask view or remove button are reported to the listener as FILE selections, and
 * a removal also drops the path from paths.
 */
package app.freeobjects;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import app.share.Utils;
import app.share.ThumbnailLoader;
import app.core.base.main.SelectionCallbacks;
import d.a.a.k.transport.Message2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;

public class FilesAdapter extends RecyclerView.Adapter {
    /**
     * Each path is both the displayed name and the file that is read for its size and thumbnail.
     */
    public List<String> paths = new ArrayList<>();
    public FreeObjectsSheet.SelectionListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        FileViewHolder holder = (FileViewHolder) viewHolder;
        holder.nameView.setText(paths.get(position));
        File file = new File(paths.get(position));

        String size = Utils.formatSize(file.length(), holder.itemView.getResources());
        // The second line of the text is the size. File.length() gives 0 for a missing file.
        holder.nameView.setText(holder.nameView.getText().toString() + "\n" + size);

        // Takes the text after the last dot. With no dot, lastIndexOf returns -1, so the whole
        // path is looked up as an extension; that usually yields no MIME type and the generic
        // icon.
        String extension = paths.get(position).substring(paths.get(position).lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null && mimeType.startsWith("image")) {
            // Without WRITE_EXTERNAL_STORAGE, no thumbnail is attempted and the stock image icon
            // is used instead.
            if (Utils.hasPermission(holder.itemView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ThumbnailLoader loader = new ThumbnailLoader(holder.itemView.getContext(), paths.get(position), 256);
                // The thumbnail is applied only while the holder still shows this path, so a
                // holder that has been recycled meanwhile keeps its new row's icon.
                loader.registerListener(0, (Loader.OnLoadCompleteListener<Bitmap>) (completedLoader, result) -> {
                    // getAdapterPosition() is negative once the holder has been detached from the
                    // adapter, and in that case the bitmap is dropped.
                    if (holder.getAdapterPosition() < 0 || !loader.path.equals(paths.get(holder.getAdapterPosition()))) return;
                    holder.icon.setBackground(new BitmapDrawable(holder.itemView.getResources(), result));
                });
                loader.startLoading();
            } else {
                holder.icon.setBackgroundResource(R.drawable.ic_image);
            }
        } else {
            // This branch covers unknown extensions and every non-image type.
            holder.icon.setBackgroundResource(R.drawable.ic_unknown_file);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.free_files_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View icon;
        public TextView nameView;
        
        public FileViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.free_files_item_icon);

            nameView = itemView.findViewById(R.id.free_files_item_name);

            // The mask view over the row receives the tap that opens the file. The remove button
            // is handled separately in onClick.
            itemView.findViewById(R.id.free_files_item_mask).setOnClickListener(this);
            itemView.findViewById(R.id.free_files_item_remove).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener, both taps are ignored and the list is not changed.
            if (listener != null) {
                Message2.SourceType type = Message2.SourceType.FILE;
                switch (view.getId()) {
                    case R.id.free_files_item_mask:
                        ((SelectionCallbacks) listener).onOpen(type, paths.get(getAdapterPosition()));
                        break;
                    case R.id.free_files_item_remove:
                        ((SelectionCallbacks) listener).onRemove(type, paths.remove(getAdapterPosition()));
                        // getAdapterPosition() is read again here and still gives the removed
                        // row's position, because the adapter has not been notified yet.
                        // RecyclerView then animates that row out.
                        FilesAdapter.this.notifyItemRemoved(getAdapterPosition());
                        break;
                }
            }
        }
    }
}
