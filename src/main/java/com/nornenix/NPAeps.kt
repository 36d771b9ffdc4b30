/*
 * Runs a fingerprint-authenticated banking screen in two rounds with an RD service app, then posts
 * the chosen transaction to a web service. The add-money button asks the selected device app for
 * device info, and that first result only reveals the bank and transaction section and clears
 * firststep. The confirm button repeats the device-info request, and this time the result launches
 * a fingerprint capture. After a confirmation dialog, submitTransaction packs the captured PID
 * data into Base64 JSON and postTransaction sends it. The fields transactionType, bankIIn,
 * bankName, amount, pidData and firststep carry state between these asynchronous steps, and the
 * buttons of postTransaction's result dialogs reset them. Receipts and mini statements are
 * rendered as HTML in an off-screen WebView and passed to the print service.
 */
package com.nornenix

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog
import com.nornenix.adapter.BankListAdapter2
import com.nornenix.adapter.ServiceTypeAdapter
import com.nornenix.callback.WebServiceCallback
import com.nornenix.data.AepsConfig
import com.nornenix.data.BankInfo

import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen state lives in fields rather than in views, so callback order matters: firststep decides
 * whether a device-info result reveals the form or starts a capture, and transactionType must be
 * set by the transaction spinner before submitTransaction reads it.
 */
class NPAeps : MainActivity() {
    /**
     * Assigned anew by each showProgressDialog call; hideProgressDialog reads whichever dialog was
     * created last.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Request code of the fingerprint CAPTURE activity; onActivityResult routes its result to
     * handleFingerprintResult.
     */
    private val capturerequest=7000
    /**
     * Positions in the sp_trntype list, which is np_statusttOption without "All Type":
     * onTransactionTypeChanged labels 0 (cashwithdrawposition) as Cash Withdraw, 1 as Balance
     * Enquiry and 2 (mininitypoition) as Mini Statement.
     */
    private var balanceenquiryposition=1
    /**
     * Request code of the INFO device-discovery activity, which both the add-money and confirm
     * buttons start; onActivityResult routes its result to handleDeviceInfoResult.
     */
    private val serviceDiscoveryrequest=7006
    private var mininitypoition=2
    private var cashwithdrawposition=0
    /**
     * True until a device-info result has revealed the bank section; handleDeviceInfoResult
     * launches a capture only while it is false, and each reset sets it back to true.
     */
    var firststep=true
    /**
     * Name of the picked bank, sent as BNM and shown in the confirmation prompt; emptied by
     * resets, which onConfirmClick then rejects for a cash withdrawal.
     */
    var bankName: String=""
    /**
     * Raw PID XML from the capture app, HTML-escaped in place before sending; cleared by resets.
     */
    var pidData: String=""
    /**
     * Package of the RD service app chosen in the device spinner, set through mapper; both the
     * INFO and CAPTURE intents are restricted to it with setPackage.
     */
    var rdServicePackage:String=""
    /**
     * Method code sent both in the JSON body and in the query string: "2", "3" or "4" as set by
     * onTransactionTypeChanged, and "2" again after every reset.
     */
    var transactionType: String=""
    /**
     * IIN of the chosen bank, sent as BIN; it starts at 608112, is replaced when a bank is picked,
     * and is set to 0 by resets, which onConfirmClick treats as no bank for a cash withdrawal.
     */
    var bankIIn:Long=608112
    /**
     * Whole-number amount parsed by onConfirmClick from etamt; sent as AMT and shown in the prompt
     * only for cash withdrawal.
     */
    var amount:Int=0
    /**
     * Created only when fetchBankList receives at least one bank, so it stays null after an empty
     * or failed download.
     */
    var bankAdapter: BankListAdapter2? = null
    lateinit var etamt: EditText
    /**
     * Filled by fetchBankList, which appends and never clears; onAddMoneyClick refuses to continue
     * while it is empty.
     */
    val banks = ArrayList<BankInfo>()
    /**
     * Device names from NPRDserviceType backing the device spinner; index 0 acts as the unselected
     * placeholder in the validations.
     */
    private var rdServiceNS = ArrayList<String>()

    /**
     * Keeps the off-screen WebView referenced while its page loads, because nothing else holds it;
     * onPageFinished clears the field after handing the view to printWebView.
     */
    private var wView: WebView? = null

    /**
     * Wraps a server-supplied HTML fragment in a styled page and prints it once loaded;
     * postTransaction uses it for mini-statement replies.
     */
    private fun loadHtml(html:String) {
        val webView = WebView(this)
        wView = webView
        // Printing starts from onPageFinished so the content is loaded before the print adapter is
        // created; returning false lets the WebView follow any link itself.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                wView = null
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        // The fragment is appended after the style block and before the closing body and html
        // tags.
        val htmlPage: String = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title>" +
                "<style type=\"text/css\">\n body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif \n }\n" +
                ".auto-style2 { text-align: justify; }\n" +
                ".auto-style4 {text-align: right;height: 2px;margin-top: 0px; }\n" +
                "tr { border-bottom: 1px solid black;border-collapse: collapse; }\n\u200B.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif \n}\n" +
                ".newStyle2 {\nborder-collapse: collapse;\n }\n" +
                "</style><script type=\"text/javascript\"></script>\n</head>\n<body onload=\"gotoHtml()\">\n"+
                html + "</body>\n</html>"
        // With a null base URL and no history URL, the page comes straight from the string,
        // decoded as UTF-8; loading is asynchronous, so this returns before printing starts.
        webView.loadDataWithBaseURL(null, htmlPage, "text/HTML", "UTF-8",null)
    }



