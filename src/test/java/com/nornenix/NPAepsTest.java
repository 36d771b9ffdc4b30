package com.nornenix;

import static com.nornenix.AepsFlow.addMoney;
import static com.nornenix.AepsFlow.confirm;
import static com.nornenix.AepsFlow.customer;
import static com.nornenix.AepsFlow.pickBank;
import static com.nornenix.AepsFlow.select;
import static com.syravio.Screens.answer;
import static com.syravio.Screens.message;
import static com.syravio.Screens.sent;
import static com.syravio.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syravio.Screens;
import com.syravio.Screens.RecordingPrintManager;
import com.syravio.Screens.RecordingWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, RecordingPrintManager.class})
public class NPAepsTest {
    private static final String UID = "123412341234";
    private static final String MOBILE = "9812345678";
    private StandInServer server;
    private NPAeps activity;

    @Before
    public void setUp() throws Exception {
        // The recorders are static and shared by every test, so each test empties them first.
        RecordingWebView.loaded.clear();
        RecordingPrintManager.jobs.clear();
        server = StandInServer.start();
        activity = Robolectric.buildActivity(NPAeps.class).setup().get();
        waitFor(() -> activity.getBanks().size() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the transaction controls for a customer at the given bank. */
    private void openControls(int bank) {
        customer(activity, UID, MOBILE, 1);
        addMoney(activity);
        pickBank(activity, bank);
    }

    @Test
    public void bankListFillsAndTheDevicePickIsRemembered() {
        AutoCompleteTextView banks = activity.findViewById(R.id.bankList);
        // The dropdown shows each BankInfo through toString, which returns its bankName.
        assertEquals("HDFC Bank", banks.getAdapter().getItem(3).toString());
        select(activity, R.id.npserviceOption, 2);
        NPAeps again = Robolectric.buildActivity(NPAeps.class).setup().get();
        // The device choice carries over into a new instance of the screen.
        assertEquals(2, ((Spinner) again.findViewById(R.id.npserviceOption)).getSelectedItemPosition());
    }

    @Test
    public void addMoneyRefusesAnIncompleteCustomerThenItsInfoRevealsTheControls() {
        activity.findViewById(R.id.npaepsaddmoney_btn).performClick();
        assertEquals("Please Enter Aadhaar Number", message());
        customer(activity, UID, "98123", 1);
        activity.findViewById(R.id.npaepsaddmoney_btn).performClick();
        assertEquals("Please Enter 10 Digit Mobile Number", message());
        customer(activity, UID, MOBILE, 0);
        activity.findViewById(R.id.npaepsaddmoney_btn).performClick();
        assertEquals("Please Select Device Type", message());
        // None of the refused attempts starts the RD service.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());

        customer(activity, UID, MOBILE, 2);
        addMoney(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.npaepsaddmoney_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonConfirm).getVisibility());
        // After Add Money the default type is cash withdrawal, whose type code is "2".
        assertEquals("Cash Withdraw", ((TextView) activity.findViewById(R.id.txnaction)).getText().toString());
        assertEquals("2", activity.getTransactionType());
    }

    @Test
    public void cashWithdrawalIsCapturedRecordedAndItsReceiptPrinted() {
        openControls(0);
        activity.findViewById(R.id.fivehundred).performClick();
        // Rs 500 is chosen with the five-hundred button before confirming.
        Intent capture = confirm(activity, "0");
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        // The capture goes to the package of the device at position 1, and its PID options carry
        // the device serial in CustOpts.
        assertEquals("com.scl.rdservice", capture.getPackage());
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains(
                "<CustOpts><Param name=\"srno\" value=\"RD-STANDIN-0001\"/></CustOpts>"));
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE).contains("Bank : State Bank of India"));
        String success = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cash Withdrawal of Rs 500.00 Successful. Available Balance: Rs 24500.00\n DO you want reciept ?",
                success);
        // Method "2" is the same code getTransactionType gave for cash withdrawal.
        assertTrue(sent(server, "\"Method\":\"2\",\"UID\":\"" + UID + "\",\"CNO\":\"" + MOBILE
                + "\",\"BIN\":607094,\"BNM\":\"State Bank of India\",\"AMT\":500"));
        waitFor(() -> !RecordingWebView.loaded.isEmpty());
        String receipt = Screens.lastHtml();
        // The receipt joins the reply's two reference numbers with " | ".
        assertTrue(receipt.contains("<td id=\"txtTrnID\" colspan=\"1\">TRN100001 | ARN500001</td>"));
        assertTrue(receipt.contains("<td id=\"txtTotalAmount\">502.5</td>"));
        Screens.finishLoading();
        assertEquals("[Document]", RecordingPrintManager.jobs.toString());
        // After the receipt prints, the form is reset: the UID is cleared and the bank panel
        // hidden.
        assertEquals("", ((EditText) activity.findViewById(R.id.npet_uid)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llbank).getVisibility());
    }

    @Test
    public void balanceEnquirySendsMethodThree() {
        openControls(1);
        // Type position 1 is balance enquiry, which hides the amount field.
        select(activity, R.id.sp_trntype, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.npet_walletamount).getVisibility());
        confirm(activity, "0");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Balance Enquiry Successful. Available Balance: Rs 25000.00\n DO you want reciept ?",
                answer(DialogInterface.BUTTON_NEGATIVE));
        // Balance enquiry is sent as Method "3"; the mini statement below is Method "4".
        assertTrue(sent(server, "\"Method\":\"3\""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.npaepsaddmoney_btn).getVisibility());
    }

    @Test
    public void miniStatementIsPrintedAsHtml() {
        openControls(0);
        select(activity, R.id.sp_trntype, 2);
        confirm(activity, "0");
        // One positive answer is enough here: the statement page loads without a receipt question.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !RecordingWebView.loaded.isEmpty());
        assertTrue(sent(server, "\"Method\":\"4\""));
        assertTrue(Screens.lastHtml().contains("<h3>Mini Statement - State Bank of India</h3>"));
        Screens.finishLoading();
        assertEquals(1, RecordingPrintManager.jobs.size());
        // Afterwards the type is back to the cash withdrawal code.
        assertEquals("2", activity.getTransactionType());
    }

    @Test
    public void anErrorReplyIsShownAndTheFormResets() {
        openControls(0);
        ((EditText) activity.findViewById(R.id.npet_walletamount)).setText("30000");
        // An amount above the 25000 balance seen in the enquiry test gets an error reply. Its
        // message is shown and the form resets, clearing the mobile and hiding Confirm.
        confirm(activity, "0");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Insufficient Balance In Customer Account", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", ((EditText) activity.findViewById(R.id.npet_mobile)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonConfirm).getVisibility());
    }

    @Test
    public void aFailedCaptureShowsItsMessage() {
        openControls(0);
        activity.findViewById(R.id.hundred).performClick();
        activity.findViewById(R.id.buttonConfirm).performClick();
        // Only the info request is answered; the capture is then returned as cancelled with no
        // data, which the screen reports as a failed capture.
        stubs.RdService.answer(activity, "0");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("Fingerprint capture failed! , please try again", message());
    }
}
