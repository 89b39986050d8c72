/*
 * Lets the user browse the file system and toggle files for sending. currentDir holds the folder
 * on show; the up row, the path field and clicks on folders each change it, list it, sort the
 * entries with folders first and names in order, and pass them to FilesAdapter.setFiles. Clicking
 * a file toggles its path in the adapter's selection and reports the state before the click to
 * listener. The Context constructor can load /storage before any view exists, so reloadFiles
 * checks pathEdit for null.
 */
package app.select.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.share.Utils;

import app.share.DirectoryFirstComparator;
import app.share.FileNameComparator;

import java.io.File;
import java.util.Arrays;

import ru.obmedex.wifinet.R;

/**
 * Фрагмент для выбора файла
 */
public class FilesFragment extends Fragment {
    /**
     * Null until a path is opened; while it is null the up row does nothing.
     */
    public File currentDir = null;
    public FilesAdapter adapter = new FilesAdapter();
    public RecyclerView recyclerView;
    public View backView;
    public EditText pathEdit;
    public PathSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_free_files_fragment, container, false);

        backView = view.findViewById(R.id.directory_dialog_back);
        // The up row reuses the item layout: the type icon becomes a smaller arrow and the name
        // shows "...".
        View backPhoto = backView.findViewById(R.id.directory_adapter_type);
        backPhoto.setBackgroundResource(R.drawable.ic_arrow_upward);
        backView.findViewById(R.id.directory_adapter_type).setScaleX(0.75f);
        backView.findViewById(R.id.directory_adapter_type).setScaleY(0.75f);
        ((TextView) backView.findViewById(R.id.directory_adapter_name)).setText("...");
        View backMaskView = backView.findViewById(R.id.directory_adapter_mask_view);
        backMaskView.setOnClickListener(v -> {
            var nextFile = currentDir;
            // Goes to the parent unless the current folder has no parent or is the external
            // storage root or /storage; from any of those it jumps to /storage instead.
            if(nextFile != null && nextFile.getParentFile() != null && !nextFile.equals(Environment.getExternalStorageDirectory())
                    && !nextFile.getAbsolutePath().equals("/storage")){
                nextFile = nextFile.getParentFile();
                currentDir = nextFile;
                // If the field's text names an existing folder, it is replaced by the new folder's
                // path; otherwise its last name is kept on the new folder, e.g. "/a/b/notes.txt"
                // that does not exist becomes "/a/notes.txt" after going up from /a/b.
                pathEdit.setText(new File(pathEdit.getText().toString()).exists() && new File(pathEdit.getText().toString()).isDirectory() ? currentDir.getAbsolutePath() : String.format("%s/%s", currentDir.getAbsolutePath(), new File(pathEdit.getText().toString()).getName()));
            } else if(currentDir != null) {
                currentDir = new File("/storage");
                pathEdit.setText(currentDir.getAbsolutePath());
            }
            if(currentDir != null){
                var files = currentDir.listFiles();
                // listFiles returns null for a folder that cannot be read; an empty array shows an
                // empty list instead.
                if(files == null) files = new File[]{};
                // The name sort runs first, and Arrays.sort on objects is stable, so folders come
                // first and each part stays in name order.
                Arrays.sort(files, new FileNameComparator());
                Arrays.sort(files, new DirectoryFirstComparator());
                adapter.setFiles(Arrays.asList(files));
            }
        });

        // Настройка списка
        recyclerView = view.findViewById(R.id.directory_dialog_recycler_view);
        // Without an item animator, selection changes redraw a row without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if(getContext() != null){
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
            dividerItemDecoration.setDrawable(new ColorDrawable(Color.LTGRAY));
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        recyclerView.setAdapter(adapter);
        // Both folder and file clicks from the adapter go to onFileClicked.
        adapter.clickListener = this::onFileClicked;

        // Поле ввода пути
        pathEdit = view.findViewById(R.id.directory_dialog_edit_text);
        pathEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action opens the typed path; a missing path, or one that cannot be
            // listed such as a file, shows a toast and leaves the current folder as it is.
            if(actionId == EditorInfo.IME_ACTION_DONE){
                var newDir = new File(pathEdit.getText().toString());
                if(!newDir.exists()){
                    Toast.makeText(getContext(), R.string.incorrect_path, Toast.LENGTH_SHORT).show();
                } else {
                    var files = newDir.listFiles();
                    if(files != null){
                        currentDir = newDir;
                        pathEdit.setText(new File(pathEdit.getText().toString()).exists() && new File(pathEdit.getText().toString()).isDirectory() ? currentDir.getAbsolutePath() : String.format("%s/%s", currentDir.getAbsolutePath(), new File(pathEdit.getText().toString()).getName()));
                        Arrays.sort(files, new FileNameComparator());
                        Arrays.sort(files, new DirectoryFirstComparator());
                        adapter.setFiles(Arrays.asList(files));
                    } else {
                        Toast.makeText(getContext(), R.string.incorrect_path, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        });
        return view;
    }

    /**
     * Вызывается, когда пользователь выбирает файл из списка
     * @param file файл. Может быть как дирекортией, так и файлом
     * @param index позиция file в списке
     */
    public void onFileClicked(File file, int index) {
        if(file.isDirectory()){
            // Clicking /storage/emulated opens its 0 subfolder instead.
            if(file.getAbsolutePath().equals("/storage/emulated")){
                file = new File(file.getAbsolutePath()+"/0");
            }
            var files = file.listFiles();
            // If the folder cannot be listed, nothing changes: neither the current folder, the
            // field nor the list.
            if(files != null){
                currentDir = file;
                pathEdit.setText(new File(pathEdit.getText().toString()).exists() && new File(pathEdit.getText().toString()).isDirectory() ? currentDir.getAbsolutePath() : String.format("%s/%s", currentDir.getAbsolutePath(), new File(pathEdit.getText().toString()).getName()));
                Arrays.sort(files, new FileNameComparator());
                Arrays.sort(files, new DirectoryFirstComparator());
                adapter.setFiles(Arrays.asList(files));
            }
        } else {
            // Если это файл
            boolean isSelected = adapter.selectedPaths.contains(file.getAbsolutePath());
            if(!isSelected){
                adapter.selectPath(file.getAbsolutePath());
            } else {
                adapter.deselectPath(file.getAbsolutePath());
            }
            if(listener != null){
                listener.onPathToggled(file.getAbsolutePath(), isSelected);
            }
        }
    }

    /**
     * Without the permission nothing is loaded and currentDir stays null until a path is opened.
     */
    public FilesFragment(Context context){
        // Если пользователь предоставил приложению разрешение на работу с файловой системой
        if(Utils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            openPath("/storage");
        }
    }

    // The framework restores the fragment through this constructor after a recreation.
    public FilesFragment(){
    }

    /**
     * Sets the folder and lists it at once.
     */
    public void openPath(String path) {
        currentDir = new File(path);
        reloadFiles();
    }

    public void reloadFiles() {
        // A missing folder leaves the list as it was and shows a long toast.
        if(currentDir.exists()){
            var files = currentDir.listFiles();
            if(files == null) {
                files = new File[]{};
            }
            Arrays.sort(files, new FileNameComparator());
            Arrays.sort(files, new DirectoryFirstComparator());
            adapter.setFiles(Arrays.asList(files));
            // Устанавливаем путь текущей директории в поле ввода
            if(pathEdit != null){
                // The field shows the path only while the storage permission is granted.
                if(Utils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    pathEdit.setText(currentDir.getAbsolutePath());
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.incorrect_path, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Интерфейс - слушатель выбора пути
     */
    public interface PathSelectListener {
        /**
         * Вызывается, когда пользователь выбирает/отменяет выбор файла или директории
         * @param selectedPath путь файла/дирекотрии
         * @param isSelected был ли путь выбран до нажатия
         */
        void onPathToggled(String selectedPath, boolean isSelected);
    }
}
