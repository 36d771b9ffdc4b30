/*
 * Tests the TopupReceiveList screen, which asks StandInServer's SOAP service for TRL rows, along
 * with the report screen and the home page's buttons. Each test starts a fresh StandInServer from
 * the default data file and sets a login. Requests are checked through server.received, where the
 * newest entry comes first. After one SOAP call, index 0 holds its path and index 1 holds its
 * inner request XML, which is why the tests read get(1) and clear the list before a call they
 * check.
 */
package com.syravio;

import static com.syravio.Screens.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.model.UserSession;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TopupReceiveListTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The opening TRL request carries this number and password as MOBILENO and SMSPWD, so the
        // session has to be set before any screen is built.
        UserSession.setLogin("9876543210", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TopupReceiveList open() {
        TopupReceiveList activity = Robolectric.buildActivity(TopupReceiveList.class).setup().get();
        // Waits for the opening request's progress dialog to close, so the list is filled when the
        // test looks at it.
        Screens.settle();
        return activity;
    }

    /**
     * Formats dates the way the server parses them, d/M/yyyy with no leading zeros, so the text
     * matches the request exactly. daysAgo counts back from today's local date.
     */
    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("d/M/yyyy", Locale.US).format(day.getTime());
    }

    private static RecyclerView list(TopupReceiveList activity) {
        return activity.findViewById(R.id.rcReportList);
    }

    @Test
    public void opensWithTodaysRowsFromTheServer() {
        TopupReceiveList activity = open();
        // An empty ST asks for every status, and FDT equal to TDT asks for today only. The
        // server's range includes both ends.
        assertTrue(server.received.get(1).contains("<REQTYPE>TRL</REQTYPE><MOBILENO>9876543210</MOBILENO>"
                + "<SMSPWD>secret</SMSPWD><FDT>" + day(0) + "</FDT><TDT>" + day(0) + "</TDT><ST></ST>"));
        RecyclerView list = list(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNodata).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Without a measure and layout pass, the RecyclerView creates no child views to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView wtn = list.getChildAt(0).findViewById(R.id.wtn);
        assertEquals("WTN1001", wtn.getText().toString());
        assertEquals("Topup Receive List", ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
    }

    @Test
    public void aSingleRowIsShownToo() {
        TopupReceiveList activity = open();
        ArrayMap<String, List<String>> pick = new ArrayMap<>();
        pick.put("status", Collections.singletonList("Pending"));
        // onResult takes the picked filters keyed by "status". Pending maps to code 0 in the
        // server's status table, so only the Pending row comes back, and a one-row reply must
        // still fill the list.
        activity.onResult(pick);
        Screens.settle();
        assertTrue(server.received.get(1).contains("<ST>0</ST>"));
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void filterSheetReloadsWithPickedRangeAndStatusesAndSwipeDownDoesNot() {
        TopupReceiveList activity = open();
        activity.findViewById(R.id.fab_filter).performClick();
        // The click commits the sheet's fragment through the main looper; idling runs that commit,
        // so the fragment and its view exist.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Takes the first fragment, which assumes the sheet is the only fragment the activity
        // holds.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertNotNull(sheet);
        View view = sheet.requireView();
        LinearLayout statuses = view.findViewById(R.id.filter_status);
        assertEquals(3, statuses.getChildCount());
        ((CheckBox) statuses.getChildAt(0)).setChecked(true);   // Pending
        ((CheckBox) statuses.getChildAt(2)).setChecked(true);   // Rejected
        RadioGroup dates = view.findViewById(R.id.filter_date);
        ((RadioButton) dates.getChildAt(3)).setChecked(true);   // Last 7 Days Trn
        // The filter map changes as each box is checked, before Apply is pressed.
        assertEquals("[Pending, Rejected]", activity.getFilterMap().get("status").toString());
        // Cleared so that get(1) below is the request that Apply sends.
        server.received.clear();
        view.findViewById(R.id.filter_apply).performClick();
        Screens.settle();
        // Pending and Rejected map to codes 0 and 9. The fourth radio button starts the range
        // seven days back. The assertion message is the request itself, so it is shown if the
        // check fails.
        assertTrue(server.received.get(1), server.received.get(1).contains(
                "<FDT>" + day(7) + "</FDT><TDT>" + day(0) + "</TDT><ST>0,9</ST>"));
        // Pending today and Rejected five days ago
        assertEquals(2, list(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.fab_filter).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sheet = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        server.received.clear();
        // Cancelling the sheet, unlike pressing Apply, must send nothing and must bring the filter
        // button back.
        sheet.requireDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_filter).getVisibility());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void noRowsShowTheServersMessageAndNoData() throws Exception {
        // Stopped so a replacement server can be started from a changed data file.
        server.stop();
        Path data = Files.createTempFile("data", ".json");
        // Copies the default data file with its topups array emptied, so every TRL request finds
        // no row.
        Files.writeString(data, new JSONObject(Files.readString(Paths.get("stubs/data.json")))
                .put("topups", new JSONArray()).toString());
        System.setProperty("stub.data", data.toString());
        try {
            server = StandInServer.start();
        } finally {
            // Cleared once the server has read the file, so later tests start from the default
            // file again.
            System.clearProperty("stub.data");
        }
        TopupReceiveList activity = open();
        // The screen shows the STMSG of the server's STCODE 1 reply as it comes.
        assertEquals("No Record Found", message());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNodata).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void anUnparseableReplyOrAFailedRequestIsShown() throws Exception {
        // Kept in an array so the running server's reply status can be changed below.
        int[] status = {200};
        HttpServer broken = Screens.serveText(status, "<html>Service Unavailable</html>");
        try {
            // The setUp server keeps running but gets no requests, because serveText has pointed
            // api.origin away from it.
            Robolectric.buildActivity(TopupReceiveList.class).setup();
            // Waits for a dialog other than the progress dialog; here, the one the screen shows
            // when the HTML reply can't be parsed.
            Screens.dialog();
            assertEquals("Data Parsing Error", message());
            // a failed request closes the progress dialog and says why
            status[0] = 503;
            // A new screen sends a new request, which now gets status 503.
            Robolectric.buildActivity(TopupReceiveList.class).setup();
            Screens.settle();
            assertTrue(message().contains("HTTP 503"));
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void offlineShowsCheckInternetWithoutAsking() {
        ConnectivityManager manager = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen refuses before sending anything. The message is there
        // at once, so no wait is needed.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(TopupReceiveList.class).setup();
        assertEquals("Please check your internet connection", message());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void backGoesHomeFromTheListAndToTheListFromTheReport() {
        TopupReceiveList activity = open();
        // The toolbar's back view is pressed here, not the system back.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        assertEquals("report", home.getStringExtra("backpage"));

        TopupReceiveListReport report = Robolectric.buildActivity(TopupReceiveListReport.class).setup().get();
        assertEquals("Topup Receive List", ((TextView) report.findViewById(R.id.toolbar_title)).getText());
        assertEquals(View.GONE, report.findViewById(R.id.outstandinglayout).getVisibility());
        // System back on the report screen returns to the list screen.
        report.onBackPressed();
        assertEquals(TopupReceiveList.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homePageReachesEveryScreen() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        int[] buttons = {R.id.btn_topup_list, R.id.btn_topup_report, R.id.btn_np_home};
        Class<?>[] screens = {TopupReceiveList.class, TopupReceiveListReport.class, com.nornenix.NPHomePage.class};
        // Each getNextStartedActivity call takes out the intent it returns, so each turn sees only
        // the screen its own click started.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Starting the screens leaves the home page open, unlike the back press on the list
        // screen, which finishes it.
        assertFalse(home.isFinishing());
    }
}
