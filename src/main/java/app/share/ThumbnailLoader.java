package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import androidx.loader.content.AsyncTaskLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailLoader  extends AsyncTaskLoader<Bitmap> {
    public final int iconSize;
    public final String path;

    /**
     * Path and icon size are fixed at construction.
     */
    public ThumbnailLoader(Context context, String path, int iconSize) {
        super(context);
        this.iconSize = iconSize;
        this.path = path;
    }

    /**
     * Decodes the image file at path into a square bitmap iconSize pixels wide,
     * cut from the middle of the image; null if the file cannot be read as an image.
     */
    @Override
    public Bitmap loadInBackground() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decodes at the largest power-of-two reduction that still leaves the shorter side at
        // least iconSize, so big photos are not read at full size.
        int sampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= iconSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, iconSize, iconSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Decodes the file with the given options; null if it cannot be opened or read.
     */
    public Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
