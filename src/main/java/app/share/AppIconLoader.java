/*
 * Loads one app's label and icon off the main thread. execute() takes a ResolveInfo and a
 * PackageManager. doInBackground turns the icon into a BitmapDrawable and packs it, with the label
 * and the package's public source path, into an AppItem. onPostExecute then hands that item to
 * listener on the main thread.
 */
package app.share;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import d.a.a.k.transport.AppItem;

public class AppIconLoader extends AsyncTask {

    public interface Listener {
        void onIconLoaded(AppItem item);
    }

    public Listener listener;

    @Override
    public Object doInBackground(Object[] params) {
        // The casts need the ResolveInfo at index 0 and the PackageManager at index 1; any other
        // order throws ClassCastException.
        ResolveInfo resolveInfo = (ResolveInfo) params[0];
        PackageManager packageManager = (PackageManager) params[1];
        Drawable drawable = resolveInfo.loadIcon(packageManager);
        BitmapDrawable bitmapDrawable;

        if (drawable instanceof BitmapDrawable) {
            bitmapDrawable = (BitmapDrawable) drawable;
        } else {
            // Render any other drawable type into a bitmap
            Resources res = Resources.getSystem();
            // The bitmap takes the drawable's intrinsic size, at least 1 px a side, as a drawable
            // with no intrinsic size (such as a colour) reports -1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bitmapDrawable = new BitmapDrawable(res, bitmap);
        }

        return new AppItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo.applicationInfo.publicSourceDir, null, bitmapDrawable);
    }

    @Override
    public void onPostExecute(Object o) {
        // listener is read only when the task finishes, so one set after execute() still receives
        // the item; with none set, the result is dropped.
        if (listener != null) {
            listener.onIconLoaded((AppItem) o);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
