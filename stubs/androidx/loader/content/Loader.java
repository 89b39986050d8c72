// Stand-in for androidx.loader.content.Loader: loads data and hands it to one listener.
package androidx.loader.content;

public class Loader<D> {
    private OnLoadCompleteListener<D> mListener;

    /** Registers the listener that receives the loaded data. */
    public void registerListener(int id, OnLoadCompleteListener<D> listener) {
        mListener = listener;
    }

    public void startLoading() {
        // Always loads here; the real class calls onStartLoading, which loads nothing by default.
        forceLoad();
    }

    /** Starts a new load, dropping any running one. */
    public void forceLoad() {
        onForceLoad();
    }

    /** Cancels the running load; its data is not delivered. */
    public boolean cancelLoad() {
        return onCancelLoad();
    }

    protected void onForceLoad() {
    }

    protected boolean onCancelLoad() {
        return false;
    }

    /** Hands the data to the listener. */
    public void deliverResult(D data) {
        if (mListener != null) {
            mListener.onLoadComplete(this, data);
        }
    }

    /** Listener for the loaded data. */
    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }
}
