package app.share;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.util.TypedValue;

import java.io.File;
import java.util.List;
import java.util.Locale;

import ru.obmedex.wifinet.R;

/** Static helpers shared by the screens and the services. */
public class Utils {

    /** Whether the permission is held. */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the user for the permission; the answer comes to onRequestPermissionsResult with the code. */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /** Action bar height of the theme in pixels, 0 if the theme has none. */
    public static int getActionBarHeight(Resources.Theme theme, Resources resources) {
        TypedValue value = new TypedValue();
        if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics());
        }
        return 0;
    }

    /** Activities that show in the launcher. */
    public static List<ResolveInfo> getLauncherActivities(PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(intent, 0);
    }

    /** Draws the drawable into a bitmap of its own size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned as it is, and no copy is made here.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no size of its
        // own, and createBitmap rejects sizes below 1, hence the floor of 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Scales the bitmap to a size x size square. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        // Both sides are set to size, so a non-square bitmap is stretched, not cropped.
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /** The gateway of the Wi-Fi network (the host a client joins) as dotted IPv4 text. */
    public static String getGatewayAddress(WifiManager wifiManager) {
        int gateway = wifiManager.getDhcpInfo().gateway;
        return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "."
                + ((gateway >> 16) & 0xff) + "." + ((gateway >> 24) & 0xff);
    }

    /** Whether a service of the given class is running. */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Drops the shared files that no longer exist. */
    public static void removeMissingFiles(AppSettings settings) {
        StringBuilder kept = new StringBuilder();
        // An empty setting splits into one empty path. new File("").exists() is false, so nothing
        // is kept and the stored value stays empty.
        for (String path : settings.getFilesToShare().split(";")) {
            if (new File(path).exists()) {
                kept.append(kept.length() > 0 ? ";" : "").append(path);
            }
        }
        // Written only when something was dropped, so a list saved meanwhile is not overwritten.
        if (!kept.toString().equals(settings.getFilesToShare())) {
            settings.edit().putString("FILES_TO_SHARE", kept.toString()).commit();
        }
    }

    /** Drops the shared packages that are no longer installed. */
    public static void removeUninstalledPackages(AppSettings settings, PackageManager packageManager) {
        StringBuilder kept = new StringBuilder();
        for (String packageName : settings.getPackagesToShare().split(";")) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                kept.append(kept.length() > 0 ? ";" : "").append(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed any more: left out
            }
        }
        if (!kept.toString().equals(settings.getPackagesToShare())) {
            settings.edit().putString("PACKAGES_TO_SHARE", kept.toString()).commit();
        }
    }

    /** The drawable turned by the given degrees. */
    public static Drawable rotateDrawable(Resources resources, int drawableId, float degrees) {
        Bitmap bitmap = drawableToBitmap(resources.getDrawable(drawableId, null));
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return new BitmapDrawable(resources,
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The size as text in bytes, kilobytes, megabytes or gigabytes. */
    public static String formatSize(long bytes, Resources resources) {
        if (bytes < 1024) {
            return bytes + " " + resources.getString(R.string.size_bytes);
        }
        double size = bytes / 1024.0;
        int unit = R.string.size_kilobytes;
        // Each step divides by 1024: 1536 bytes gives 1.5 kilobytes, and 3145728 bytes gives 3.0
        // megabytes. Sizes below 1024 stay whole bytes.
        if (size >= 1024) {
            size /= 1024;
            unit = R.string.size_megabytes;
        }
        if (size >= 1024) {
            size /= 1024;
            unit = R.string.size_gigabytes;
        }
        // The default locale sets the decimal mark, so some locales show 1,5.
        return String.format(Locale.getDefault(), "%.1f %s", size, resources.getString(unit));
    }
}
