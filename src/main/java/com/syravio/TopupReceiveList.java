/*
 * Fetches and shows a list of topup receive records from a remote SOAP service, narrowed by a date
 * range and a set of statuses picked in a slide-up filter fragment. onCreate sets the range to
 * today with no status and runs the first load. onResult turns the picked labels into the fields
 * fromdate, todate and status_code, then reloads. loadTopupReceiveList reads those same fields
 * into an XML request, and on a successful reply it refills topupItems and rebinds the
 * RecyclerView. Because the loader reads these shared fields, each filter result must update them
 * before the reload, which onResult does.
 */
package com.syravio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.allmodulelib.BasePage;
import com.allmodulelib.model.TopupReceiveItem;
import com.allmodulelib.model.UserSession;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syravio.adapter.TopupReceiveAdapter;
import com.syravio.filter.FilterController;
import com.syravio.util.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing Callbacks lets the filter fragment hand its selections back through onResult.
 * AnimationListener needs the four empty animation hooks below.
 */
public class TopupReceiveList extends BaseActivity implements
        AAH_FabulousFragment.Callbacks, AAH_FabulousFragment.AnimationListener {

    private RecyclerView reportList;
    private TextView noDataText;
    /**
     * Backing list for the adapter. The same instance is cleared and refilled on each successful
     * response, and then passed to a new adapter.
     */
    private ArrayList<TopupReceiveItem> topupItems;

    /**
     * Created empty in onCreate and returned by getFilterMap, so every holder of that reference
     * shares this one map.
     */
    private ArrayMap<String, List<String>> filterMap;
    private FilterController filterController;
    /**
     * Comma-joined server status codes, sent as the ST element. For example, picking Pending and
     * Rejected gives "0,9". It stays at its last value until a result with a status entry arrives.
     */
    private String status_code = "";
    /**
     * Dates are built as day/month/year with no zero padding. For example, day 5 of month 3 gives
     * "5/3/" followed by the four-digit year.
     */
    private String fromdate = "";
    private String todate = "";

    /**
     * Finishes this screen and opens HomePage with CLEAR_TOP, so an existing HomePage in the task
     * is brought forward and the activities above it are cleared. The backpage extra with value
     * "report" is passed for HomePage to read.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        Intent returnIntent = new Intent(TopupReceiveList.this, HomePage.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.putExtra("backpage", "report");
        startActivity(returnIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreportinput);
        // Installs CrashHandler only when it is not already the default handler, so recreating the
        // activity does not replace it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();

        setToolbarTitle(getResources().getString(R.string.topuprcv));

        ImageView back = findViewById(R.id.back);
        // The toolbar back icon goes through onBackPressed, so it behaves the same as the system
        // back key.
        back.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        reportList = findViewById(R.id.rcReportList);
        noDataText= findViewById(R.id.txtNodata);
        topupItems= new ArrayList<>();
        filterMap = new ArrayMap<>();
        // Calendar.MONTH is zero-based, hence the +1. The first load covers today only.
        Calendar endcal = Calendar.getInstance();
        int endYear = endcal.get(Calendar.YEAR);
        int endMonth = endcal.get(Calendar.MONTH) + 1;
        int endDay = endcal.get(Calendar.DAY_OF_MONTH);
        fromdate = endDay + "/" + endMonth + "/" + endYear;
        todate = endDay + "/" + endMonth + "/" + endYear;

        FloatingActionButton fabFilter = findViewById(R.id.fab_filter);
        // Linking the fragment to the FAB lets it open from and close back into that button.
        filterController = FilterController.newInstance();
        filterController.setParentFab(fabFilter);

        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterController.show(getSupportFragmentManager(),filterController.getTag());
            }
        });
        // The first load runs before any filter is chosen, using today's range and an empty
        // status.
        loadTopupReceiveList();
    }
    /**
     * Exposes the shared filter map, which the filter fragment can use to read or keep selections.
     */
    public ArrayMap<String, List<String>> getFilterMap() {
        return filterMap;
    }


    /**
     * Required by AnimationListener and left empty. The list does not react to filter sheet
     * animations.
     */
    @Override
    public void onOpenAnimationStart() {

    }

    @Override
    public void onOpenAnimationEnd() {

    }

    @Override
    public void onCloseAnimationStart() {

    }

    @Override
    public void onCloseAnimationEnd() {

    }



    /**
     * These labels must match the strings tested in onResult() (case is ignored). An unmatched
     * status label is sent as an empty code.
     */
    public List<String> getStatusOptions() {
        List<String> status_options = new ArrayList<>();
        status_options.add("Pending");
        status_options.add("Accepted");
        status_options.add("Rejected");

        return status_options;
    }
    /**
     * These labels must match the date branches in onResult(). "Today's Trn" and any unmatched
     * label falls into the final else, which selects today only.
     */
    public List<String> getDateOptions() {
        List<String> date_options = new ArrayList<>();
        date_options.add("Today's Trn");
        date_options.add("Yesterday's Trn");
        date_options.add("Last 2 Days Trn");
        date_options.add("Last 7 Days Trn");
        date_options.add("This Month Trn");
        date_options.add("Last 2 Months Trn");

        return date_options;
    }

    /**
     * The fragment passes either the string "swiped_down", when it is dismissed by a swipe, or an
     * ArrayMap from key to selected labels. A swipe returns without reloading. Any other object is
     * cast, so it must be such a map. An empty map, or one missing a key, keeps that field's
     * previous value but still triggers a reload. Keys other than "date" and "status" are ignored.
     */
    @Override
    public void onResult(Object ob) {
        if (!ob.toString().equalsIgnoreCase("swiped_down")) {

            ArrayMap<String, List<String>> selectedFilters = (ArrayMap<String, List<String>>) ob;
            if (selectedFilters.size() != 0) {
                for (Map.Entry<String, List<String>> mapEntry : selectedFilters
                        .entrySet()) {
                    switch (mapEntry.getKey()) {
                        case "date":
                            // If several date labels arrive, each one overwrites fromdate and
                            // todate, so the last one in the list wins.
                            for (String dateset : mapEntry.getValue()) {
                                if (dateset.equalsIgnoreCase("Yesterday's Trn")) {
                                    Calendar cal = Calendar.getInstance();
                                    // Calendar.add rolls across month and year boundaries. For
                                    // example, the first of a month becomes the last day of the
                                    // previous month.
                                    cal.add(Calendar.DAY_OF_MONTH, -1);
                                    int year = cal.get(Calendar.YEAR);
                                    int month = cal.get(Calendar.MONTH) + 1;
                                    int day = cal.get(Calendar.DAY_OF_MONTH);
                                    fromdate = day + "/" + month + "/" + year;
                                    todate = day + "/" + month + "/" + year;
                                }else if (dateset.equalsIgnoreCase("Last 2 Days Trn")){
                                    Calendar sDate = Calendar.getInstance();
                                    int startYear = sDate.get(Calendar.YEAR);
                                    int startMonth = sDate.get(Calendar.MONTH) + 1;
                                    int startDay = sDate.get(Calendar.DAY_OF_MONTH);
                                    Calendar sDate2 = Calendar.getInstance();
                                    // Going back two days gives a three-day inclusive range. For
                                    // example, if today is day 10, the range runs from day 8 to
                                    // day 10.
                                    sDate2.add(Calendar.DAY_OF_MONTH, -2);
                                    int startYear2 = sDate2.get(Calendar.YEAR);
                                    int startMonth2 = sDate2.get(Calendar.MONTH) + 1;
                                    int startDay2 = sDate2.get(Calendar.DAY_OF_MONTH);


                                    fromdate = startDay2 + "/" + startMonth2 + "/" + startYear2;
                                    todate = startDay + "/" + startMonth + "/" + startYear;
                                }else if (dateset.equalsIgnoreCase("Last 7 Days Trn")){
                                    Calendar sDate = Calendar.getInstance();
                                    int startYear = sDate.get(Calendar.YEAR);
                                    int startMonth = sDate.get(Calendar.MONTH) + 1;
                                    int startDay = sDate.get(Calendar.DAY_OF_MONTH);
                                    Calendar sDate2 = Calendar.getInstance();
                                    // Seven days back means that, if today is day 10, the range
                                    // runs from day 3 to day 10, which is eight days inclusive.
                                    sDate2.add(Calendar.DAY_OF_MONTH, -7);
                                    int startYear2 = sDate2.get(Calendar.YEAR);
                                    int startMonth2 = sDate2.get(Calendar.MONTH) + 1;
                                    int startDay2 = sDate2.get(Calendar.DAY_OF_MONTH);


                                    fromdate = startDay2 + "/" + startMonth2 + "/" + startYear2;
                                    todate = startDay + "/" + startMonth + "/" + startYear;
                                }else if (dateset.equalsIgnoreCase("This Month Trn")){
                                    Calendar sDate = Calendar.getInstance();
                                    int startYear = sDate.get(Calendar.YEAR);
                                    int startMonth = sDate.get(Calendar.MONTH) + 1;
                                    int startYear2 = sDate.get(Calendar.YEAR);
                                    int startMonth2 = sDate.get(Calendar.MONTH) + 1;
                                    int startDay2 = sDate.get(Calendar.DAY_OF_MONTH);


                                    // Runs from the first of the current month through today.
                                    fromdate = "1" + "/" + startMonth + "/" + startYear;
                                    todate = startDay2 + "/" + startMonth2 + "/" + startYear2;
                                }else if (dateset.equalsIgnoreCase("Last 2 Months Trn")){
                                    Calendar sDate = Calendar.getInstance();
                                    // The start month is two months back, on day 1. From month 3
                                    // this gives 1/1 to today. From month 1 it rolls to month 11
                                    // of the previous year.
                                    sDate.add(Calendar.MONTH,-2);
                                    int startYear = sDate.get(Calendar.YEAR);
                                    int startMonth = sDate.get(Calendar.MONTH) + 1;
                                    int startDay = 1;

                                    Calendar eDate=Calendar.getInstance();
                                    int endYear = eDate.get(Calendar.YEAR);
                                    int endMonth = eDate.get(Calendar.MONTH) + 1;
                                    int endDay = eDate.get(Calendar.DAY_OF_MONTH);

                                    fromdate = startDay + "/" + startMonth + "/" + startYear;
                                    todate = endDay + "/" + endMonth + "/" + endYear;

                                }else {
                                    // Reached for "Today's Trn" and for any label not matched
                                    // above. It resets the range to today.
                                    Calendar cal = Calendar.getInstance();
                                    int year = cal.get(Calendar.YEAR);
                                    int month = cal.get(Calendar.MONTH) + 1;
                                    int day = cal.get(Calendar.DAY_OF_MONTH);
                                    fromdate = day + "/" + month + "/" + year;
                                    todate = day + "/" + month + "/" + year;
                                }

                            }
                            break;

                        case "status":
                            // The array is sized to the number of selected labels. An unmatched
                            // label leaves an empty slot that still gets a comma. For example,
                            // ["0", ""] joins to "0,". All three labels join to "0,1,9", and no
                            // labels give "".
                            String[] status = new String[mapEntry.getValue().size()];
                            int statusIndex = 0;
                            for (String statusLabel : mapEntry.getValue()) {
                                // server codes: 0 pending, 1 accepted, 9 rejected
                                if (statusLabel.equalsIgnoreCase("Pending")) {
                                    status[statusIndex] = "0";
                                } else if (statusLabel.equalsIgnoreCase("Accepted")) {
                                    status[statusIndex] = "1";
                                } else if (statusLabel.equalsIgnoreCase("Rejected")) {
                                    status[statusIndex] = "9";
                                }else {
                                    status[statusIndex] = "";
                                }
                                statusIndex++;
                            }
                            this.status_code = TextUtils.join(",", status);

                            break;
                    }
                }
            }
            // Every non-swipe result reloads, even when nothing changed.
            loadTopupReceiveList();
        }
    }


    /**
     * Checks the network, shows a progress dialog, builds the request from the current filter
     * fields, and posts it. The list and visibility updates all happen in the asynchronous
     * listener, not in this method.
     */
    public void loadTopupReceiveList() {
        try {
            // When offline, it returns before the progress dialog is shown, so nothing is left
            // open.
            if (!BasePage.isNetworkAvailable(this)) {
                BasePage.showMessage(this,
                        getResources().getString(R.string.checkinternet),
                        R.drawable.error);
                return;
            }

            BasePage.showProgressDialog(this);
            String ServiceCode = "TRL";
            // Credentials come from UserSession and are trimmed. fromdate, todate and status_code
            // are inserted exactly as onCreate or onResult left them.
            String strRequest = "<MRREQ><REQTYPE>" + ServiceCode
                    + "</REQTYPE>" + "<MOBILENO>" + UserSession.getMobileNo().trim()
                    + "</MOBILENO>" + "<SMSPWD>" + UserSession.getSmsPassword().trim()
                    + "</SMSPWD>"
                    + "<FDT>" +fromdate+ "</FDT>"
                    + "<TDT>" +todate+ "</TDT>" +
                    "<ST>" +status_code+ "</ST></MRREQ>";
            // The XML payload is wrapped as the body of the named operation by buildSoapRequest,
            // inherited from BaseActivity.
            String strReq = buildSoapRequest(strRequest, "GetTopupReceiveList");
            final String URL = "https://api.topup-service.example/mobileWSA/Service.asmx";
            ANRequest.PostRequestBuilder anReq = AndroidNetworking.post(URL);
            anReq.setContentType("application/soap+xml");
            // String.getBytes() with no argument encodes using the platform default charset.
            anReq.addByteBody(strReq.getBytes());
            anReq.setPriority(Priority.HIGH);
            // The tag lets this request be found or cancelled by name through AndroidNetworking.
            anReq.setTag("GetTopupReceiveList");
            anReq.build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    // A null parse result is reported as "Data Parsing Error" instead of reading
                    // fields.
                    JSONObject jsonObj = BasePage.parseResponse(response);
                    if (jsonObj != null) {
                        JSONObject jObj = null;
                        try {
                            jObj = jsonObj.getJSONObject("MRRESP");
                            int statuscode = jObj.getInt("STCODE");
                            // STCODE 0 means success. Any other code shows STMSG as the error text
                            // and leaves the current list untouched.
                            if (statuscode == 0) {
                                JSONArray jsonar = null;
                                JSONObject json = null;
                                // Old rows are dropped only once a successful reply arrives, so a
                                // failed request keeps the previous data.
                                if(topupItems.size()>0){
                                    topupItems.clear();
                                }


                                // STMSG is an array when there are several rows and a single
                                // object when there is one. Both branches map the same eight
                                // fields. getString throws if a field is missing, which sends
                                // control to the catch below without rebinding the list.
                                if (jObj.get("STMSG") instanceof JSONArray) {// its an array
                                    jsonar = jObj.getJSONArray("STMSG");
                                    for (int i = 0; i < jsonar.length(); i++) {
                                        JSONObject jsondata =jsonar.getJSONObject(i);
                                        TopupReceiveItem item = new TopupReceiveItem();
                                        item.setOrderDate(jsondata.getString("ORDERDATE"));
                                        item.setOrderAmount(jsondata.getString("ORDERAMT"));
                                        item.setPaymentMode(jsondata.getString("PAYMENTMODE"));
                                        item.setTopupDate(jsondata.getString("TOPUPDATE"));
                                        item.setTopupAmount(jsondata.getString("TOPUPAMT"));
                                        item.setTopupBy(jsondata.getString("TOPUPBY"));
                                        item.setWtn(jsondata.getString("WTN"));
                                        item.setStatus(jsondata.getString("STATUS"));
                                        topupItems.add(item);
                                    }
                                } else {// its an object
                                    json = jObj.getJSONObject("STMSG");
                                    TopupReceiveItem item = new TopupReceiveItem();
                                    item.setOrderDate(json.getString("ORDERDATE"));
                                    item.setOrderAmount(json.getString("ORDERAMT"));
                                    item.setPaymentMode(json.getString("PAYMENTMODE"));
                                    item.setTopupDate(json.getString("TOPUPDATE"));
                                    item.setTopupAmount(json.getString("TOPUPAMT"));
                                    item.setTopupBy(json.getString("TOPUPBY"));
                                    item.setWtn(json.getString("WTN"));
                                    item.setStatus(json.getString("STATUS"));
                                    topupItems.add(item);
                                }
                                // A new adapter and layout manager are set on every successful
                                // load. An empty STMSG array shows the no-data text instead.
                                if(topupItems.size()>0){
                                    TopupReceiveAdapter adapter=new TopupReceiveAdapter(TopupReceiveList.this, topupItems,R.layout.card_item_topupreceivelist);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(TopupReceiveList.this);
                                    reportList.setLayoutManager(mLayoutManager);
                                    reportList.setItemAnimator(new DefaultItemAnimator());
                                    reportList.setAdapter(adapter);
                                    noDataText.setVisibility(View.GONE);
                                    reportList.setVisibility(View.VISIBLE);
                                }else{
                                    reportList.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }

                            } else {
                                BasePage.showMessage(TopupReceiveList.this,
                                        jObj.getString("STMSG"), R.drawable.error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.closeProgressDialog();
                        }
                    } else {
                        BasePage
                                .showMessage(
                                        TopupReceiveList.this,
                                        "Data Parsing Error",
                                        R.drawable.error);

                    }
                    // Runs for every onResponse path that does not throw, so the dialog closes
                    // after both success and server-reported errors.
                    BasePage.closeProgressDialog();
                }

                @Override
                public void onError(ANError anError) {
                    // Network and HTTP failures close the dialog first, then show the ANError
                    // text.
                    BasePage.closeProgressDialog();
                    BasePage.showMessage(TopupReceiveList.this, anError.toString(), R.drawable.error);
                }
            });


        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Closes the progress dialog when the screen is left. The request itself is not cancelled, so
     * onResponse can still run afterwards.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BasePage.closeProgressDialog();
    }

}
