/*
 * Lists the files and folders of one directory and shows which files are selected. files, icons
 * and loaders are parallel lists of the same length, reset together by setFiles. For an image file
 * a ThumbnailLoader starts on first bind and stays in loaders until it finishes; its result is
 * cached in icons and drawn by a rebind. selectedPaths holds absolute paths and is not reset by
 * setFiles, so a selection stays when the user moves to another directory and shows again on
 * return.
 */
package app.select.ui;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.share.Utils;

import app.share.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obmedex.wifinet.R;

/**
 * Адаптер списка с файлами
 */
public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileViewHolder> {
    public FileClickListener clickListener;
    public List<File> files = new ArrayList<>();
    /**
     * Thumbnail per position, null until its load finishes.
     */
    public List<Drawable> icons = new ArrayList<>();
    /**
     * Running thumbnail load per position, null when none runs; kept so it can be canceled.
     */
    public List<ThumbnailLoader> loaders = new ArrayList<>();
    /**
     * Absolute paths of selected files; selectPath adds without checking for duplicates.
     */
    public List<String> selectedPaths = new ArrayList<>();

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View typeIcon;
        public TextView nameView;
        public View checkView;

        public FileViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.directory_adapter_type);
            nameView = itemView.findViewById(R.id.directory_adapter_name);
            checkView = itemView.findViewById(R.id.directory_adapter_check_view);
            View mask = itemView.findViewById(R.id.directory_adapter_mask_view);
            // The mask over the row and the check view both forward clicks to onClick, which looks
            // up the file by the holder's current adapter position.
            mask.setOnClickListener(this);
            checkView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(clickListener != null){
                clickListener.onFileClick(files.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_free_files_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Установка иконки в зависимости от типа файла
        if(files.get(position).isDirectory()){
            holder.typeIcon.setBackgroundResource(R.drawable.ic_folder_open);

        } else {
            var file = files.get(position);
        /*
            Проверка MIME-типа файла, исходя из полученных данных,
            мы понимаем, какую иконку присвоить файлу
         */
            var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1));
            if(mimeType == null || !mimeType.startsWith("image")){
                holder.typeIcon.setBackgroundResource(R.drawable.ic_unknown_file);
            } else {
                // A cached thumbnail is used directly; otherwise a placeholder is shown and a load
                // starts.
                if(icons.get(position) != null) {
                    holder.typeIcon.setBackground(icons.get(position));
                }
                else {
                    holder.typeIcon.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_image));

                    // Создаем приём результата загрузки thumbnail
                    var loader = new ThumbnailLoader(holder.itemView.getContext(), file.getAbsolutePath(), 256);
                    // The result is kept only if position is still in range and the file is still
                    // listed; then the loader slot is cleared, the bitmap cached as a drawable,
                    // and the row rebound so the cached branch above shows it.
                    loader.registerListener(0, (finishedLoader, data) -> {
                        if(position < getItemCount() && files.contains(file)){
                            loaders.set(position, null);
                            icons.set(position, new BitmapDrawable(Resources.getSystem(), data));
                            notifyItemChanged(position);
                        }
                    });
                    // Stored so onViewRecycled and setFiles can cancel the load.
                    loaders.set(position, loader);
                    loader.startLoading();
                }
            }
        }

        // Отображение название файла или директории
        holder.nameView.setText(files.get(position).getName());

        // Отображение вьюшки выбора файла в зависимости от наличия файла в списке выбранных файлов для отправки
        if(files.get(position).isDirectory()){
            // Folders cannot be selected, so their check view is hidden.
            holder.checkView.setVisibility(View.GONE);
            holder.checkView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_check_gray_mask));
        }
        else {
            holder.checkView.setVisibility(View.VISIBLE);

            // Отображение размеров файлов
            var size = Utils.formatSize(files.get(position).length(), holder.itemView.getResources());
            // Files show their formatted size on a second line under the name.
            holder.nameView.setText(holder.nameView.getText().toString()+"\n"+size);

            Drawable colorMask;
            var path = files.get(position).getAbsolutePath();
            // Selection is matched by absolute path, so a file selected in an earlier listing
            // shows as selected again.
            if(selectedPaths.contains(path)){
                colorMask = holder.itemView.getResources().getDrawable(R.drawable.ic_check_blue_mask);
            } else {
                colorMask = holder.itemView.getResources().getDrawable(R.drawable.ic_check_gray_mask);
            }
            holder.checkView.setBackground(colorMask);
        }
    }

    @Override
    public void onViewRecycled(FileViewHolder holder) {
        // When a row is recycled with a load still running, the load is canceled and both slots
        // cleared, so the next bind of that position starts a new load.
        if(holder.getAdapterPosition() > -1 && holder.getAdapterPosition() < getItemCount()){
            var loader = loaders.get(holder.getAdapterPosition());
            if(holder.getAdapterPosition() > -1 && loader != null){
                loader.cancelLoad();
                icons.set(holder.getAdapterPosition(), null);
                loaders.set(holder.getAdapterPosition(), null);
            }
        }
    }

    /**
     * Order matters: loads for the old list are canceled, and icons and loaders are resized to the
     * new count, before notifyDataSetChanged, since binding reads both lists by position.
     */
    public void setFiles(List<File> files) {
        this.files.clear();
        this.files.addAll(files);

        icons.clear();
        // Arrays.asList over a new array gives one null per file.
        icons.addAll(Arrays.asList(new BitmapDrawable[files.size()]));

        for(int i = 0 ; i < loaders.size(); i++){
            if(loaders.get(i) != null){
                loaders.get(i).cancelLoad();
            }
        }
        loaders.clear();
        loaders.addAll(Arrays.asList(new ThumbnailLoader[files.size()]));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * The path is recorded even when it is not in the current listing; only a shown row is
     * redrawn.
     */
    public void selectPath(String path) {
        int index = indexOfPath(path);
        selectedPaths.add(path);
        if(index > -1){
            notifyItemChanged(index);
        }
    }

    /**
     * Linear search by absolute path; returns -1 when the path is not in the current listing.
     */
    public int indexOfPath(String path) {
        for(int i = 0 ; i < files.size(); i++){
            var file = files.get(i);
            if(file.getAbsolutePath().equals(path)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes one occurrence of the path and redraws its row if it is shown.
     */
    public void deselectPath(String path) {
        int index = indexOfPath(path);
        selectedPaths.remove(path);
        if(index > -1){
            notifyItemChanged(index);
        }
    }

    /**
     * Интерфейс - слушатель нажатий пользователя на файлы
     */
    public interface FileClickListener {
        /**
         * index is the adapter position of the clicked row.
         */
        void onFileClick(File file, int index);
    }
}