    /**
     * Builds a receipt table from thirteen values and prints it. showstatusresponse passes every
     * argument through TextUtils.htmlEncode first, because the values are spliced straight into
     * the markup.
     */
    private  fun showReceipt(fnn:String,TRNID:String,TRNTYP:String,TRNDATE:String,BNKNM:String,MNO:String,ADHN:String,ARNO:String,STATUS:String,AMT:String,CCF:String,TAMT:String,ABL:String)
    {

        val webView = WebView(this)
        wView = webView
        // Same load-then-print handling as loadHtml, with the same wView bookkeeping.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                wView = null
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        // Rows appear as Member, Transaction ID, Transaction Type, Transaction Date, Bank Name,
        // Customer No (MNO), Aadhaar No (ADHN), Bank Ref No (ARNO), Available Balance, Status,
        // Amount, Customer Convenience Fees and Total amount; the logo is read from the app's
        // assets folder.
        val htmlPage: String = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>" +
                "<title>AEPS</title><style type=\"text/css\">body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, "+
                "'Trebuchet MS', sans-serif;}.auto-style2 {text-align: justify;}.auto-style4 {text-align: right;height: 2px;"+
                "margin-top: 0px;}tr {border-bottom: 1px solid black;border-collapse: collapse;}"+
                "\u200B.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}"+
                ".newStyle2 {border-collapse: collapse;}</style></head><body ><table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\"><tr><td style=\"border-bottom: none\">"+
                "<table ><tr><td class=\"auto-style2\">&nbsp;</td><td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\"><img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/AEPS_Logo.png\" style=\"height:70px;width:auto;\" /></td></tr></table></td></tr>"+
                "<tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\">"+
                "<tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td><td class=\"auto-style2\">:</td><td id=\"txtMember\" colspan=\"1\">"+fnn+"</td></tr>"+
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td><td class=\"auto-style2\">:</td><td id=\"txtTrnID\" colspan=\"1\">"+
                TRNID+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">"+
                "Transaction Type</td><td class=\"auto-style2\">:</td><td id=\"txtTrnType\">"+TRNTYP+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td><td class=\"auto-style2\">:</td><td id=\"txtTrnDate\">"+
                TRNDATE+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtBankName\" colspan=\"1\">"+BNKNM+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td><td class=\"auto-style2\">:</td >"+
                "<td id=\"txtMobileNo\" colspan=\"1\">"+MNO+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td><td class=\"auto-style2\">:</td>"+
                "<td id=\"txtAadhaarNo\" colspan=\"1\">"+ADHN+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td><td class=\"auto-style2\">:</td>"+
                "<td id=\"txtBankRefNo\" colspan=\"1\">"+ARNO+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td><td class=\"auto-style2\">:</td>"+
                "<td id=\"txtBankRefNo\" colspan=\"1\">"+ABL+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td><td class=\"auto-style2\">:</td>"+
                "<td id=\"txtStatus\">"+STATUS+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td><td class=\"auto-style2\">:</td>"+
                "<td id=\"txtAmount\">"+AMT+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td><td class=\"auto-style2\">:</td>"+
                "<td id=\"txtSCharge\">"+CCF+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td><td class=\"auto-style2\">:</td>"+
                "<td id=\"txtTotalAmount\">"+TAMT+"</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "</table></td></tr><tr><td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\"> <span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>"
        // Returns as soon as loading begins; the print dialog opens later, from onPageFinished.
        webView.loadDataWithBaseURL(null, htmlPage, "text/HTML", "UTF-8",null)
    }

    /**
     * Hands a loaded WebView to the system print service as a job named Document, which opens the
     * print dialog.
     */
    private fun printWebView(view: WebView) {
        var printManager: PrintManager? = null
        // PrintManager exists from KITKAT onward, and createPrintDocumentAdapter with a job-name
        // argument from LOLLIPOP onward, hence the separate version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val ctx = this
            printManager = ctx.getSystemService(Context.PRINT_SERVICE) as PrintManager
        }

