package ru.obmedex.wifinet.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.freeobjects.ui.FreeAppsAdapter;
import app.freeobjects.ui.FreeFilesAdapter;
import app.freeobjects.ui.FreeObjectsSheet;
import app.net.server.ConnectionHandler;
import app.net.server.LocalConnectionHandler;
import app.net.server.ConnectionServer;
import app.network.client.ClientConnection;
import app.share.AppSettings;
import app.ui.MessageHandler;
import app.share.Utils;
import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.MessageOutputStream;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.room.server.ServerActivity;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.start.mvp.StartActivity;

/** Sharing between the host of a room and a guest who joined it, both in this JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomSharingTest {
    /**
     * A field initializer runs for every test instance, so each test starts on emptied storage.
     */
    final File storage = Phone.storage();
    ServerService server;
    ClientService guestService;
    ServerActivity host;
    ClientActivity guest;

    /** What would end the app on a phone: an exception no thread catches. */
    final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /** The host switches the room off, so nothing of this test is left running for the next. */
    @After
    public void closeRoom() {
        // guestService is only set once room() got that far. Tests that never opened a room have
        // nothing to close.
        if (guestService != null) {
            // Waits until no picture or message is still in flight, so none is cut off mid-way
            // when the room goes down.
            Device.waitFor("the pictures asked for", () -> guestService.objectQueue.isEmpty() && server.messageQueue.isEmpty());
            ConnectionServer room = (ConnectionServer) server.server;
            Device.app().sendBroadcast(new Intent(ServerService.class.getName()).putExtra("action_extra", 515126));
            Device.waitFor("the room closed", () -> room.serverSocket.isClosed() && room.connections.size() == 1
                    && guestService.presenter == null);
        }
        // Reset before the assertion, so a failing assertion cannot leave the handler set for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Checked last, so a crash on any thread fails the test even when its own assertions
        // passed.
        assertEquals(List.of(), crashes);
    }

    /** The host opens the room, the guest joins it; each allows storage access when asked. */
    void room() {
        // Set first, so crashes while the room is being set up are caught as well.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Host and guest run in one app and share these preferences. These are the names openSheet
        // looks up.
        Device.app().getSharedPreferences("preferences", 0).edit()
                .putString("ROOM_NAME", "Host").putString("USERNAME", "Guest").commit();
        Device.joinHotspot();
        // The room is started before the guest's start screen, whose main button makes the guest
        // join it.
        server = Device.start(ServerService.class, new Intent(Device.app(), ServerService.class));
        host = Robolectric.buildActivity(ServerActivity.class).setup().get();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.mainActionFab.performClick();
        guestService = Device.startRequested(ClientService.class);
        Device.waitFor("the room screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        // The guest's screen is built from the intent the start screen sent, so it receives what
        // that screen passed on.
        guest = Robolectric.buildActivity(ClientActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Both lists must hold both users before sheets can be opened by user name.
        Device.waitFor("the users", () -> guest.usersAdapter.getItemCount() == 2 && host.usersAdapter.getItemCount() == 2);
        Phone.allowStorage(host, host.findViewById(R.id.room_select_shared_files_fab));
        Phone.allowStorage(guest, guest.findViewById(R.id.room_select_shared_files_fab));
        // "edit" inside allowStorage leaves the selection drawer open, and it would cover the
        // users list.
        closeDrawer(host);
        closeDrawer(guest);
    }

    static void closeDrawer(ClientActivity screen) {
        Phone.tapNavigation(screen.findViewById(R.id.select_shared_files_navigation_view).findViewById(R.id.free_objects_toolbar));
    }

    /** A tap on the user in the screen's users list (the host then picks "view files"). */
    static FreeObjectsSheet openSheet(ClientActivity screen, String user) {
        // The users list is in the start drawer, which may be closed.
        if (!screen.drawerLayout.isDrawerOpen(GravityCompat.START)) Phone.tapNavigation(screen.findViewById(R.id.room_toolbar));
        Phone.tap(screen.usersRecyclerView, user);
        // On the host, a tap on a user first shows a dialog; this picks its view entry.
        if (screen instanceof ServerActivity) {
            Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Посмотреть");
        }
        return screen.downloadSheet;
    }

    static View sheetView(androidx.fragment.app.DialogFragment sheet) {
        return sheet.mDialog.getWindow().getDecorView();
    }

    @Test
    public void hostChoosesWhatToShareAndTheGuestSeesIt() throws Exception {
        File song = Phone.file(storage, "song.mp3", 100);
        Phone.install("org.example.one", "One", Phone.file(storage, "one.apk", 5000));
        Phone.share("", "");
        room();
        FreeObjectsSheet seen = openSheet(guest, "Host");

        Phone.tap(host.findViewById(R.id.room_select_shared_files_fab));
        Phone.tap(sheetView(host.controller), host.getString(R.string.edit_list));
        View drawer = host.findViewById(R.id.select_shared_files_navigation_view);
        // A tap on a row toggles whether it is shared. The second tap further down unshares it.
        Phone.tap(drawer, "song.mp3");
        assertEquals(List.of(song.getPath()), Phone.shared("FILES_TO_SHARE"));
        Device.waitFor("the file on the guest's sheet", () -> seen.getFilesFragment().adapter.filePaths.contains(song.getPath()));
        Phone.tap(drawer, "song.mp3");
        assertEquals(List.of(), Phone.shared("FILES_TO_SHARE"));
        Device.waitFor("the file gone from the guest's sheet", () -> seen.getFilesFragment().adapter.getItemCount() == 0);

        Phone.tap(drawer, host.getString(R.string.apps));
        // The apps page has a null entry until that app's label has loaded. Tapping before then
        // finds no "One".
        Device.waitFor("the app's label", () -> !host.contentHolder.getAppsFragment().adapter.appInfos.contains(null));
        Phone.tap(drawer, "One");
        assertEquals(List.of("org.example.one"), Phone.shared("PACKAGES_TO_SHARE"));
        Device.waitFor("the app on the guest's sheet", () -> seen.getAppsFragment().adapter.getItemCount() == 1);
    }

    @Test
    public void hostsSheetListsOpensRemovesAndEdits() throws Exception {
        File song = Phone.file(storage, "Music/song.mp3", 2048);
        Phone.install("org.example.one", "One", Phone.file(storage, "one.apk", 5000));
        Phone.share(song.getPath(), "org.example.one");
        room();
        FreeFilesAdapter seen = openSheet(guest, "Host").getFilesFragment().adapter;
        Device.waitFor("the guest sees the song", () -> seen.getItemCount() == 1);

        View shareButton = host.findViewById(R.id.room_select_shared_files_fab);
        Phone.tap(shareButton);
        View sheet = sheetView(host.controller);
        // 2048 bytes show as 2048/1024 = "2.0 КБ".
        assertEquals(song.getPath() + "\n2.0 КБ", Phone.text(sheet, song.getPath()).getText().toString());
        Phone.tap(sheet, host.getString(R.string.apps));
        // The 5000-byte APK shows as 5000/1024 ≈ "4.9 КБ".
        assertEquals("One\n4.9 КБ", Phone.text(sheet, "One").getText().toString());
        Phone.tap(sheet, host.getString(R.string.edit_list));
        assertFalse(host.controller.mDialog.isShowing());
        assertTrue(host.drawerLayout.isDrawerOpen(android.view.Gravity.END));
        // "edit" opens the drawer on the page of the tab chosen in the sheet; here that is the
        // apps page, index 1.
        assertEquals(1, host.contentHolder.pager.getCurrentItem());
        closeDrawer(host);

        Phone.tap(shareButton);
        sheet = sheetView(host.controller);
        Phone.tap(sheet, song.getPath());
        // A file row opens the files page at that file's folder.
        assertEquals(0, host.contentHolder.pager.getCurrentItem());
        assertEquals(song.getParentFile(), host.contentHolder.getFilesFragment().currentDir);
        Phone.text(host.findViewById(R.id.select_shared_files_navigation_view), "song.mp3");

        Phone.tap(sheet, host.getString(R.string.remove));
        assertEquals(List.of(), Phone.shared("FILES_TO_SHARE"));
        Device.waitFor("the song gone from the guest's sheet", () -> seen.getItemCount() == 0);
    }

    @Test
    public void guestBrowsesTheHostsFilesAndApps() throws Exception {
        File text = Phone.file(storage, "notes.txt", 10), picture = Phone.picture(storage, "Pictures/cat.png", 0xFFFF0000);
        Phone.install("org.example.one", "One", Phone.file(storage, "one.apk", 5000));
        Phone.share(text + ";" + picture, "org.example.one");
        room();

        FreeObjectsSheet sheet = openSheet(guest, "Host");
        FreeFilesAdapter files = sheet.getFilesFragment().adapter;
        Device.waitFor("the host's files", () -> files.getItemCount() == 2);
        assertEquals(List.of(text.getPath(), picture.getPath()), files.filePaths);
        // A text file has no picture, so the unknown-file icon is shown.
        assertTrue(files.thumbnails.get(0).getBitmap().sameAs(Phone.drawable(R.drawable.ic_unknown_file)));

        FreeAppsAdapter apps = sheet.getAppsFragment().adapter;
        assertEquals(0, apps.getItemCount());
        Phone.tap(sheetView(sheet), guest.getString(R.string.apps));
        Device.waitFor("the host's apps", () -> apps.getItemCount() == 1);
        assertEquals("One", apps.items.get(0).name);
    }

    @Test
    public void anEmptyShareSaysNothingHereAndTheSheetClosesWhenItsUserLeaves() {
        Phone.share("", "");
        room();
        FreeObjectsSheet sheet = openSheet(host, "Guest");
        TextView nothing = sheet.getFilesFragment().notFoundView;
        Device.waitFor("the guest's empty list", () -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(host.getString(R.string.user_add_nothing), nothing.getText().toString());

        // Wi-Fi going off ends the room. The sheet of the user who left must close, and the screen
        // must drop it.
        Device.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        Device.waitFor("the sheet closed", () -> !sheet.mDialog.isShowing());
        assertNull(host.downloadSheet);
    }

    @Test
    public void theGuestsSheetAsTheHostRemovesAFileAndAsItsAppsScroll() throws Exception {
        File song = Phone.file(storage, "song.mp3", 100), notes = Phone.file(storage, "notes.txt", 100);
        StringBuilder packages = new StringBuilder();
        for (int i = 10; i < 34; i++) {
            // All 24 apps (10 to 33) point at the same app.apk; only their number matters here.
            Phone.install("org.example.app" + i, "App " + i, Phone.file(storage, "app.apk", 100));
            packages.append("org.example.app").append(i).append(';');
        }
        Phone.share(song + ";" + notes, packages.toString());
        room();
        FreeObjectsSheet sheet = openSheet(guest, "Host");
        FreeFilesAdapter files = sheet.getFilesFragment().adapter;
        Device.waitFor("the host's files", () -> files.getItemCount() == 2 && files.selectionEnabled);

        // the guest taps the song's row just as the host's removal of it arrives
        Phone.tap(host.findViewById(R.id.room_select_shared_files_fab));
        Phone.text(sheetView(host.controller), host.getString(R.string.remove)).performClick();
        long end = System.currentTimeMillis() + 60_000;
        // Tasks run one at a time and stop at the first one that changes the list. The row tap
        // below then lands right after the removal, before anything queued behind it, and must not
        // start a download. The wait is capped at 60 s.
        while (files.getItemCount() == 2) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Phone.text(sheetView(sheet), song.getPath()).performClick();
        assertTrue(guestService.downloadQueue.isEmpty());

        FreeAppsAdapter apps = sheet.getAppsFragment().adapter;
        RecyclerView list = sheet.getAppsFragment().recyclerView;
        Phone.tap(sheetView(sheet), guest.getString(R.string.apps));
        Device.waitFor("the icons shown", () -> apps.items.size() == 24 && guestService.objectQueue.isEmpty()
                && list.getChildCount() > 0 && apps.items.subList(0, list.getChildCount() * 3).stream().allMatch(app -> app.icon != null));
        Phone.drag(list, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int cell : new int[]{R.id.select_free_apps_root_1, R.id.select_free_apps_root_2, R.id.select_free_apps_root_3}) {
                View root = list.getChildAt(i).findViewById(cell);
                String name = ((TextView) root.findViewById(R.id.select_free_apps_label)).getText().toString();
                AppItem app = apps.items.stream().filter(item -> item.name.equals(name)).findFirst().get();
                Drawable icon = root.findViewById(R.id.select_free_apps_icon).getBackground();
                // After the scroll, a reused cell shows its own app's icon, or one that belongs to
                // no app. It never shows another app's icon.
                assertTrue(name, app.icon != null ? icon == app.icon : apps.items.stream().noneMatch(item -> item.icon == icon));
            }
        }
    }

    @Test
    public void picturesAndIconsComeFromTheSource() throws Exception {
        File picture = Phone.picture(storage, "Pictures/cat.png", 0xFFFF0000);
        ResolveInfo one = Phone.install("org.example.one", "One", Phone.file(storage, "one.apk", 5000));
        Phone.share(picture.getPath(), "org.example.one");
        room();

        FreeObjectsSheet sheet = openSheet(host, "Guest");
        FreeFilesAdapter files = sheet.getFilesFragment().adapter;
        Device.waitFor("the thumbnail", () -> files.getItemCount() == 1 && files.fileTypes.get(0).equals("other"));
        Bitmap thumbnail = files.thumbnails.get(0).getBitmap();
        // Thumbnails arrive 256 pixels wide. The sample pixel near the bottom edge must still
        // carry the picture's colour.
        assertEquals(256, thumbnail.getWidth());
        assertEquals(0xFFFF0000, thumbnail.getPixel(128, 250));

        Phone.tap(sheetView(sheet), host.getString(R.string.apps));
        FreeAppsAdapter apps = sheet.getAppsFragment().adapter;
        Device.waitFor("the icon", () -> apps.getItemCount() == 1 && apps.items.get(0).icon != null);
        // The expected icon goes through the same conversion and scaling to 256, so the bitmaps
        // can be compared exactly.
        Bitmap icon = Utils.scaleBitmap(Utils.drawableToBitmap(one.loadIcon(guest.getPackageManager())), 256);
        assertTrue(icon.sameAs(apps.items.get(0).icon.getBitmap()));
    }

    @Test
    public void aPictureGoneAtItsSourceShowsTheErrorPicture() throws Exception {
        File picture = Phone.picture(storage, "Pictures/cat.png", 0xFFFF0000);
        Phone.share(picture.getPath(), "");
        room();
        // Deleted after it was shared, so the guest's request for the picture finds nothing.
        assertTrue(picture.delete());

        FreeFilesAdapter files = openSheet(host, "Guest").getFilesFragment().adapter;
        Device.waitFor("the error picture", () -> files.getItemCount() == 1 && files.fileTypes.get(0).equals("other"));
        assertTrue(files.thumbnails.get(0).getBitmap().sameAs(Phone.drawable(R.drawable.ic_error_404)));
    }

    @Test
    public void aRowScrolledAwayDropsItsPictureRequest() throws Exception {
        StringBuilder shared = new StringBuilder();
        for (int i = 0; i < 8; i++) shared.append(Phone.picture(storage, "Pictures/" + i + ".png", 0xFF000000 + i)).append(';');
        Phone.share(shared.toString(), "");
        room();

        FreeObjectsSheet sheet = openSheet(guest, "Host");
        Device.waitFor("the pictures asked for", () -> guestService.objectQueue.size() > 2);
        // The picture of the second row is the one expected to leave the queue once that row is
        // scrolled off.
        String second = (String) guestService.objectQueue.get(1).params.get("object");
        Phone.drag(sheet.getFilesFragment().recyclerView, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        for (Message2 request : guestService.objectQueue) assertFalse(second.equals(request.params.get("object")));
        FreeFilesAdapter files = sheet.getFilesFragment().adapter;
        Device.waitFor("the last picture shown", () -> files.fileTypes.get(7).equals("other"));
    }

    @Test
    public void guestDownloadsTheHostsFilesOneAfterAnother() throws Exception {
        File song = Phone.file(storage, "Music/song.mp3", 3_000_000), notes = Phone.file(storage, "notes.txt", 1000);
        // A song.mp3 is already in the download folder, so the download must be saved as
        // song(1).mp3 rather than overwrite it.
        Phone.file(storage, "Wi-Fi Net/song.mp3", 1);
        Phone.share(song + ";" + notes, "");
        room();

        FreeObjectsSheet sheet = openSheet(guest, "Host");
        Device.waitFor("the host's files", () -> sheet.getFilesFragment().adapter.getItemCount() == 2);
        Phone.tap(sheetView(sheet), song.getPath());
        Phone.tap(sheetView(sheet), notes.getPath());
        File first = new File(storage, "Wi-Fi Net/song(1).mp3"), second = new File(storage, "Wi-Fi Net/notes.txt");
        // Both are queued right after the taps. With the first file at 3 MB, the second cannot
        // have started yet.
        assertEquals(2, guestService.downloadQueue.size());
        assertFalse(second.exists());
        Device.waitFor("both downloads", () -> guestService.downloadQueue.isEmpty());
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(first.toPath()));
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(second.toPath()));
        assertEquals(guest.getString(R.string.file_downloaded) + ": " + second, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHostDownloadsFromTheGuestAndTheGuestAnAppFromTheHost() throws Exception {
        File notes = Phone.file(storage, "notes.txt", 70_000), song = Phone.file(storage, "song.mp3", 1000);
        File apk = Phone.file(storage, "one.apk", 5000);
        Phone.install("org.example.one", "One", apk);
        Phone.share(notes + ";" + song, "org.example.one");
        room();

        FreeObjectsSheet hostSheet = openSheet(host, "Guest");
        Device.waitFor("the guest's files", () -> hostSheet.getFilesFragment().adapter.getItemCount() == 2);
        Phone.tap(sheetView(hostSheet), notes.getPath());
        Phone.tap(sheetView(hostSheet), song.getPath());
        // Closing the sheet must not stop downloads already queued.
        Phone.tapNavigation(sheetView(hostSheet).findViewById(R.id.free_objects_toolbar));
        Device.waitFor("the host's downloads", () -> server.downloads.isEmpty());
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(new File(storage, "Wi-Fi Net/notes.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(storage, "Wi-Fi Net/song.mp3").toPath()));

        FreeObjectsSheet guestSheet = openSheet(guest, "Host");
        Phone.tap(sheetView(guestSheet), guest.getString(R.string.apps));
        Device.waitFor("the host's apps", () -> guestSheet.getAppsFragment().adapter.getItemCount() == 1);
        Phone.tap(sheetView(guestSheet), "One");
        Device.waitFor("the guest's download", () -> guestService.downloadQueue.isEmpty());
        // A downloaded app is saved under its label with .apk.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(storage, "Wi-Fi Net/One.apk").toPath()));
    }

    @Test
    public void aFileGoneAtTheSourceIsNotFoundAndANameWithoutDotIsKept() throws Exception {
        File readme = Phone.file(storage, "README", 100), gone = Phone.file(storage, "gone.txt", 100);
        Phone.share(readme + ";" + gone, "");
        room();

        FreeObjectsSheet sheet = openSheet(guest, "Host");
        Device.waitFor("the host's files", () -> sheet.getFilesFragment().adapter.getItemCount() == 2);
        Phone.tap(sheetView(sheet), readme.getPath());
        // A name without a dot is kept as it is, with no extension added.
        File got = new File(storage, "Wi-Fi Net/README");
        Device.waitFor("the download", () -> guestService.downloadQueue.isEmpty());
        assertArrayEquals(Files.readAllBytes(readme.toPath()), Files.readAllBytes(got.toPath()));

        assertTrue(gone.delete());
        Phone.tap(sheetView(sheet), gone.getPath());
        Device.waitFor("the answer", () -> guestService.downloadQueue.isEmpty());
        assertEquals(guest.getString(R.string.file_not_found) + ": " + new File(storage, "Wi-Fi Net/gone.txt"),
                ShadowToast.getTextOfLatestToast());
        // A file missing at its source leaves no empty file behind.
        assertFalse(new File(storage, "Wi-Fi Net/gone.txt").exists());
    }

    @Test
    public void anEmptyFileDownloadsAndAnUndecodablePictureShowsTheErrorPicture() throws Exception {
        File empty = Phone.file(storage, "empty.txt", 0), broken = Phone.file(storage, "broken.jpg", 100);
        Phone.share(empty + ";" + broken, "");
        room();
        for (ClientActivity viewer : List.of(guest, host)) {
            FreeObjectsSheet sheet = openSheet(viewer, viewer == host ? "Guest" : "Host");
            FreeFilesAdapter files = sheet.getFilesFragment().adapter;
            // The 100 bytes of broken.jpg are not a picture, so they must give the error picture.
            Device.waitFor("the error picture", () -> files.getItemCount() == 2 && files.fileTypes.get(1).equals("other"));
            assertTrue(files.thumbnails.get(1).getBitmap().sameAs(Phone.drawable(R.drawable.ic_error_404)));

            Phone.tap(sheetView(sheet), empty.getPath());
            Device.waitFor("the empty file", (viewer == host ? server.downloads : guestService.downloadQueue)::isEmpty);
            // The guest downloads first into the same storage, so the host's copy finds empty.txt
            // taken and gets empty(1).txt.
            File got = new File(storage, viewer == host ? "Wi-Fi Net/empty(1).txt" : "Wi-Fi Net/empty.txt");
            assertEquals(viewer.getString(R.string.file_downloaded) + ": " + got, ShadowToast.getTextOfLatestToast());
            assertEquals(0, got.length());
        }
    }

    @Test
    public void theAppsSheetAfterALiveAddAndARemoval() throws Exception {
        for (String name : List.of("Chess Pro", "Maps Lite", "Radio FM", "Acme Notes")) {
            // Package names end in the label's first letter, so org.example.M is "Maps Lite" and
            // org.example.C is "Chess Pro".
            Phone.install("org.example." + name.charAt(0), name, Phone.file(storage, name + ".apk", 100));
        }
        Phone.share("", "org.example.M;org.example.C"); // not in alphabetical order
        room();
        FreeObjectsSheet sheet = openSheet(guest, "Host");
        FreeAppsAdapter apps = sheet.getAppsFragment().adapter;
        Phone.tap(host.findViewById(R.id.room_select_shared_files_fab));
        Phone.tap(sheetView(host.controller), host.getString(R.string.edit_list));
        View drawer = host.findViewById(R.id.select_shared_files_navigation_view);
        Phone.tap(drawer, host.getString(R.string.apps));
        Device.waitFor("the apps' labels", () -> !host.contentHolder.getAppsFragment().adapter.appInfos.contains(null));
        Phone.tap(drawer, "Radio FM");
        Phone.tap(drawer, "Acme Notes");
        Device.waitFor("the apps shared live", () -> apps.items.size() == 2);

        Phone.tap(sheetView(sheet), guest.getString(R.string.apps));
        Device.waitFor("the host's apps", () -> apps.items.size() == 4);
        Device.waitFor("the icons", () -> apps.items.stream().allMatch(app -> app.icon != null) && guestService.objectQueue.isEmpty());
        Phone.tap(drawer, "Maps Lite");
        List<String> left = new ArrayList<>();
        Device.waitFor("the grid without Maps Lite", () -> {
            left.clear();
            for (AppItem app : apps.items) left.add(app.name);
            // The grid must show the same names in the same order as the adapter, not only the
            // same count.
            return left.size() == 3 && left.equals(labels(sheet.getAppsFragment().recyclerView));
        });
        assertFalse(left.contains("Maps Lite"));
    }

    /** The app labels shown under the view, in order. */
    static List<String> labels(View view) {
        List<String> labels = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return labels;
        if (view.getId() == R.id.select_free_apps_label) labels.add(((TextView) view).getText().toString());
        // The loop condition stops at once for a view that is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            labels.addAll(labels(((ViewGroup) view).getChildAt(i)));
        }
        return labels;
    }

    @Test
    public void aDownloadCancelledFromItsNotificationLeavesNothing() throws Exception {
        room(Phone.file(storage, "big.bin", 16_000_000), Phone.file(storage, "notes.txt", 1000));
        // The guest's connection handler on the host; its writer is the queue the big file goes
        // out through.
        ConnectionHandler toGuest = (ConnectionHandler) ((ConnectionServer) server.server).connections.get(guestService.connectionId);
        cancelThenDownload(guest, "Host", ((LocalConnectionHandler) server.controller).threads, toGuest.writer, guestService.downloadQueue);
    }

    @Test
    public void theHostCancelsADownloadFromTheGuest() throws Exception {
        room(Phone.file(storage, "big.bin", 16_000_000), Phone.file(storage, "notes.txt", 1000));
        ClientConnection source = (ClientConnection) guestService.presenter;
        cancelThenDownload(host, "Guest", source.streamThreads, source.objectWriter, server.downloads);
    }

    /**
     * The room, with the big, the small and a middle-sized file shared, and a third user ("Peer") in
     * it, whose handler does for a source what ClientService does.
     */
    void room(File big, File small) throws Exception {
        // The middle-sized file is 400 000 bytes, so it is shared by every user of this room, the
        // peer included.
        Phone.share(big + ";" + small + ";" + Phone.file(storage, "mid.bin", 400_000), "");
        room();
        // Changed only after room(), so host and guest have already joined under their own names,
        // and the new connection joins as "Peer".
        Device.app().getSharedPreferences("preferences", 0).edit().putString("USERNAME", "Peer").commit();
        WifiManager wifi = (WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE);
        MessageHandler handler = new MessageHandler();
        ClientConnection peer = new ClientConnection(Device.app(), Utils.getGatewayAddress(wifi), 14412, new AppSettings(Device.app()), handler);
        PackageManager packages = Device.app().getPackageManager();
        handler.listener = message -> {
            // Answers the messages a joined user is asked to answer, so the peer behaves as a
            // source does.
            if (message.code == 301) peer.sendStoragePermission();
            if (message.code == 210) {
                peer.requestData(packages, Message2.SourceType.FILE, null, 0);
                peer.requestData(packages, Message2.SourceType.APP, null, 0);
            }
            if (message.code == 312) {
                // Marked as allowed before the object request is answered.
                message.params.put("storage_permission", true);
                peer.requestObject(packages, message);
            }
            if (message.code == 316) peer.sendFile(message);
        };
        peer.start();
        // Three users on both screens means the peer has joined.
        Device.waitFor("the peer", () -> guest.usersAdapter.getItemCount() == 3 && host.usersAdapter.getItemCount() == 3);
    }

    /**
     * The big file shrinks at its source while it is sent, so its download never ends: the downloader
     * cancels it from the progress notification once the source has sent all it had. Then the
     * downloader starts the big file again, queues the peer's middle-sized file and the source's small
     * one, and cancels while the big one streams in: the peer's file comes next and then the small
     * one, both whole, though the rest of the big one is still on its way.
     */
    void cancelThenDownload(ClientActivity downloader, String source, List<Thread> sending, MessageOutputStream out,
                            List<?> downloads) throws Exception {
        FreeObjectsSheet sheet = openSheet(downloader, source);
        Device.waitFor("the files", () -> sheet.getFilesFragment().adapter.getItemCount() == 3);
        NotificationManager notifications = (NotificationManager) downloader.getSystemService(Context.NOTIFICATION_SERVICE);
        File big = new File(storage, "big.bin"), part = new File(storage, "Wi-Fi Net/big.bin");
        Phone.tap(sheetView(sheet), big.getPath());
        Device.waitFor("the progress", () -> shadowOf(notifications).getNotification(4220) != null);
        // Cuts the source file to 0 bytes while it is being sent, so the download never reaches
        // its expected size.
        new FileOutputStream(big).close();
        // Cancelling only after nothing more is being written, so the cancel meets a download that
        // is stuck, not one still moving.
        Device.waitFor("all sent", () -> sending.isEmpty() && out.queue.isEmpty());
        shadowOf(notifications).getNotification(4220).actions[0].actionIntent.send();
        // A 60 000 000-byte file now, so the second download still streams while the other two are
        // queued behind it.
        Phone.file(storage, "big.bin", 60_000_000);
        // Cleared so the parts counted at the end are only those of this second round.
        ShadowLog.clear();

        Phone.tap(sheetView(sheet), big.getPath());
        FreeObjectsSheet peers = openSheet(downloader, "Peer");
        assertEquals("Peer", peers.getArguments().getString("name"));
        Device.waitFor("the peer's files", () -> peers.getFilesFragment().adapter.getItemCount() == 3);
        // The peer shares the same storage and list, so its mid.bin has the same path.
        Phone.tap(sheetView(peers), storage + "/mid.bin");
        FreeObjectsSheet again = openSheet(downloader, source);
        Device.waitFor("the files", () -> again.getFilesFragment().adapter.getItemCount() == 3);
        Phone.tap(sheetView(again), storage + "/notes.txt");
        Device.waitFor("the progress", () -> shadowOf(notifications).getNotification(4220) != null);
        shadowOf(notifications).getNotification(4220).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The partial file goes at once on cancel, and it must not come back while the rest of the
        // big file still arrives.
        assertFalse(part.exists());
        Device.waitFor("the next download", downloads::isEmpty);
        assertFalse(part.exists());
        assertNull(shadowOf(notifications).getNotification(4220));
        // The cancelled file must not be announced as downloaded.
        assertFalse(ShadowToast.showedToast(downloader.getString(R.string.file_downloaded) + ": " + part));
        for (String name : List.of("notes.txt", "mid.bin")) {
            assertArrayEquals(Files.readAllBytes(new File(storage, name).toPath()),
                    Files.readAllBytes(new File(storage, "Wi-Fi Net/" + name).toPath()));
        }
        // the source stops sending the cancelled file: fewer parts went out than its 916
        Device.waitFor("the source done", sending::isEmpty);
        long parts = ShadowLog.getLogsForTag("OutPack").stream().filter(log -> log.msg.contains("dataBytePart")).count();
        assertTrue(parts + " parts", parts < 916);
    }
}
