// Stand-in for androidx.fragment.app.FragmentManager: the fragments attached to one host activity.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity mHost;
    private final List<Fragment> mAdded = new ArrayList<>();

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    /**
     * Attaches the fragment to the host activity. Given a container, also creates the fragment's
     * view (inflated from the host) and adds it to the container.
     */
    public void attach(Fragment fragment, ViewGroup container) {
        if (!mAdded.contains(fragment)) {
            mAdded.add(fragment);
        }
        fragment.mHost = mHost;
        fragment.mManager = this;
        if (container != null) {
            View view = fragment.performCreateView(LayoutInflater.from(mHost), container);
            if (view != null) {
                container.addView(view);
            }
        }
    }

    void remove(Fragment fragment) {
        mAdded.remove(fragment);
        fragment.mHost = null;
        fragment.mManager = null;
        fragment.mView = null;
    }
}
