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

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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
public class NPAdharpayTest {
    private static final String UID = "567856785678";
    private static final String MOBILE = "9900011122";
    private StandInServer server;
    private NPAdharpay activity;

    @Before
    public void setUp() throws Exception {
        // The recorders are static, so they are emptied here; otherwise pages and jobs from an
        // earlier test would count.
        RecordingWebView.loaded.clear();
        RecordingPrintManager.jobs.clear();
        server = StandInServer.start();
        activity = Robolectric.buildActivity(NPAdharpay.class).setup().get();
        // Waiting for four banks makes sure the bank list request has been answered before the
        // test acts.
        waitFor(() -> activity.getBanks().size() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openBankPanel() {
        customer(activity, UID, MOBILE, 3);
        addMoney(activity);
        pickBank(activity, 2);
    }

    @Test
    public void theDevicePickedLastTimeIsSelectedOnOpen() {
        select(activity, R.id.npserviceOption, 3);
        NPAdharpay again = Robolectric.buildActivity(NPAdharpay.class).setup().get();
        assertEquals(3, ((Spinner) again.findViewById(R.id.npserviceOption)).getSelectedItemPosition());
        assertEquals("com.acpl.registersdk", again.getServicePackage());
    }

    @Test
    public void addMoneyChecksTheCustomerAndItsInfoRevealsTheBankPanel() {
        // The checks come in order: the Aadhaar number, then a 10-digit mobile ("99" fails), then
        // a device other than position 0.
        activity.findViewById(R.id.npaepsaddmoney_btn).performClick();
        assertEquals("Please Enter Aadhaar Number", message());
        customer(activity, UID, "99", 3);
        activity.findViewById(R.id.npaepsaddmoney_btn).performClick();
        assertEquals("Please Enter 10 Digit Mobile Number", message());
        customer(activity, UID, MOBILE, 0);
        activity.findViewById(R.id.npaepsaddmoney_btn).performClick();
        assertEquals("Please Select Device Type", message());

        openBankPanel();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonConfirm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.npaepsaddmoney_btn).getVisibility());
        // The type spinner stays hidden on this screen once the panel opens.
        assertEquals(View.GONE, activity.findViewById(R.id.sp_trntype).getVisibility());
    }

    @Test
    public void confirmChecksConsentsAndMobile() {
        openBankPanel();
        ((CheckBox) activity.findViewById(R.id.chkAgentConsent)).setChecked(false);
        // Agent consent is checked before customer consent, and the mobile is checked again at
        // confirm, so a 9-digit number is refused here.
        activity.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Please Accept Agent Consent.", message());
        ((CheckBox) activity.findViewById(R.id.chkAgentConsent)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.chkCustomerConsent)).setChecked(false);
        activity.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Please Accept Customer Consent.", message());
        ((EditText) activity.findViewById(R.id.npet_mobile)).setText("990001112");
        activity.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Please Enter 10 Digit Mobile Number", message());
    }

    @Test
    public void aCapturedPaymentIsRecordedAndItsReceiptPrinted() {
        openBankPanel();
        activity.findViewById(R.id.hundred).performClick();
        confirm(activity, "0");
        // The first positive answer accepts the confirmation that shows the amount. The second
        // answers the success message, and yes asks for a receipt.
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE).contains("Amount : 1000"));
        assertEquals("Aadhaar Pay of Rs 1000.00 Successful. Available Balance: Rs 24000.00\n DO you want reciept ?",
                answer(DialogInterface.BUTTON_POSITIVE));
        // The recorded request carries the form's UID and mobile, the picked bank's BIN and name,
        // and the amount.
        assertTrue(sent(server, "\"Method\":\"5\",\"UID\":\"" + UID + "\",\"CNO\":\"" + MOBILE
                + "\",\"BIN\":508505,\"BNM\":\"Bank of Baroda\",\"AMT\":1000"));
        waitFor(() -> !RecordingWebView.loaded.isEmpty());
        String receipt = Screens.lastHtml();
        assertTrue(receipt.contains("src=\"file:///android_asset/images/aeps_logo.png\""));
        // The receipt masks the Aadhaar number as eight X's followed by its last four digits.
        assertTrue(receipt.contains("<td id=\"txtAadhaarNo\" colspan=\"1\">XXXXXXXX5678</td>"));
        assertTrue(receipt.contains("<td id=\"txtTotalAmount\">1005.0</td>"));
        // Once the page finishes loading, a single print job named Document is recorded.
        Screens.finishLoading();
        assertEquals("[Document]", RecordingPrintManager.jobs.toString());
    }

    @Test
    public void anotherErrCodeShowsCaptureFailed() {
        openBankPanel();
        activity.findViewById(R.id.hundred).performClick();
        confirm(activity, "720");
        // With a capture err code other than "0", no request with Method "5" reaches the server.
        assertEquals("Capture Failed", message());
        assertTrue(server.received.stream().noneMatch(request -> request.contains("\"Method\":\"5\"")));
    }

    @Test
    public void anErrorReplyIsShownAndTheFormResets() {
        openBankPanel();
        // No amount button is pressed here. The error reply's message is shown, and the form goes
        // back to its start: UID cleared, bank panel hidden and Add Money shown.
        confirm(activity, "0");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Amount", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", ((EditText) activity.findViewById(R.id.npet_uid)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llbank).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.npaepsaddmoney_btn).getVisibility());
    }
}
