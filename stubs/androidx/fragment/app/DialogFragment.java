// Stand-in for androidx.fragment.app.DialogFragment: a fragment shown in its own Dialog.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    public Dialog mDialog;
    public boolean mViewDestroyed;
    private boolean mDismissed;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext());
    }

    /**
     * Attaches to the manager's activity and shows the dialog at once. As with the real manager,
     * a fragment that is already added cannot be added again.
     */
    public void show(FragmentManager manager, String tag) {
        if (isAdded()) {
            throw new IllegalStateException("Fragment already added: " + this);
        }
        mDismissed = false;
        mViewDestroyed = false;
        // The tag is ignored here; the real show records it with the fragment.
        manager.attach(this, null);
        mDialog = onCreateDialog(null);
        View view = onCreateView(LayoutInflater.from(mDialog.getContext()), null, null);
        mView = view;
        if (view != null) {
            mDialog.setContentView(view);
            onViewCreated(view, null);
        }
        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    /** Shows the dialog and runs the add at once (show does here already). */
    public void showNow(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void dismiss() {
        dismissInternal(false, false);
    }

    public void dismissInternal(boolean allowStateLoss, boolean fromOnDismiss) {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            if (!fromOnDismiss) {
                onDismiss(mDialog);
            }
        }
        mViewDestroyed = true;
        if (mManager != null) {
            mManager.remove(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) {
            dismissInternal(true, true);
        }
    }
}
