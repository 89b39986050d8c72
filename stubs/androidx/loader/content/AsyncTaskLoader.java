// Stand-in for androidx.loader.content.AsyncTaskLoader: loads on a background thread, delivers on the main thread.
package androidx.loader.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Marks the running load; a load whose mark is no longer here is not delivered. */
    private volatile Object mRunning;

    public AsyncTaskLoader(Context context) {
    }

    public abstract D loadInBackground();

    @Override
    protected void onForceLoad() {
        Object load = new Object();
        mRunning = load;
        new Thread(() -> {
            D data = loadInBackground();
            mHandler.post(() -> {
                // A dropped load's data is discarded; the real class passes it to onCanceled.
                if (mRunning == load) {
                    mRunning = null;
                    deliverResult(data);
                }
            });
        }).start();
    }

    @Override
    protected boolean onCancelLoad() {
        boolean running = mRunning != null;
        mRunning = null;
        return running;
    }
}