        var printAdapter: PrintDocumentAdapter? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = view.createPrintDocumentAdapter("Document")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            val jobName = "Document"
            // Default PrintAttributes leave paper size and orientation to the user in the print
            // dialog.
            printManager!!.print(jobName, printAdapter!!, PrintAttributes.Builder().build())
        }
    }

    /**
     * Lets the base class handle back first, then opens NPHomePage with the pull_in_left and
     * push_out_right animations.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, NPHomePage::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
    /**
     * Sets up both spinners, restores the last chosen device package, wires the buttons and starts
     * the bank-list download; no fingerprint step runs until a button is pressed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_aeps)
        val actionBar = supportActionBar

        // parseColor throws on a colour string it cannot read, and actionBar!! requires the
        // activity theme to supply an action bar.
        val colorDrawable = ColorDrawable(Color.parseColor(AepsConfig.getThemeColor()))
        actionBar!!.setBackgroundDrawable(colorDrawable)

        val etWalletMobile = findViewById<EditText>(R.id.npet_walletmobile)
        // etamt is lateinit and assigned here, so the amount shortcuts and
        // onTransactionTypeChanged depend on onCreate having run.
        etamt = findViewById<EditText>(R.id.npet_walletamount)
        //ACTION DROPDOWN //

        val mapper = HashMap<String, String>() // map of service type and service package
        var transactionStatusType:ArrayList<String>
        // servicetype and rdservicePackages are parallel arrays: the name at index i pairs with
        // the package at index i, so the package array must be at least as long as the name array
        // or the map-filling loop throws.
        var servicetype = resources.getStringArray(R.array.NPRDserviceType) // SERVICE TYPE LIST FROM STRING RESOURCE
        var rdservicePackages = resources.getStringArray(R.array.NPRDservicePackage) // SERVICE PACKAGE LIST FROM STRING RESOURCE
        rdServiceNS = ArrayList(listOf(*servicetype))
        var statustypelist = resources.getStringArray(R.array.np_statusttOption) // Transaction Action LIST FROM STRING RESOURCE
        transactionStatusType =  ArrayList(listOf(*statustypelist))
        // Only the first "All Type" entry is removed; the order of what remains defines the
        // positions held in cashwithdrawposition, balanceenquiryposition and mininitypoition.
        transactionStatusType.remove("All Type")


        // Example: if servicetype[1] is a device name D and rdservicePackages[1] is a package P,
        // then mapper[D] = P, which the device spinner listener later looks up by the selected
        // text.
        for ((a,b) in servicetype.withIndex()) { mapper.put(b,rdservicePackages[a]) } // FILL THE MAP
        val servicefamilyAdapter = ServiceTypeAdapter(this,R.layout.np_listview_raw,R.id.desc,rdServiceNS)
        val aepsserviceAdapter = ServiceTypeAdapter(this,R.layout.np_listview_raw,R.id.desc,transactionStatusType)

        findViewById<Spinner>(R.id.npserviceOption).adapter = servicefamilyAdapter // SET SERVICE TYPE TO ADAPTER
        findViewById<Spinner>(R.id.sp_trntype).adapter = aepsserviceAdapter

        // Restores the device spinner to the package its listener saved; every package is
        // compared, so if one appears twice the last matching index wins.
        for ((a,b) in rdservicePackages.withIndex()) // LOOP TO CHECK WHICH REQ TO SET
        {
            if(this.getPreferences(Context.MODE_PRIVATE).getString(getString(R.string.np_selectedservies), "") == b)
            {
                findViewById<Spinner>(R.id.npserviceOption).setSelection(a)
            }
        }
        // ACTION DROPDOWN //

        findViewById<AutoCompleteTextView>(R.id.bankList).setOnItemClickListener{
                // position indexes the adapter's current, possibly filtered, items. A bank with a
                // name sets bankIIn and bankName and copies the name into txnbank; any other
                // outcome clears both text views but leaves bankIIn and bankName unchanged.
                parent: AdapterView<*>, view: View, position: Int, id: Long ->
            if(bankAdapter!!.count>0){
                val item= bankAdapter!!.getItem(position)!!
                if(item.bankName!=null){
                    bankIIn=item.iin
                    bankName=item.bankName
                    findViewById<AutoCompleteTextView>(R.id.bankList).setText(bankName)
                    findViewById<TextView>(R.id.txnbank).setText(bankName)
                    return@setOnItemClickListener
                }
            }
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            findViewById<TextView>(R.id.txnbank).setText("")
        }

        // Position 0 is the placeholder. Any other pick maps the shown name to its package, stores
        // it in rdServicePackage and saves it in the activity's private preferences so onCreate
        // can restore it.
        findViewById<Spinner>(R.id.npserviceOption).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?, selectedItemView: View?,
                position: Int, id: Long
            ) {
                if(position>0)
                {
                    val serviceopr = findViewById<Spinner>(R.id.npserviceOption).selectedItem.toString()
                    // The !! throws if the spinner text is not a key; this holds only while
                    // rdServiceNS and mapper are built from the same array.
                    rdServicePackage=mapper[serviceopr]!!
                    val sharedPref = this@NPAeps.getPreferences(Context.MODE_PRIVATE) ?: return
                    with (sharedPref.edit()) {
                        putString(getString(R.string.np_selectedservies), rdServicePackage)
                        apply()
                    }
                }
                else{
                    // Choosing the placeholder clears the bank name shown in txnbank;
                    // rdServicePackage keeps its previous value.
                    findViewById<TextView>(R.id.txnbank).setText("")
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
        // Each selection change goes through onTransactionTypeChanged, which updates
        // transactionType and the visible fields.
        findViewById<Spinner>(R.id.sp_trntype).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?, selectedItemView: View?,
                position: Int, id: Long
            ) {
                    onTransactionTypeChanged(position)
            }
            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }

        // Confirm stays hidden until the first device-info result reveals it; it validates the
        // form and starts the second INFO round, which leads to capture.
        findViewById<Button>(R.id.buttonConfirm).setOnClickListener { view -> onConfirmClick(view)}


        // Preset amount shortcuts
        findViewById<TextView>(R.id.fivehundred).setOnClickListener { view -> fillAmount500(view)}
        // The helper names do not match the strings they use: thousand fills the _1500 string, and
        // hundred fills the _1000 string.
        findViewById<TextView>(R.id.thousand).setOnClickListener { view -> fillAmount1500(view)}
        findViewById<TextView>(R.id.hundred).setOnClickListener { view -> fillAmount1000(view)}
        findViewById<TextView>(R.id.txt_twothousand).setOnClickListener { view -> fillAmount2000(view)}
        findViewById<TextView>(R.id.txt_threethousand).setOnClickListener { view -> fillAmount3000(view)}
        findViewById<TextView>(R.id.txt_fivethousand).setOnClickListener { view -> fillAmount5000(view)}

        // Method=1 becomes the query string and the body is empty; the reply fills banks and the
        // bank AutoCompleteTextView.
        fetchBankList("Method=1","")
        findViewById<Button>(R.id.npaepsaddmoney_btn).setOnClickListener { view ->
            onAddMoneyClick(view) }
    }
    /**
     * Checks, in order, the Aadhaar number, device type, a 10-character mobile number, a
     * transaction type, both consents, and then amount and bank for cash withdrawal, and starts
     * the INFO request; the first failed check shows a message and stops.
     */
    private fun onConfirmClick(view:View)
    {
        var amt:String=""
        // amount changes only when etamt has text; an empty field keeps the previous value, and
        // the cash-withdrawal check below rejects an empty field anyway.
        if(etamt.text.toString().length>0)
        {
            amt= etamt.text.toString()
            amount=amt.toInt()
        }
        if (findViewById<EditText>(R.id.npet_uid).text.toString().isEmpty())
        {
            showMessage(this,resources.getString(R.string.plsenteraaharno),R.drawable.nperror)
            findViewById<EditText>(R.id.npet_uid).requestFocus()
        }
        else
        {
            if (findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0)
            {
                showMessage(this, "Please Select Device Type", R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            }
            else if (findViewById<EditText>(R.id.npet_mobile).text.toString().length != 10) {
                showMessage(this, resources.getString(R.string.plsentermobileno), R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            } else {
                // Spinner reports -1 when nothing is selected.
                if (findViewById<Spinner>(R.id.sp_trntype).getSelectedItemPosition() < 0) {
                    showMessage(this, "Please Select Action", R.drawable.nperror)
                    return
                }
                else if (!findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked()) {
                showMessage(this, "Please Accept Agent Consent.", R.drawable.nperror)
                return
            }
                else if (!findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked()) {
                showMessage(this, "Please Accept Customer Consent.", R.drawable.nperror)
                return
            }
                // Only cash withdrawal requires an amount and a bank here; balance enquiry and
                // mini statement go straight to the INFO request.
                if (findViewById<Spinner>(R.id.sp_trntype).getSelectedItemPosition() == cashwithdrawposition)
                {
                    if (etamt.text.toString().isEmpty()) {
                        showMessage(this, resources.getString(R.string.npplsenteramnt), R.drawable.nperror)
                        etamt.requestFocus()
                        return
                    }
                    else if (amount <= 0) {
                        showMessage(this, resources.getString(R.string.npplsentercrectamnt), R.drawable.nperror)
                        etamt.requestFocus()
                        return
                    }
                    else if (bankName == "" || bankIIn == 0L) {
                        showMessage(this, "Please Select Bank", R.drawable.nperror)
                        findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
                        return
                    }
                }
               // firststep is already false whenever Confirm is visible, so this INFO result leads
               // handleDeviceInfoResult to launch the fingerprint capture; the chooser is limited
               // to the package picked in the device spinner.
               try {
                   val intent = Intent("in.gov.uidai.rdservice.fp.INFO")
                   intent.setPackage(rdServicePackage)
                   startActivityForResult(
                       Intent.createChooser(
                           intent,
                           "Select app for fingerprint capture"
                       ), serviceDiscoveryrequest
                   )
               } catch (e: Exception) {
                   e.printStackTrace()
               }
           }
        }
    }
    /**
     * The preset shortcuts only replace the amount text with a string resource; amount itself is
     * parsed on confirm.
     */
    private fun fillAmount500(view:View)
    {
        etamt.setText(resources.getString(R.string._500))
    }
    private fun fillAmount1500(view:View)
    {
        etamt.setText(resources.getString(R.string._1500))
    }
    private fun fillAmount1000(view:View)
    {
        etamt.setText(resources.getString(R.string._1000))
    }
    private fun fillAmount2000(view:View)
    {
        etamt.setText(resources.getString(R.string._2000))
    }
    private fun fillAmount3000(view:View)
    {
        etamt.setText(resources.getString(R.string._3000))
    }
    private fun fillAmount5000(view:View)
    {
        etamt.setText(resources.getString(R.string._5000))
    }
    /**
     * First-round entry point: after checking the Aadhaar number, the mobile length, the device
     * type and that banks has loaded, it asks the RD service for device info, and with firststep
     * true that result only reveals the transaction section.
     */
    private fun onAddMoneyClick(view:View)
    {
        if(findViewById<EditText>(R.id.npet_uid).text.toString().length==0)
        {
            showMessage(this,resources.getString(R.string.plsenteraaharno) ,R.drawable.nperror)
            findViewById<EditText>(R.id.npet_uid).requestFocus()
        }
        else if (findViewById<EditText>(R.id.npet_mobile).text.toString().length != 10) {
            showMessage(this,resources.getString(R.string.plsentermobileno) ,R.drawable.nperror)
            findViewById<EditText>(R.id.npet_uid).requestFocus()
        }

        else if(findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition==0)
        {
            showMessage(this,"Please Select Device Type" ,R.drawable.nperror)
            findViewById<Spinner>(R.id.npserviceOption).requestFocus()
        }
        else if(banks.size==0)
        {
            showMessage(this,"Bank List is Not Found Please Try After Some time" ,R.drawable.nperror)
            findViewById<Spinner>(R.id.npserviceOption).requestFocus()
        }
        else {
            try {
                val intent = Intent("in.gov.uidai.rdservice.fp.INFO")
                intent.setPackage(rdServicePackage)
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        "Select app for fingerprint capture"
                    ), serviceDiscoveryrequest
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Posts HTML as the raw body with method appended as the query string, and fills banks from a
     * JSON array reply whose elements carry IIN and BankName.
     */
    private fun fetchBankList(method:String,HTML:String) {
        // The progress dialog opens before the request and is hidden in the error callback and at
        // the end of the response callback.
        showProgressDialog(this)
        val request = AndroidNetworking.post("https://api.aeps-gateway.example/NPWAPI/AEPS1Service.ashx?$method")
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(HTML)
        request.build().getAsString(object : StringRequestListener {
            override fun onError(error: ANError) {
                hideProgressDialog()
                showMessage(this@NPAeps,"" + error.toString(),R.drawable.nperror)
            }

            override fun onResponse(sRresponse: String) {
                // Only a reply starting with "[" is parsed as the bank list; any other text is
                // shown to the user as an error.
                if (sRresponse.startsWith("["))
                {
                    val jsonarray = JSONArray(sRresponse)

                    for( x in  0 until jsonarray.length())
                    {
                        val jsonobject = jsonarray.getJSONObject(x)
                        val bank  = BankInfo()
                        // Each element needs IIN and BankName keys; getLong and getString throw
                        // JSONException otherwise.
                        bank.iin = jsonobject.getLong("IIN")
                        bank.bankName = jsonobject.getString("BankName")
                        banks.add(bank)
                    }
                    // The adapter is attached only when at least one bank arrived.
                    if(banks.size>0) {
                        bankAdapter = BankListAdapter2(this@NPAeps, R.layout.np_listview_raw, banks)
                        findViewById<AutoCompleteTextView>(R.id.bankList).setAdapter(bankAdapter)
                    }
                }
                else
                {
                    showMessage(this@NPAeps,sRresponse,R.drawable.nperror)
                }
                hideProgressDialog()
            }
        })
    }

    /**
     * Takes the PID_DATA extra from a successful capture and asks the operator to confirm the
     * type, the bank and, for cash withdrawal, the amount. On OK it calls submitTransaction; an
     * empty PID shows a retry message instead.
     */
    private fun handleFingerprintResult(data: Intent) {
            val extras = data.extras
            if (extras != null)
            {
                var type = ""
                // A missing PID_DATA extra yields the "" default, which the check below turns into
                // the retry message.
                pidData = extras.getString("PID_DATA","")
                if(pidData!="" && pidData.isNotEmpty())
                {

                    try{
                        // Example: a withdrawal of 500 at bank B gives a prompt with "Type : Cash
                        // Withdraw", then "Bank : B", then "Amount : 500"; the amount line is
                        // added only at cashwithdrawposition.
                        type="Please Confirm Transaction \n                Type : " +
                                "${findViewById<TextView>(R.id.txnaction).text}"+
                                "\n                Bank : "+bankName+
                                "\n                 "
                        if (findViewById<Spinner>(R.id.sp_trntype).getSelectedItemPosition() == cashwithdrawposition)
                        {
                            type=type+"Amount : "+amount
                        }
                    }catch (ex:NullPointerException){
                        ex.printStackTrace()
                        showMessage(this,resources.getString(R.string.nperror_occured),R.drawable.nperror)
                    }
                    // The PID is HTML-encoded in place, so the RDCI value sent later carries
                    // "&lt;" and "&gt;" instead of "<" and ">".
                    pidData=TextUtils.htmlEncode(pidData)
                    // The dialog is cancelable, so dismissing it without OK sends nothing; pidData
                    // stays set until the next reset or capture.
                    val myDialog = AwesomeInfoDialog(this)
                    myDialog.setTitle(AepsConfig.getDialogTitle())
                    myDialog.setMessage(type)
                    myDialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    myDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    myDialog.setCancelable(true)
                    myDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    myDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    myDialog.setPositiveButtonTextColor(R.color.white)
                    myDialog.setPositiveButtonClick {
                        submitTransaction()
                    }
                    myDialog.show()
                }
                else
                {
                    showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
                }
            }
    }

    /**
     * Packs the session, key, transaction and customer fields and the escaped PID into JSON,
     * Base64-encodes it and posts it with transactionType as the Method query value.
     */
    private fun submitTransaction()
    {
        val request = JSONObject()
        // A failing put is only logged, so the request is still sent with the fields added before
        // the failure.
        try {
            request.put("SSNID", AepsConfig.getSessionId())
            request.put("ASKEY", AepsConfig.getAuthKey())
            request.put("Method",transactionType)
            request.put("UID",findViewById<EditText>(R.id.npet_uid).text)
            request.put("CNO",findViewById<EditText>(R.id.npet_mobile).text)
            request.put("BIN",bankIIn)
            request.put("BNM",bankName)
            request.put("AMT",amount)
            request.put("TMD","31")
            request.put("LAT",AepsConfig.getLatitude())
            request.put("LNG",AepsConfig.getLongitude())
            // pidData already holds the HTML-escaped PID from handleFingerprintResult; trim drops
            // surrounding whitespace.
            request.put("RDCI", pidData.trim())
        }catch (ex:Exception)
        {
            ex.printStackTrace()
        }
        val requestData =request.toString()
        val encodeddata:String= encodeBase64(requestData)
        // Example: transactionType "3" gives "&Method=3", and postTransaction appends it after
        // "?", making the query "?&Method=3".
        val m="&Method="+transactionType
        this.postTransaction(m,encodeddata)
    }


        /**
         * Reads the INFO result. A NOTREADY status or empty info shows an error; otherwise
         * firststep chooses between revealing the transaction section on the first round and
         * launching the CAPTURE intent on later rounds.
         */
        private fun handleDeviceInfoResult(data: Intent)
        {
            val extras = data.extras
            if (extras != null) {
                var errorMsg = ""
                val rdDeviceInfo = extras.getString("RD_SERVICE_INFO", "")
                if (rdDeviceInfo != null) {
                    // The check covers the whole RD_SERVICE_INFO text, so NOTREADY anywhere in it
                    // counts as a device that is not ready.
                    if (rdDeviceInfo.contains("NOTREADY")) {
                        errorMsg = getString(R.string.nprdservicestatus)
                    } else {
                        // Reads the same extra again; an empty string here leads to the
                        // nprdservicestatusother message.
                        val result = extras.getString("RD_SERVICE_INFO", "")
                        if (result == null || result == "" || result.isEmpty() == true) {
                            errorMsg = getString(R.string.nprdservicestatusother)
                        } else {
                            if (firststep) {
                                // The section is revealed only while llbank is hidden and banks
                                // has loaded, and firststep is cleared only in that case; if
                                // either condition fails, the call neither reveals the section nor
                                // captures.
                                if (findViewById<LinearLayout>(R.id.llbank).visibility == View.GONE && banks.size > 0) {
                                    findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.GONE
                                    findViewById<Button>(R.id.buttonConfirm).visibility = View.VISIBLE
                                    findViewById<Spinner>(R.id.sp_trntype).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.llbank).visibility = View.VISIBLE
                                    // Starts with cash withdrawal and repeats
                                    // onTransactionTypeChanged's setup for it, including
                                    // transactionType "2".
                                    findViewById<Spinner>(R.id.sp_trntype).setSelection(cashwithdrawposition)
                                    if (findViewById<Spinner>(R.id.sp_trntype).getSelectedItemPosition() == cashwithdrawposition) {
                                        findViewById<TextView>(R.id.txnaction).text = "Cash Withdraw"
                                        etamt.visibility = View.VISIBLE
                                        findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.VISIBLE
                                        findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.VISIBLE

                                        transactionType = "2"
                                    }
                                    firststep = false
                                }
                            } else {
                                try {
                                    // On later rounds the capture goes to the same package as the
                                    // INFO request.
                                    val capturefp = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                                    capturefp.setPackage(rdServicePackage)
                                    var piddata = ""
                                    try {
                                        val deviceInfo = extras.getString("DEVICE_INFO", "")
                                        // only the content of <additional_info> is passed on as custom options
                                        if (deviceInfo.contains("<additional_info>")) {
                                            // 17 is the length of "<additional_info>", so the
                                            // substring starts right after the opening tag.
                                            // Example:
                                            // "<x><additional_info><Param/></additional_info></x>"
                                            // yields "<Param/>". If the closing tag is missing,
                                            // the second substring throws and piddata keeps
                                            // everything after the opening tag.
                                            piddata = deviceInfo.substring(
                                                    deviceInfo.indexOf("<additional_info>") + 17
                                            )
                                            piddata = piddata.substring(
                                                    0,
                                                    piddata.indexOf("</additional_info>")
                                            )
                                        }
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }

                                    // Only the CustOpts content changes between captures; every
                                    // Opts attribute is fixed, with empty otp and wadh values.
                                    capturefp.putExtra(
                                            "PID_OPTIONS",
                                            "<PidOptions ver=\"1.0\"" + "><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\"" + " pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>" + piddata + "</CustOpts></PidOptions>"
                                    )
                                    startActivityForResult(
                                            Intent.createChooser(
                                                    capturefp,
                                                    "Select app for fingerprint capture"
                                            ),
                                            capturerequest
                                    )
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }
                    // Shown only when one of the two checks above set a message.
                    if(errorMsg!="")
                    {
                        showMessage(this,errorMsg,R.drawable.nperror)
                    }
                }
            } else {
                Toast.makeText(this@NPAeps, "b null ", Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Returns Base64 of the string's UTF-8 bytes; the DEFAULT flag wraps output lines every 76
         * characters and ends with a newline, so "{}" becomes "e30=" plus a newline.
         */
        fun encodeBase64(encodeMe:String):String{
            val encode=encodeMe.toByteArray(Charsets.UTF_8)
            return Base64.encodeToString(encode,Base64.DEFAULT)
        }
    /**
     * Shows the fields each transaction type needs and sets the Method code sent later: "2" for
     * cash withdrawal, "3" for balance enquiry and "4" for mini statement; positions outside these
     * branches return without changes.
     */
    private  fun onTransactionTypeChanged(position: Int)
    {
        if(position==cashwithdrawposition)
        {
            findViewById<TextView>(R.id.txnaction).text = "Cash Withdraw"
            etamt.visibility=View.VISIBLE
            // Cash withdrawal shows the amount field, the bank row and both amount-shortcut rows.
            findViewById<TableRow>(R.id.trbankdetails).visibility=View.VISIBLE
            findViewById<AutoCompleteTextView>(R.id.bankList).visibility=View.VISIBLE
            transactionType="2"
            findViewById<LinearLayout>(R.id.lltvamtref1).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.lltvamtref2).visibility=View.VISIBLE
        }
        else if(position==balanceenquiryposition)
        {
            // Balance enquiry hides and empties the amount field and the shortcut rows but keeps
            // the bank picker visible.
            findViewById<TextView>(R.id.txnaction).text = "Balance Enquiry"
            etamt.visibility=View.GONE
            findViewById<TableRow>(R.id.trbankdetails).visibility=View.VISIBLE
            findViewById<AutoCompleteTextView>(R.id.bankList).visibility=View.VISIBLE
            transactionType="3"
            findViewById<LinearLayout>(R.id.lltvamtref1).visibility=View.GONE
            findViewById<LinearLayout>(R.id.lltvamtref2).visibility=View.GONE
            etamt.setText("")
        }
        else if(position==mininitypoition)
        {
            // Mini statement uses the same layout as balance enquiry; its reply is handled
            // separately in postTransaction.
            findViewById<TextView>(R.id.txnaction).text = "Mini Statement"
            etamt.visibility=View.GONE
            findViewById<TableRow>(R.id.trbankdetails).visibility=View.VISIBLE
            findViewById<AutoCompleteTextView>(R.id.bankList).visibility=View.VISIBLE
            transactionType="4"
            findViewById<LinearLayout>(R.id.lltvamtref1).visibility=View.GONE
            findViewById<LinearLayout>(R.id.lltvamtref2).visibility=View.GONE
            etamt.setText("")
        }
        else if(position==0)
        {
            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
            transactionType="2"
            etamt.setText("")
            findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
            findViewById<EditText>(R.id.npet_uid).setText("")
            findViewById<EditText>(R.id.npet_mobile).setText("")
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            pidData=""
            bankName=""
            bankIIn=0
            amount=0
            findViewById<EditText>(R.id.npet_mobile).setText("")
            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
            findViewById<LinearLayout>(R.id.llbank).visibility=View.GONE
            findViewById<EditText>(R.id.npet_uid).requestFocus()
            firststep=true
            return
        }
        else
        {
            return
        }
        // Reached only after one of the three transaction branches, moving focus to the bank
        // picker.
        findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
    }
    /**
     * Dispatches by request code only when resultCode is RESULT_OK, and ignores a null data Intent
     * silently; any other result code shows a retry message chosen by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK)
        {
            if (requestCode == capturerequest)
            {
                data?.let { data ->
                    handleFingerprintResult(data)
                }
            }
            else if (requestCode == serviceDiscoveryrequest) // in.gov.uidai.rdservice.fp.INFO
            {
                data?.let { data ->
                    handleDeviceInfoResult(data)
                }

            }
        }
        else
        {
            var errorMsg = ""
            if (requestCode == capturerequest) {
                errorMsg = "Fingerprint capture failed! , please try again"
            } else if (requestCode == serviceDiscoveryrequest) {
                errorMsg = "Service Discovery Failed! , please try again"
            } else {
                errorMsg = "Something went wrong! , please try again"
            }
            showMessage(this, errorMsg, R.drawable.nperror)
        }
    }
    /**
     * Requests the stored record of a finished transaction for the receipt; the ID is HTML-escaped
     * because it is placed inside the TID element.
     */
    private fun fetchTransactionRecord(TrnId:String)
    {
        val statement = "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>" + TextUtils.htmlEncode(TrnId) + "</TID>"
        // callWebService is inherited; the JSON it passes to onResponse goes to
        // showstatusresponse, which builds and prints the receipt.
        callWebService(statement, "NPWA_AEPSTrnRecData", "AppService.asmx", this, object : WebServiceCallback {
            override fun onResponse(jsonObject: JSONObject) {
                super.onResponse(jsonObject)
                showstatusresponse(jsonObject)
            }
        })
    }

    /**
     * Creates a fresh ProgressDialog on every call and stores it, replacing any earlier one, then
     * swaps in the npprogress_dialog layout on a transparent window.
     */
    public override fun showProgressDialog(c: Context) {
        try {
            progressDialog = ProgressDialog(c)
            progressDialog.show()
            if (progressDialog.window != null) {
                progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // setContentView follows show() because the dialog builds its own layout when first
            // shown, which would replace a layout set earlier.
            progressDialog.setContentView(R.layout.npprogress_dialog)
            progressDialog.isIndeterminate = true
            // Neither back nor an outside touch closes it; only hideProgressDialog does.
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            showMessage(c, c.resources.getString(R.string.nperror_occured), R.drawable.nperror)
        }
    }

    /**
     * Sends the Base64 payload as the CData form field and interprets the reply: a JSON object
     * with Success, Error or other keys, or plain text. Each path except a null Success with no
     * usable Error ends in a dialog or print whose completion resets the form.
     */
    private  fun postTransaction(method:String,htmlTRN:String)
    {
        showProgressDialog(this)
        // Unlike fetchBankList, this posts to the NPWAPIWH path; method is appended raw, so it
        // must already be safe to use in a query.
        val request = AndroidNetworking.post("https://api.aeps-gateway.example/NPWAPIWH/AEPS1Service.ashx?$method")
        request.setPriority(Priority.MEDIUM)
        request.addBodyParameter("CData", htmlTRN)
        request.setContentType("application/text")
        request.build().getAsString(object : StringRequestListener {
            override fun onError(error: ANError) {
                hideProgressDialog()
                showMessage(this@NPAeps,"Anerror" + error.getErrorDetail(),R.drawable.nperror)
            }
            override fun onResponse(sRresponse: String)
            {
                // Only replies beginning with "{" are parsed as JSON, and JSONObject throws on
                // malformed text.
                if (sRresponse.startsWith("{"))
                {
                    hideProgressDialog()
                    val obj=JSONObject(sRresponse)
                    // Success is checked before Error, so a reply carrying both is treated by its
                    // Success value.
                    if(obj.has("Success"))
                    {
                        // a mini statement comes back as ready-made HTML and is printed directly
                        if(transactionType=="4")
                        {
                            // Any other Success value for a mini statement falls through to the
                            // regular success dialog below.
                            if(obj.getString("Success").startsWith("<"))
                            {
                                // After printing, the form is reset at once, without waiting for a
                                // button.
                                loadHtml(obj.getString("Success"))
                                transactionType="2"
                                etamt.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName=""
                                bankIIn=0
                                amount=0
                                pidData=""
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility=View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                firststep=true
                                return
                            }
                        }
                        // getString turns a JSON null into the text "null", so this separates a
                        // real success message from a null Success field.
                        if(obj.getString("Success")!="null")
                        {
                            val myDialog = AwesomeInfoDialog(this@NPAeps)
                            myDialog.setTitle(AepsConfig.getDialogTitle())
                            myDialog.setMessage(obj.getString("Success")+"\n DO you want reciept ?")
                            myDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor)
                            myDialog.setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                            myDialog.setCancelable(true)
                            myDialog.setPositiveButtonText(getString(R.string.dialog_yes_button))
                            myDialog.setNegativeButtonText(getString(R.string.dialog_no_button))
                            myDialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            myDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            myDialog.setPositiveButtonTextColor(R.color.white)
                            myDialog.setNegativeButtonTextColor(R.color.white)
                            myDialog.setPositiveButtonClick {
                                // The receipt is fetched only when the reply carries TrnID, and
                                // the form is reset either way; unlike the error resets, these
                                // re-tick both consent boxes.
                                if (obj.has("TrnID")) {
                                    fetchTransactionRecord(obj.getString("TrnID"))
                                }
                                transactionType="2"
                                etamt.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName=""
                                bankIIn=0
                                amount=0
                                pidData=""
                                findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
                                findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility=View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                firststep=true
                            }
                            // Declining the receipt performs the same reset without fetching the
                            // record.
                            myDialog.setNegativeButtonClick {
                                transactionType="2"
                                etamt.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName=""
                                bankIIn=0
                                amount=0
                                pidData=""
                                findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
                                findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility=View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                firststep=true
                            }
                            myDialog.show()
                        }
                        else
                        {
                            // With a null Success and no usable Error, the reply is dropped with
                            // no dialog and no reset; the progress dialog is already hidden by
                            // then.
                            if(!obj.has("Error") || obj.getString("Error")=="null")
                            {
                                return
                            }
                            val myDialog = AwesomeInfoDialog(this@NPAeps)
                            myDialog.setTitle(AepsConfig.getDialogTitle())
                            myDialog.setMessage(obj.getString("Error"))
                            myDialog.setColoredCircle(R.color.dialogErrorBackgroundColor)
                            myDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            myDialog.setCancelable(true)
                            myDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            myDialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            myDialog.setPositiveButtonTextColor(R.color.white)
                            // Error resets leave the consent boxes as they were.
                            myDialog.setPositiveButtonClick {
                                transactionType="2"
                                etamt.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName=""
                                bankIIn=0
                                amount=0
                                pidData=""
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility=View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                firststep=true
                            }
                            myDialog.show()
                        }
                        return
                    }
                    if(obj.has("Error"))
                    {
                        // Error without Success shows the same error dialog; a null Error again
                        // ends quietly, without a reset.
                        if(obj.getString("Error")=="null")
                        {
                            return
                        }
                        val myDialog = AwesomeInfoDialog(this@NPAeps)
                        myDialog.setTitle(AepsConfig.getDialogTitle())
                        myDialog.setMessage(obj.getString("Error"))
                        myDialog.setColoredCircle(R.color.dialogErrorBackgroundColor)
                        myDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                        myDialog.setCancelable(true)
                        myDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                        myDialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                        myDialog.setPositiveButtonTextColor(R.color.white)
                        myDialog.setPositiveButtonClick {
                            transactionType="2"
                            etamt.setText("")
                            findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).setText("")
                            findViewById<EditText>(R.id.npet_mobile).setText("")
                            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                            bankName=""
                            bankIIn=0
                            amount=0
                            pidData=""
                            findViewById<EditText>(R.id.npet_mobile).setText("")
                            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                            findViewById<LinearLayout>(R.id.llbank).visibility=View.GONE
                            findViewById<EditText>(R.id.npet_uid).requestFocus()
                            firststep=true
                        }
                        myDialog.show()
                        return
                    }
                    // Neither key: the raw JSON is shown with every brace removed, so
                    // {"Msg":"Done"} becomes "Msg":"Done", and braces inside values disappear too.
                    val message = sRresponse.replace("{", "").replace("}", "")
                    val myDialog = AwesomeInfoDialog(this@NPAeps)
                    myDialog.setTitle(AepsConfig.getDialogTitle())
                    myDialog.setMessage(message)
                    myDialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    myDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    myDialog.setCancelable(true)
                    myDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    myDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    myDialog.setPositiveButtonTextColor(R.color.white)
                    myDialog.setPositiveButtonClick {
                        transactionType="2"
                        etamt.setText("")
                        findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                        findViewById<EditText>(R.id.npet_uid).setText("")
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                        bankName=""
                        bankIIn=0
                        amount=0
                        pidData=""
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                        findViewById<LinearLayout>(R.id.llbank).visibility=View.GONE
                        findViewById<EditText>(R.id.npet_uid).requestFocus()
                        firststep=true
                    }
                    myDialog.show()
                }
                else
                {
                    // Non-JSON replies are shown verbatim, and OK triggers the same reset.
                    hideProgressDialog()
                    val myDialog = AwesomeInfoDialog(this@NPAeps)
                    myDialog.setTitle(AepsConfig.getDialogTitle())
                    myDialog.setMessage(sRresponse)
                    myDialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    myDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    myDialog.setCancelable(true)
                    myDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    myDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    myDialog.setPositiveButtonTextColor(R.color.white)
                    myDialog.setPositiveButtonClick {
                        transactionType="2"
                        etamt.setText("")
                        findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                        findViewById<EditText>(R.id.npet_uid).setText("")
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                        bankName=""
                        bankIIn=0
                        amount=0
                        pidData=""
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                        findViewById<LinearLayout>(R.id.llbank).visibility=View.GONE
                        findViewById<EditText>(R.id.npet_uid).requestFocus()
                        firststep=true
                    }
                    myDialog.show()
                }
            }
        })
    }

    /**
     * Requires showProgressDialog to have run at least once, since progressDialog is lateinit; it
     * dismisses only the most recently created dialog.
     */
    public override fun hideProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Turns the record reply into a receipt. STCODE 0 with an STMSG object prints it; STCODE 0
     * with any other STMSG, or a non-zero STCODE, shows STMSG as an error. A missing key or
     * unparsable number falls to the generic error message.
     */
    private  fun showstatusresponse(obj:JSONObject)
    {
        try {
                if(obj.getInt("STCODE")==0)
                {
                    if(obj.get("STMSG") is JSONObject)
                    {
                        val aobj=obj.getJSONObject("STMSG")
                        // AMT and CCF are parsed as Double only for the total; the receipt shows
                        // their original trimmed strings.
                        val AMT=aobj.getString("AMT").toDouble()
                        val CCF=aobj.getString("CCF").toDouble()
                        val member=aobj.getString("FRNM").trim()
                        val trnId=aobj.getString("TRNID").trim()
                        // Example: TRNID "T1" and ARNO "A9" give "T1 | A9" in the Transaction ID
                        // row.
                        val trnIdWithArn=trnId+" | "+aobj.getString("ARNO").trim()
                        val trnType=aobj.getString("TRNTYP").trim()
                        val trnDate=aobj.getString("TRNDATE").trim()
                        val bankNm=aobj.getString("BKNM").trim()
                        val mobileNo=aobj.getString("CMOBNO").trim()
                        // UIDVID fills the Aadhaar No row, and BRNO the Bank Ref No row.
                        val uidVid=aobj.getString("UIDVID").trim()
                        val brNo=aobj.getString("BRNO").trim()
                        val status=aobj.getString("STATUS").trim()
                        val amt=aobj.getString("AMT").trim()
                        val ccf=aobj.getString("CCF").trim()
                        // Example: AMT "1000" and CCF "10.5" give "1010.5", and a whole sum keeps
                        // a trailing .0, so 1000 and 10 give "1010.0".
                        val totalAmount=(AMT+CCF).toString()

                        // Each value, including ABL read inline, is HTML-escaped before
                        // showReceipt splices it into the markup.
                        showReceipt(TextUtils.htmlEncode(member),TextUtils.htmlEncode(trnIdWithArn),TextUtils.htmlEncode(trnType),
                            TextUtils.htmlEncode(trnDate),TextUtils.htmlEncode(bankNm),TextUtils.htmlEncode(mobileNo),
                            TextUtils.htmlEncode(uidVid),TextUtils.htmlEncode(brNo),TextUtils.htmlEncode(status),
                            TextUtils.htmlEncode(amt),TextUtils.htmlEncode(ccf),TextUtils.htmlEncode(totalAmount),
                            TextUtils.htmlEncode(aobj.getString("ABL").trim()))
                    }
                    else
                    {
                        showMessage(this,obj.getString("STMSG"),R.drawable.nperror)
                    }
                }
                else
                {
                    showMessage(this,obj.getString("STMSG"),R.drawable.nperror)
                }
            }
            catch (ex:Exception)
            {
                ex.printStackTrace()
                showMessage(this,resources.getString(R.string.nperror_occured),R.drawable.nperror)
            }
        }

}
