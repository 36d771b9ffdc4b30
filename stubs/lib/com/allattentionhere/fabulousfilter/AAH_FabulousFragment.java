/*
 * Stand-in for the FabulousFilter library's bottom sheet (no registry here serves it): a material
 * BottomSheetDialogFragment. The host activity hears the result through Callbacks.onResult and
 * the opening and closing through AnimationListener; a swipe down or cancel hands on
 * "swiped_down".
 */
package com.allattentionhere.fabulousfilter;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AAH_FabulousFragment extends BottomSheetDialogFragment {
    /** Receives the sheet's result. */
    public interface Callbacks {
        void onResult(Object result);
    }

    /** Hears the sheet open and close. */
    public interface AnimationListener {
        void onOpenAnimationStart();

        void onOpenAnimationEnd();

        void onCloseAnimationStart();

        void onCloseAnimationEnd();
    }

    private View fab;

    /** Keeps the button that opens the sheet; it is hidden while the sheet is up. */
    public void setParentFab(View fab) {
        this.fab = fab;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fab != null) {
            fab.setVisibility(View.INVISIBLE);
        }
        // Both open callbacks fire at once with no animation between them, unlike the library,
        // which morphs the button into the sheet first.
        if (getActivity() instanceof AnimationListener) {
            ((AnimationListener) getActivity()).onOpenAnimationStart();
            ((AnimationListener) getActivity()).onOpenAnimationEnd();
        }
    }

    /** Closes the sheet and hands the result to the host activity. */
    public void closeFilter(Object result) {
        // Closing likewise runs no animation before the result goes out and the sheet is
        // dismissed.
        if (getActivity() instanceof AnimationListener) {
            ((AnimationListener) getActivity()).onCloseAnimationStart();
        }
        if (getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).onResult(result);
        }
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
        if (getActivity() instanceof AnimationListener) {
            ((AnimationListener) getActivity()).onCloseAnimationEnd();
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        closeFilter("swiped_down");
    }
}
