// Stand-in for androidx.fragment.app.Fragment: a piece of UI hosted by a FragmentActivity.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    public Bundle mArguments;
    private boolean mRetainInstance;

    FragmentActivity mHost;
    FragmentManager mManager;
    View mView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public Context getContext() {
        return mHost;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final Resources getResources() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return mHost.getResources();
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void setRetainInstance(boolean retain) {
        // Only stored; nothing here keeps the instance across a configuration change as the real
        // class does.
        mRetainInstance = retain;
    }

    /** Whether the fragment is attached to its activity (from its add until its removal). */
    public final boolean isAdded() {
        return mHost != null;
    }

    public View getView() {
        return mView;
    }

    /** Creates the view with onCreateView and, if there is one, reports it to onViewCreated. */
    View performCreateView(LayoutInflater inflater, ViewGroup container) {
        mView = onCreateView(inflater, container, null);
        if (mView != null) {
            onViewCreated(mView, null);
        }
        return mView;
    }
}
