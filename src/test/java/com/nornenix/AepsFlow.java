/*
 * Test helpers that take a Robolectric activity through the shared form: fill in the customer,
 * pick a device, press Add Money, choose a bank and confirm. RdService stands in for the
 * fingerprint device's replies, and waitFor polls until the screen reaches the expected state.
 */
package com.nornenix;

import static com.syravio.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;

import stubs.RdService;

/** Drives the form that the AEPS and Aadhaar Pay screens share. */
final class AepsFlow {
    private AepsFlow() {
    }

    /**
     * device is a spinner position; the tests show that position 0 is refused with "Please Select
     * Device Type".
     */
    static void customer(Activity activity, String uid, String mobile, int device) {
        ((EditText) activity.findViewById(R.id.npet_uid)).setText(uid);
        ((EditText) activity.findViewById(R.id.npet_mobile)).setText(mobile);
        select(activity, R.id.npserviceOption, device);
    }

    static void select(Activity activity, int spinner, int position) {
        Spinner view = activity.findViewById(spinner);
        view.setSelection(position);
        // the selection reaches the listener on the next layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Add Money, answered by the RD service: the bank panel opens. */
    static void addMoney(Activity activity) {
        activity.findViewById(R.id.npaepsaddmoney_btn).performClick();
        // An err code of "0" lets the flow go on; the tests show that other codes fail the
        // capture.
        RdService.answer(activity, "0");
        waitFor(() -> activity.findViewById(R.id.llbank).getVisibility() == View.VISIBLE);
    }

    static void pickBank(Activity activity, int position) {
        AutoCompleteTextView banks = activity.findViewById(R.id.bankList);
        // Calls the listener directly with a throwaway parent and view, and passes the position as
        // the id too, so the screen's listener must work from the position alone.
        banks.getOnItemClickListener().onItemClick(new ListView(activity), new View(activity), position, position);
    }

    /** Confirm, then the RD service's INFO and CAPTURE answers; gives the CAPTURE request. */
    static Intent confirm(Activity activity, String errCode) {
        activity.findViewById(R.id.buttonConfirm).performClick();
        RdService.answer(activity, errCode);
        return RdService.answer(activity, errCode);
    }
}
