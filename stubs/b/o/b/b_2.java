// Stand-in for androidx.loader.content.Loader (short names): loads data and hands it to one listener.
package b.o.b;

public class b_2<D> {
    private a<D> mListener;

    /** Registers the listener that receives the loaded data (registerListener). */
    public void d(int id, a<D> listener) {
        mListener = listener;
    }

    /** Starts loading (startLoading). */
    public void c() {
        a();
    }

    /** Starts a new load, dropping any running one (forceLoad). */
    public void a() {
        onForceLoad();
    }

    /** Cancels the running load; its data is not delivered (cancelLoad). */
    public boolean b() {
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
            mListener.a(this, data);
        }
    }

    /** Listener for the loaded data (OnLoadCompleteListener). */
    public interface a<D> {
        void a(b_2<D> loader, D data);
    }
}
