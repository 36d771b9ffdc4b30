/*
 * Drives the NPSelfBank screen under Robolectric against a StandInServer that is started fresh for
 * each test, so no agent bank account exists when a test begins. The helpers pick a dropdown entry
 * by its position and submit the account form. Assertions read the screen's alert dialogs through
 * Screens and check what the server was sent through its received list.
 */
package com.nornenix;

import static com.syravio.Screens.answer;
import static com.syravio.Screens.message;
import static com.syravio.Screens.sent;
import static com.syravio.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.syravio.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NPSelfBankTest {
    private StandInServer server;
    private NPSelfBank activity;

    @Before
    public void setUp() throws Exception {
        // The server has to be started before the activity is built: start() sets the api.origin
        // property the requests go to, and the screen asks the server as soon as it is set up.
        // StandInServer answers "No Bank Found" only to an NPWAGABL request while no account has
        // been added.
        server = StandInServer.start();
        activity = Robolectric.buildActivity(NPSelfBank.class).setup().get();
        // no agent bank yet: the server says so
        assertEquals("No Bank Found", answer(DialogInterface.BUTTON_POSITIVE));
        settle();
    }

    @After
    public void tearDown() {
        // stop() also clears api.origin, which also undoes any Screens.serveText call a test made.
        server.stop();
    }

    /**
     * Calls the dropdown's item-click listener directly instead of opening the dropdown. The
     * parent and view it passes are new empty views, so this works only while the screen's
     * listener goes by the position or id.
     */
    private void pickBank(int position) {
        AutoCompleteTextView input = activity.findViewById(R.id.np_edtbankList);
        input.getOnItemClickListener().onItemClick(new ListView(activity), new View(activity), position, position);
    }

    /**
     * The screen's checks run on the click, so a refusal can be read with message() right after
     * this returns. The bank is whatever pickBank chose earlier.
     */
    private void fill(String account, String ifsc) {
        ((EditText) activity.findViewById(R.id.edt_npaccountno)).setText(account);
        ((EditText) activity.findViewById(R.id.edt_npifsc)).setText(ifsc);
        activity.findViewById(R.id.btn_npsumbit).performClick();
    }

    @Test
    public void dropdownFillsFromTheServersBanks() {
        AutoCompleteTextView input = activity.findViewById(R.id.np_edtbankList);
        // The count and the name at position 2 come from the server's data file, so they change
        // with it.
        assertEquals(4, input.getAdapter().getCount());
        assertEquals("Bank of Baroda", input.getAdapter().getItem(2).toString());
        pickBank(2);
        // The id is the bank's BankID from the server, not its position: position 2 gives "3"
        // here, and position 1 gives "2" in the add test.
        assertEquals("3", activity.getSelectedBankId());
        assertEquals("Bank of Baroda", input.getText().toString());
    }

    @Test
    public void eachMissingFieldIsRefused() {
        // No bank has been picked, so the bank check fires even though both fields are filled.
        // Each later call leaves one field empty after a bank is picked, which shows the checks
        // run in the order bank, account, IFSC.
        fill("123456789", "SBIN0001234");
        assertEquals("Please Select Bank", message());
        pickBank(0);
        fill("", "SBIN0001234");
        assertEquals("Please Enter Account Number", message());
        fill("123456789", "");
        assertEquals("Please Enter IFSC Code", message());
        // None of the refusals reached the server: no request there holds the Method 7 text that
        // an add sends.
        assertFalse(sent(server, "\"Method\":\"7\""));
    }

    @Test
    public void aValidBankIsStoredAndListed() {
        // Position 1 gives BKID "2". The 12-digit account fits the server's 9-to-18-digit rule,
        // and the IFSC fits its 11-character pattern, so the add succeeds.
        pickBank(1);
        fill("123456789012", "PUNB0123400");
        settle();
        assertEquals("Bank Account Added Successfully", message());
        assertTrue(sent(server, "\"Method\":\"7\",\"BKID\":\"2\",\"ACNO\":\"123456789012\""));
        // A success clears all three inputs, while the error reply in anErrorReplyIsShown keeps
        // them.
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_npaccountno)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_npifsc)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.np_edtbankList)).getText().toString());
        RecyclerView banks = activity.findViewById(R.id.rv_bankList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_bankname).getVisibility());
        // a single bank arrives as an object: no "Select" entry
        Screens.waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getItemCount() == 1);
        // the picked bank is cleared with the form: the next account needs a bank again
        fill("5550001112", "SBIN0001234");
        assertEquals("Please Select Bank", message());

        pickBank(0);
        // A different account number is used, because the server refuses an ACNO that has already
        // been added.
        fill("5550001112", "SBIN0001234");
        settle();
        // two banks arrive as an array, behind a "Select" entry
        Screens.waitFor(() -> banks.getAdapter().getItemCount() == 3);
        // Measuring and laying out makes the RecyclerView create child views for its rows; without
        // this pass, getChildAt gives nothing to read.
        banks.measure(0, 0);
        banks.layout(0, 0, 1000, 1000);
        // Child 1 is the first bank after the "Select" entry. The server lists added accounts in
        // the order they were added, so this is the one added from position 1.
        assertEquals("Punjab National Bank", ((TextView) banks.getChildAt(1)).getText().toString());
    }

    @Test
    public void anErrorReplyIsShown() throws Exception {
        pickBank(0);
        // SBIN123 has 7 characters, short of the 11 that the server's IFSC pattern needs, so the
        // reply carries an Error and a null Success.
        fill("123456789", "SBIN123");
        settle();
        assertEquals("Invalid IFSC Code", message());
        assertEquals("123456789", ((EditText) activity.findViewById(R.id.edt_npaccountno)).getText().toString());

        // a plain-text reply closes the progress dialog too
        HttpServer plain = Screens.serveText(new int[] {200}, "Service Unavailable");
        try {
            // api.origin now points at a server that answers every request with plain text and
            // status 200. settle fails by timeout if the progress dialog stays up.
            fill("123456789", "SBIN0001234");
            settle();
        } finally {
            // Stopping this server leaves api.origin pointing at it until tearDown clears the
            // property.
            plain.stop(0);
        }
    }

    @Test
    public void backOpensTheNpHomePageWhichReachesEachScreen() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(NPHomePage.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NPHomePage home = Robolectric.buildActivity(NPHomePage.class).setup().get();
        int[] buttons = {R.id.btn_np_aeps, R.id.btn_np_adharpay, R.id.btn_np_selfbank};
        Class<?>[] screens = {NPAeps.class, NPAdharpay.class, NPSelfBank.class};
        // getNextStartedActivity removes the intent it returns, so each turn of the loop reads
        // only the screen that its own click started.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
