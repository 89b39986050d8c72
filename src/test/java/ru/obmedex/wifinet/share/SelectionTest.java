package ru.obmedex.wifinet.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.select.ui.AppsAdapter;
import app.select.ui.FilesFragment;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.start.mvp.StartActivity;

/** The selection drawer on the start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionTest {
    /**
     * Files the tests make go under this folder, and the file browser opens at it as its root.
     */
    final File storage = Phone.storage();
    StartActivity start;
    View drawer;

    /** The start screen after its logo has gone; the user opens the drawer from the menu button. */
    void openDrawer() {
        // Passing 2500 ms takes the screen past its logo, which must be gone before the bottom
        // bar's button can be tapped.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Device.pass(2500);
        // The menu button asks for storage first; the drawer opens only once that is allowed.
        Phone.allowStorage(start, navigationButton());
        drawer = start.findViewById(R.id.select_shared_files_navigation_view);
    }

    /**
     * The bar's button is found by type: it is the first ImageButton among the bar's children, and
     * the test fails if there is none.
     */
    View navigationButton() {
        for (int i = 0; i < start.bottomAppBar.getChildCount(); i++) {
            if (start.bottomAppBar.getChildAt(i) instanceof ImageButton) return start.bottomAppBar.getChildAt(i);
        }
        throw new AssertionError("no menu button");
    }

    /**
     * The start screen after its logo has gone; the user, who has allowed storage access, opens the
     * sheet of what is shared.
     */
    View openSheet() {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Device.pass(2500);
        // Storage is granted before the tap, so the button opens the sheet at once instead of
        // asking.
        Device.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Phone.tap(navigationButton());
        // The dialog's whole decor view is returned so that text lookups and taps search all of
        // the sheet.
        return start.controller.mDialog.getWindow().getDecorView();
    }

    /** The app names that the labels under the view show, in order. */
    static List<String> shownApps(View view) {
        List<String> names = new ArrayList<>();
        // Only the first line of each label is the app's name, so "App 1\n..." gives "App 1".
        for (String label : RoomSharingTest.labels(view)) names.add(label.split("\n")[0]);
        return names;
    }

    /**
     * The names come in the adapter's order, so a test can check how the browser sorts.
     */
    static List<String> names(FilesFragment files) {
        List<String> names = new ArrayList<>();
        for (File file : files.adapter.files) names.add(file.getName());
        return names;
    }

    @Test
    public void theMenuButtonAsksForStorageThenOpensTheDrawerAtItsRoot() throws Exception {
        Phone.file(storage, "notes.txt", 10);
        openDrawer();
        assertTrue(start.drawerLayout.isDrawerOpen(Gravity.END));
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
        // "Android" is listed without being made here. Folders come before files and each group is
        // sorted by name, so b.txt follows a.txt though it was made first.
        assertEquals(List.of("Android", "Music", "Zoo", "a.txt", "b.txt"), names(files));

        Phone.tap(drawer, "Music");
        assertEquals(List.of("song.mp3"), names(files));
        // The "..." row goes up one folder.
        Phone.tap(drawer, "...");
        assertEquals(storage, files.currentDir);

        files.pathEdit.setText(storage + "/Zoo");
        files.pathEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of("x.txt"), names(files));
        // A path that does not exist shows a toast and leaves the last listing as it was.
        files.pathEdit.setText(storage + "/nowhere");
        files.pathEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(start.getString(R.string.incorrect_path), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("x.txt"), names(files));
    }

    @Test
    public void anAppRemovedOnTheSheetMovesTheLaterAppsUp() throws Exception {
        File apk = Phone.file(storage, "app.apk", 10);
        for (int i = 1; i <= 5; i++) Phone.install("org.example.app" + i, "App " + i, apk);
        // No files are shared; the packages are one string separated by semicolons.
        Phone.share("", "org.example.app1;org.example.app2;org.example.app3;org.example.app4;org.example.app5");
        View sheet = openSheet();
        Phone.tap(sheet, start.getString(R.string.apps));
        View list = start.controller.getAppsPage().recyclerView;
        // This taps the first Remove on the sheet, which is App 1's.
        Phone.tap(sheet, start.getString(R.string.remove));
        // Removal does not happen at once, so the test waits until the row has gone.
        Device.waitFor("App 1 gone", () -> !shownApps(list).contains("App 1"));
        assertEquals(List.of("App 2", "App 3", "App 4", "App 5"), shownApps(list));
        // The stored list loses the same app and keeps the others in order.
        assertEquals(List.of("org.example.app2", "org.example.app3", "org.example.app4", "org.example.app5"),
                Phone.shared("PACKAGES_TO_SHARE"));
    }

    @Test
    public void aThumbnailLoadedAfterItsRowScrolledAwayStaysOffTheRowNowThere() throws Exception {
        StringBuilder shared = new StringBuilder();
        // Six text rows come first, so the pictures only come into view after scrolling down.
        for (int i = 0; i < 6; i++) shared.append(Phone.file(storage, "notes" + i + ".txt", 10)).append(';');
        for (int i = 0; i < 6; i++) shared.append(Phone.picture(storage, "Pictures/" + i + ".png", 0xFF0000FF + i)).append(';');
        Phone.share(shared.toString(), "");
        openSheet();
        RecyclerView list = start.controller.getFilesPage().recyclerView;
        // Thumbnails load on new threads named "Thread-..."; threads that already exist are left
        // out of the wait.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // down to the pictures, whose rows start loading their thumbnails, and back up at once
        Phone.drag(list, 2000);
        Phone.drag(list, -2000);
        Device.waitFor("the thumbnails", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("Thread-")));
        // Results posted back to the main thread are applied here, before the rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap unknown = Phone.drawable(R.drawable.ic_unknown_file);
        // Every row now on screen is a text file, so a thumbnail landing on a reused row would
        // replace the unknown-file icon.
        for (int i = 0; i < list.getChildCount(); i++) {
            View icon = list.getChildAt(i).findViewById(R.id.free_files_item_icon);
            assertTrue("row " + i, ((BitmapDrawable) icon.getBackground()).getBitmap().sameAs(unknown));
        }
    }

    @Test
    public void appsWithAStyledLabelAndAColourIconOnTheSheetAndInTheDrawer() throws Exception {
        File apk = Phone.file(storage, "app.apk", 10);
        for (String name : List.of("Paint", "Draw")) {
            ResolveInfo app = Phone.install("org.example." + name, name, apk);
            // The label is a styled CharSequence rather than a plain String, and must still show
            // as text.
            SpannableString label = new SpannableString(name);
            label.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
            app.nonLocalizedLabel = label;
            // Icon resource 1 resolves to a green drawable for each of these packages.
            app.activityInfo.icon = 1;
            shadowOf(Device.app().getPackageManager()).addDrawableResolution(app.activityInfo.packageName, 1, new ColorDrawable(Color.GREEN));
        }
        Phone.share("", "org.example.Paint");
        openDrawer();
        Phone.tap(drawer, start.getString(R.string.apps));
        AppsAdapter apps = start.contentHolder.getAppsFragment().adapter;
        // A null entry marks an app whose label is not loaded yet.
        Device.waitFor("the labels", () -> !apps.appInfos.contains(null));
        View cell = (View) Phone.text(drawer, "Draw").getParent();
        Bitmap icon = ((BitmapDrawable) cell.findViewById(R.id.select_free_apps_icon).getBackground()).getBitmap();
        // A green pixel shows the icon came from the package's drawable rather than a default.
        assertEquals(Color.GREEN, icon.getPixel(0, 0));
    }

    @Test
    public void aCellReusedBeforeItsAppLoadedShowsTheAppOfItsRow() throws Exception {
        File apk = Phone.file(storage, "app.apk", 10);
        for (int i = 10; i < 34; i++) Phone.install("org.example.app" + i, "App " + i, apk);
        openDrawer();
        Phone.tap(drawer, start.getString(R.string.apps));
        AppsAdapter apps = start.contentHolder.getAppsFragment().adapter;
        RecyclerView list = start.contentHolder.getAppsFragment().recyclerView;
        // Each row holds three apps, so the first childCount * 3 entries cover the visible cells.
        Device.waitFor("the shown apps", () -> list.getChildCount() > 0 && !apps.appInfos.subList(0, list.getChildCount() * 3).contains(null));
        // down to apps not loaded yet and back up at once
        Phone.drag(list, 2000);
        Phone.drag(list, -2000);
        // the app's loaders run one after another, so this one ends after them
        AtomicBoolean loaded = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                // This runs on the main thread after the loaders before it have finished.
                loaded.set(true);
            }
        }.execute();
        Device.waitFor("the loads", loaded::get);
        List<String> expected = new ArrayList<>();
        // Each visible cell must show the app at its own position, not the one its reused view was
        // loading.
        for (int i = 0; i < list.getChildCount() * 3; i++) expected.add(apps.appInfos.get(i).name);
        assertEquals(expected, shownApps(list));
    }

    @Test
    public void theAppsPageShowsUserAppsThreeARowAndTogglesThem() throws Exception {
        File apk = Phone.file(storage, "app.apk", 10);
        for (int i = 1; i <= 4; i++) Phone.install("org.example.app" + i, "App " + i, apk);
        // A system app is left off the page.
        Phone.install("org.example.system", "System", apk).activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        openDrawer();
        Phone.tap(drawer, start.getString(R.string.apps));
        AppsAdapter apps = start.contentHolder.getAppsFragment().adapter;
        // the four apps and this app itself, which the launcher lists too
        assertEquals(5, apps.apps.size());
        // Five apps at three a row give two rows.
        assertEquals(2, apps.getItemCount());
        Device.waitFor("the labels", () -> !apps.appInfos.contains(null));

        // The stored packages follow the order of the taps, and a second tap removes an app.
        Phone.tap(drawer, "App 2");
        assertEquals(List.of("org.example.app2"), Phone.shared("PACKAGES_TO_SHARE"));
        Phone.tap(drawer, "App 4");
        assertEquals(List.of("org.example.app2", "org.example.app4"), Phone.shared("PACKAGES_TO_SHARE"));
        Phone.tap(drawer, "App 2");
        assertEquals(List.of("org.example.app4"), Phone.shared("PACKAGES_TO_SHARE"));
    }
}
