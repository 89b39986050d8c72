package ru.obmedex.wifinet.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.main.SharingActivity;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.R;

/**
 * The phone's part in the sharing tests: storage laid out as on a phone, user apps in the
 * launcher, the user's answer to the storage request, and taps on what the screens show.
 */
public final class Phone {
    private Phone() {
    }

    /** Empty external storage as a phone has it (…/emulated/0 holding Android/obb/<package>). */
    static File storage() {
        // The same folder comes back for every test run in this JVM, so it is emptied before each
        // test uses it.
        File root = ShadowEnvironment.addExternalDir("emulated/0");
        // the folder outlives a test in this JVM
        clear(root);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    /**
     * Empties dir but keeps dir itself. Children go before their folder because a directory only
     * deletes once it is empty. dir must exist, since listFiles gives null otherwise.
     */
    private static void clear(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) clear(file);
            file.delete();
        }
    }

    public static File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        // Lets names like "Music/song.mp3" create their folders. A size of 0 gives an existing,
        // empty file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            // The content depends on both size and position. For size 10 the bytes are 10, 17, 24
            // … 73, so two files of different sizes never match by chance in a byte comparison.
            for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 7 + size);
            out.write(bytes);
        }
        return file;
    }

    /** A 300x300 PNG of one colour. */
    public static File picture(File dir, String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and every pixel keeps the
            // given colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A user app with a launcher activity; its APK is the given file. */
    static ResolveInfo install(String packageName, String label, File apk) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.publicSourceDir = apk.getPath();
        // A non-localized label is what loadLabel returns, so lists show exactly this text.
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info.activityInfo.applicationInfo;
        shadowOf(Device.app().getPackageManager()).installPackage(packageInfo);
        // The icon this info loads is stored as the app's icon, so an icon taken from the package
        // and one taken from the launcher entry come out alike.
        shadowOf(Device.app().getPackageManager()).setApplicationIcon(packageName,
                info.loadIcon(Device.app().getPackageManager()));
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        return info;
    }

    static void share(String files, String packages) {
        // commit writes before it returns, so the lists are in place before a room reads them.
        // Both lists are ';'-separated.
        Device.app().getSharedPreferences("preferences", 0).edit()
                .putString("FILES_TO_SHARE", files).putString("PACKAGES_TO_SHARE", packages).commit();
    }

    /** The entries of a stored list ("FILES_TO_SHARE", "PACKAGES_TO_SHARE"). */
    static List<String> shared(String key) {
        List<String> entries = new ArrayList<>();
        // "".split(";") gives one empty entry, and a trailing ';' is common in the tests. Dropping
        // empty entries makes "" give [] and "a;" give [a].
        for (String entry : Device.app().getSharedPreferences("preferences", 0).getString(key, "").split(";")) {
            if (!entry.isEmpty()) entries.add(entry);
        }
        return entries;
    }

    /**
     * The user opens the shared-selection sheet with the share button and taps "edit"; the screen
     * asks for storage access (code 1), the user allows it and the system answers. Until then this
     * phone has not granted it.
     */
    static void allowStorage(SharingActivity screen, View shareButton) {
        // Denied first, so the screen has to ask instead of finding the permission already granted
        // from an earlier test.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(shareButton);
        tap(screen.controller.mDialog.getWindow().getDecorView(), screen.getString(R.string.edit_list));
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Granted before the result is delivered, so any permission check the screen makes in
        // response sees it granted.
        Device.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Device.pass(20);
    }

    /** The first shown text view under root whose text starts with the given text. */
    static TextView text(View root, String start) {
        TextView found = find(root, start);
        assertNotNull("no '" + start + "' on screen", found);
        return found;
    }

    /**
     * Depth-first in child order; the first match wins.
     */
    private static TextView find(View view, String start) {
        // A hidden view hides its whole subtree, even children that are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(View root, String text) {
        tap(text(root, text));
    }

    /** A finger down and up on the middle of the view, given to its window as the screen does. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the centre, matching the root view the events are sent to.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one down time, and the up comes 50 ms later.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A click runs from a task the view posts on ACTION_UP, so the main looper has to run
        // before the tap has any effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put on the middle of the view and moved up by dy pixels. */
    static void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps upward. For dy 2000 the finger goes to y-200, y-400 … y-2000, 10 ms
            // apart, and lifts at 120 ms. Unlike tap, the main looper is left unrun.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    /** The navigation button (the arrow or the menu icon) of a toolbar. */
    static void tapNavigation(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The first ImageButton child is taken as the navigation button.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    static Bitmap drawable(int id) {
        // Decoded the same way in each test, so it can be compared to shown thumbnails with
        // sameAs.
        return BitmapFactory.decodeResource(Device.app().getResources(), id);
    }
}
