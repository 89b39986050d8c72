package ru.obmedex.wifinet.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.select.ui.AppsAdapter;
import app.select.ui.FilesFragment;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.start.mvp.StartActivity;

/** The selection drawer on the start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionTest {
    final File storage = Phone.storage();
    StartActivity start;
    View drawer;

    /** The start screen after its logo has gone; the user opens the drawer from the menu button. */
    void openDrawer() {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Device.pass(2500);
        Phone.allowStorage(start, navigationButton());
        drawer = start.findViewById(R.id.select_shared_files_navigation_view);
    }

    View navigationButton() {
        for (int i = 0; i < start.bottomAppBar.getChildCount(); i++) {
            if (start.bottomAppBar.getChildAt(i) instanceof ImageButton) return start.bottomAppBar.getChildAt(i);
        }
        throw new AssertionError("no menu button");
    }

    static List<String> names(FilesFragment files) {
        List<String> names = new ArrayList<>();
        for (File file : files.adapter.files) names.add(file.getName());
        return names;
    }

    @Test
    public void theMenuButtonAsksForStorageThenOpensTheDrawerAtItsRoot() throws Exception {
        Phone.file(storage, "notes.txt", 10);
        openDrawer();
        assertTrue(start.drawerLayout.o(Gravity.END));
        assertEquals(0, start.contentHolder.pager.getCurrentItem());
        assertEquals(storage, start.contentHolder.getFilesFragment().currentDir);
        Phone.text(drawer, "notes.txt");
    }

    @Test
    public void theBrowserListsFoldersFirstGoesUpAndOpensATypedPath() throws Exception {
        Phone.file(storage, "b.txt", 10);
        Phone.file(storage, "a.txt", 10);
        Phone.file(storage, "Zoo/x.txt", 10);
        Phone.file(storage, "Music/song.mp3", 10);
        openDrawer();
        FilesFragment files = start.contentHolder.getFilesFragment();
        assertEquals(List.of("Android", "Music", "Zoo", "a.txt", "b.txt"), names(files));

        Phone.tap(drawer, "Music");
        assertEquals(List.of("song.mp3"), names(files));
        Phone.tap(drawer, "...");
        assertEquals(storage, files.currentDir);

        files.pathEdit.setText(storage + "/Zoo");
        files.pathEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of("x.txt"), names(files));
        files.pathEdit.setText(storage + "/nowhere");
        files.pathEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(start.getString(R.string.incorrect_path), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("x.txt"), names(files));
    }

    @Test
    public void theAppsPageShowsUserAppsThreeARowAndTogglesThem() throws Exception {
        File apk = Phone.file(storage, "app.apk", 10);
        for (int i = 1; i <= 4; i++) Phone.install("org.example.app" + i, "App " + i, apk);
        Phone.install("org.example.system", "System", apk).activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        openDrawer();
        Phone.tap(drawer, start.getString(R.string.apps));
        AppsAdapter apps = start.contentHolder.getAppsFragment().adapter;
        // the four apps and this app itself, which the launcher lists too
        assertEquals(5, apps.apps.size());
        assertEquals(2, apps.getItemCount());
        Device.waitFor("the labels", () -> !apps.appInfos.contains(null));

        Phone.tap(drawer, "App 2");
        assertEquals(List.of("org.example.app2"), Phone.shared("PACKAGES_TO_SHARE"));
        Phone.tap(drawer, "App 4");
        assertEquals(List.of("org.example.app2", "org.example.app4"), Phone.shared("PACKAGES_TO_SHARE"));
        Phone.tap(drawer, "App 2");
        assertEquals(List.of("org.example.app4"), Phone.shared("PACKAGES_TO_SHARE"));
    }
}
