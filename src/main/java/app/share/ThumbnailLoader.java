package app.share;

import android.content.Context;
import android.graphics.Bitmap;

public class ThumbnailLoader  extends b.o.b.a<Bitmap> {
    public final int iconSize;
    public final String packageName;

    /**
     * Package name and icon size are fixed at construction.
     */
    public ThumbnailLoader(Context ctx, String packageName, int iconSize) {
        super(ctx);
        this.iconSize = iconSize;
        this.packageName = packageName;
    }
}
