/*
 * Stand-in for the fabulous-filter bottom sheet under this name (no registry serves it): a
 * material BottomSheetDialogFragment. The host activity hears the result through f_2.l and the
 * opening and closing through e_2; a swipe down or cancel hands on "swiped_down".
 */
package com.allattentionhere.fabulousfilter;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class b_2 extends BottomSheetDialogFragment {
    /** Receives the sheet's result. */
    public interface f_2 {
        void l(Object result);
    }

    /** Hears the sheet open (A, then i) and close (t, then u). */
    public interface e_2 {
        void A();

        void i();

        void t();

        void u();
    }

    private View fab;

    /** Keeps the button that opens the sheet; it is hidden while the sheet is up. */
    public void k2(View fab) {
        this.fab = fab;
    }

    public void H1(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public String L() {
        return getClass().getSimpleName();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fab != null) {
            fab.setVisibility(View.INVISIBLE);
        }
        if (getActivity() instanceof e_2) {
            ((e_2) getActivity()).A();
            ((e_2) getActivity()).i();
        }
    }

    /** Closes the sheet and hands the result to the host activity. */
    protected void close(Object result) {
        if (getActivity() instanceof e_2) {
            ((e_2) getActivity()).t();
        }
        if (getActivity() instanceof f_2) {
            ((f_2) getActivity()).l(result);
        }
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
        if (getActivity() instanceof e_2) {
            ((e_2) getActivity()).u();
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        close("swiped_down");
    }
}
