// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialogFragment: a dialog fragment shown as a bottom sheet.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The library also passes getTheme().
        return new BottomSheetDialog(getContext());
    }
}
