/*
 * Runs a biometric payment screen. The user enters an Aadhaar number, a mobile number and an
 * amount, and picks a device service and a bank; the fingerprint capture app then returns PID XML
 * that is posted to the server. The first button sends an RD service INFO intent, and its reply
 * only reveals the bank panel. The Confirm button sends INFO again, and this time the reply leads
 * to the CAPTURE intent. The captured data passes through a confirmation dialog into
 * submitAepsRequest and submitTransaction. If the user asks for a receipt, it is fetched, rendered
 * in an off-screen WebView and sent to print. The fields bankPanelPending, pidData, bankIin,
 * bankName, amount, method and servicePackage carry the state between these callbacks, and each
 * reset path puts them back.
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
import android.widget.TableLayout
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

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Activity extending MainActivity. It uses the inherited showMessage and callWebService, and
 * overrides the progress dialog helpers. All network replies and activity results come back on
 * callbacks that read and write the fields below, so their values depend on the order in which the
 * user has passed through the two buttons.
 */
class NPAdharpay : MainActivity() {

    /**
     * Spinner labels taken from R.array.NPRDserviceType. Position 0 is treated everywhere as "no
     * device chosen", and both buttons refuse to continue while it is selected.
     */
    private var serviceTypes: ArrayList<String> = ArrayList()
    /**
     * Package name of the RD service app. It is set by the spinner listener when position > 0 and
     * passed to setPackage on both the INFO and the CAPTURE intents. Selecting position 0 later
     * does not clear it.
     */
    var servicePackage = ""
    /**
     * Request code that routes the INFO reply in onActivityResult to handleRdServiceInfo.
     */
    private val serviceDiscoveryRequestCode = 7006
    /**
     * Request code that routes the CAPTURE reply in onActivityResult to onFingerprintCaptured.
     */
    private val fingerprintRequestCode = 7000
    /**
     * Sent twice per transaction: as the "Method" JSON field and as the "&Method=" query parameter
     * in submitAepsRequest. The Yes path and the Success-is-"null" error path set it back to "5".
     * fetchBankList does not read it and uses its own literal.
     */
    var method = "5"
    /**
     * Assigned a new dialog on every showProgressDialog call. dismissProgressDialog reads it, so a
     * dismiss must never run before the first show; reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressDialog:ProgressDialog
    /**
     * Filled only by fetchBankList, which appends and never clears. The first button refuses to go
     * on while it is empty, and handleRdServiceInfo reveals the bank panel only when it holds at
     * least one entry.
     */
    val banks: ArrayList<BankInfo> = ArrayList()
    /**
     * Sent as "BIN". It is replaced when a bank is picked from the list, and every reset sets it
     * to 0, where it stays until another bank is picked.
     */
    var bankIin :Long = 608112
    /**
     * Sent as "BNM" and shown in the confirmation dialog. It is set only by the bank list click
     * handler and cleared by each reset.
     */
    var bankName = ""
    /**
     * Holds the PID XML returned by the capture app. onFingerprintCaptured overwrites it with the
     * HTML-escaped form before anything is sent, and submitAepsRequest sends it trimmed as "RDCI".
     */
    var pidData = ""
    /**
     * Parsed from amountField only when Confirm is pressed with a non-empty field, so an empty
     * field leaves the previous value; after a reset that value is 0. For example, the text "500"
     * gives 500.
     */
    var amount = 0
    /**
     * Bound in onCreate before any listener can fire. The quick-amount labels, the confirmation
     * dialog and the resets all go through this reference.
     */
    lateinit var amountField :EditText
    /**
     * Stays null until fetchBankList receives a non-empty array. The bank list click handler
     * dereferences it with !!, which holds because the list can only offer items once this adapter
     * has been attached.
     */
    var bankAdapter:BankListAdapter2?= null
    /**
     * Two-phase flag. While it is true, an INFO reply only reveals the bank panel and swaps the
     * buttons. Once it is false, the next INFO reply starts fingerprint capture. The resets set it
     * back to true together with hiding the panel, so both phases run again for the next
     * transaction.
     */
    var bankPanelPending = true
    /**
     * Keeps the off-screen receipt WebView referenced from creation until its page has finished
     * and been handed to printing. It is the only field that refers to that view.
     */
    private var receiptWebView: WebView?=null
    /**
     * Handles the capture app's result. A missing Bundle does nothing. An empty PID_DATA shows an
     * error. XML without a success response shows "Capture Failed". Otherwise the data is escaped
     * and a confirmation dialog is shown, whose OK button calls submitAepsRequest.
     */
    private fun onFingerprintCaptured(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            pidData = extras.getString("PID_DATA", "")
            // getString with a default of "" returns "" both when the key is absent and when it is
            // empty, so both cases land here.
            if (pidData == "" || pidData.length == 0) {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
            } else {
                // This check runs on the raw XML, before htmlEncode below turns the quotes into
                // &quot; and stops it matching. Lowercasing accepts errCode in any letter case,
                // but it must be written exactly as errCode="0" with double quotes. Any other
                // value shows "Capture Failed".
                val b = pidData.toLowerCase(Locale.ROOT).contains("resp errcode=\"0\"")
                if (b) {
                    // The text shows the raw field content, while the request sends the amount
                    // that was parsed when Confirm was pressed. The two match unless the field is
                    // edited while the capture app is open. The triple-quoted string keeps its
                    // line breaks and leading spaces as written.
                    var ShowMessage = ""
                    try {
                        ShowMessage = """Please Confirm Transaction 
                Amount : ${amountField.text}
                Bank : $bankName
                 """
                    }catch (e:NullPointerException){
                        e.printStackTrace()
                        showMessage(this,this.resources.getString(R.string.nperror_occured), R.drawable.nperror)
                    }
                    // TextUtils.htmlEncode replaces <, >, &, " and ' with entities. For example,
                    // <Resp errCode="0" becomes &lt;Resp errCode=&quot;0&quot;, and RDCI carries
                    // that escaped form.
                    pidData = TextUtils.htmlEncode(pidData)
                    val nPDialog= AwesomeInfoDialog(this)
                    nPDialog.setTitle(AepsConfig.getDialogTitle())
                    nPDialog.setMessage(ShowMessage)
                    nPDialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    nPDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    // The dialog can be cancelled. Cancelling sends nothing, and pidData keeps its
                    // escaped value until the next capture overwrites it.
                    nPDialog.setCancelable(true)
                    nPDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    nPDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    nPDialog.setPositiveButtonTextColor(R.color.white)
                    // OK is the only path to submitAepsRequest, so no request is ever sent without
                    // this confirmation.
                    nPDialog.setPositiveButtonClick { submitAepsRequest() }
                    nPDialog.show()
                } else {
                    showMessage(this, "Capture Failed", R.drawable.nperror)
                }
            }
        }
    }

    /**
     * Handles the INFO reply. First the status text in RD_SERVICE_INFO is checked. Then either the
     * bank panel is revealed (first phase) or the CAPTURE intent is built and started (second
     * phase), depending on bankPanelPending.
     */
    private fun handleRdServiceInfo(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            val szRdServiceInfo = extras.getString("RD_SERVICE_INFO", "")
            if (szRdServiceInfo == null) {
                return
            }
            // This is a case-sensitive substring test on the whole info text, and it runs before
            // the emptiness check. An empty string contains no "NOTREADY" and falls through to the
            // next check.
            if (szRdServiceInfo.contains("NOTREADY")) {
                showMessage(
                    this,
                    getString(R.string.nprdservicestatus),
                    R.drawable.nperror
                )
                return
            }
            // The same key is read a second time; an empty value shows the generic RD service
            // status message and stops here.
            var szRdServiceInfo0: CharSequence? = extras.getString("RD_SERVICE_INFO", "")
            if (szRdServiceInfo0 == null || szRdServiceInfo0 == "" || szRdServiceInfo0.length == 0) {
                showMessage(
                        this,
                        getString(R.string.nprdservicestatusother),
                        R.drawable.nperror
                )
                return
            }
            // First phase. The device has answered, but no capture happens yet.
            if (bankPanelPending) {
                // The panel is revealed only when it is hidden and the bank list has arrived. If
                // the list is still empty, the flag stays true and the user must press the first
                // button again for another INFO round trip.
                if (findViewById<LinearLayout>(R.id.llbank).visibility == android.view.View.GONE && banks.size > 0) {
                    findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = android.view.View.GONE
                    findViewById<Button>(R.id.buttonConfirm).visibility = android.view.View.VISIBLE
                    findViewById<LinearLayout>(R.id.llbank).visibility = android.view.View.VISIBLE
                    bankPanelPending = false
                }
                // This return runs in every first-phase case, so a single INFO reply never both
                // reveals the panel and starts capture.
                return
            } else {
                try {
                    // The intent is limited to the package chosen in the spinner and wrapped in a
                    // chooser. Its result comes back under fingerprintRequestCode.
                    val fpCaptureIntent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                    fpCaptureIntent.setPackage(servicePackage)
                    // The device's <additional_info> block is passed on as custom PID options
                    var data=""
                    try {
                        val deviceInfo = extras.getString("DEVICE_INFO", "")
                        if(deviceInfo.contains("<additional_info>")){
                            data = deviceInfo
                            // 17 is the length of "<additional_info>", so the substring starts
                            // right after the opening tag. For example,
                            // "<a><additional_info><P/></additional_info></a>" becomes
                            // "<P/></additional_info></a>", and the next step cuts it to "<P/>".
                            data = data.substring(data.indexOf("<additional_info>")+17)
                            try {
                                // If there is no closing tag, indexOf returns -1 and substring
                                // throws. The inner catch keeps everything after the opening tag.
                                // Without DEVICE_INFO the default "" has no tag, so data stays
                                // empty.
                                data = data.substring(0, data.indexOf("</additional_info>"))
                            }catch(e1:Exception){
                                e1.printStackTrace()
                            }
                        }
                    }catch (e:java.lang.Exception){
                        e.printStackTrace()
                    }
                    // All Opts attributes are fixed literals. The only part that varies between
                    // devices is the CustOpts body, taken from the device's additional_info or
                    // left empty.
                    fpCaptureIntent.putExtra(
                            "PID_OPTIONS",
                            "<PidOptions ver=\"1.0\">" +
                                    "<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" " +
                                    "timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/>" +
                                    "<CustOpts>"+data+"</CustOpts>"+
                                    "</PidOptions>"
                    )
                    // Any exception while starting the chooser is only logged, so the user sees no
                    // message and stays on the form.
                    startActivityForResult(
                            Intent.createChooser(fpCaptureIntent, "Select app for fingerprint capture"),
                            fingerprintRequestCode
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // This branch runs only when the INFO result carried no extras Bundle.
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Assembles the transaction JSON from the stored session values, the form fields and the
     * captured PID data. It Base64-encodes the JSON text and hands it to submitTransaction as the
     * request body.
     */
    private fun submitAepsRequest() {
        val jsonRequest = JSONObject()
        try {
            jsonRequest.put("SSNID", AepsConfig.getSessionId())
            jsonRequest.put("ASKEY", AepsConfig.getAuthKey())
            jsonRequest.put("Method", method)
            // The Editable is stored as an object and written out as its text by
            // JSONObject.toString, so UID and CNO go out as JSON strings.
            jsonRequest.put("UID", findViewById<EditText>(R.id.npet_uid).text)
            jsonRequest.put("CNO", findViewById<EditText>(R.id.npet_mobile).text)
            // BIN is a Long and AMT an Int, so both are written as JSON numbers, not strings.
            jsonRequest.put("BIN",bankIin)
            jsonRequest.put("BNM",bankName)
            jsonRequest.put("AMT", amount)
            jsonRequest.put("TMD", "31")
            jsonRequest.put("LAT", AepsConfig.getLatitude())
            jsonRequest.put("LNG", AepsConfig.getLongitude())
            // The trim lambda removes every character up to and including space (code ≤ 32) from
            // both ends of the escaped PID text.
            jsonRequest.put("RDCI", pidData.trim { it <= ' ' })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Because JSONObject.put throws only for invalid keys or values, the catch above is
        // reached only in exceptional cases, and whatever was put before the failure is still
        // sent.
        val tid = jsonRequest.toString()
        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline. For example,
        // the text {} becomes "e30=\n".
        val encodedTid = base64Encode(tid)
        // The query string starts with "&", so the final URL contains "?&Method=" followed by the
        // current method value.
        val data = "&Method=$method"
        // base64Encode is declared nullable but returns the result of Base64.encodeToString
        // directly, which the !! relies on.
        submitTransaction(data,encodedTid!!)
    }

    /**
     * Turns the receipt response into printable values. The receipt is built only when STCODE is 0
     * and STMSG is a JSON object; for any other STCODE, or when STMSG is text, STMSG is shown as a
     * message. For example, {"STCODE":1,"STMSG":"No record"} shows "No record".
     */
    private fun handleTransactionResult(`object`: JSONObject) {
            try {
                // getInt also accepts a numeric string, so "0" and 0 both count as success.
                val response = `object`.getInt("STCODE")
                if (response == 0) {
                    if (`object`.get("STMSG") is JSONObject) {
                        val Response = `object`.getJSONObject("STMSG")
                        // The total is AMT plus CCF as doubles and is printed through
                        // Double.toString, so AMT "500" and CCF "10" give "510.0". A missing key
                        // throws JSONException and a non-numeric amount throws
                        // NumberFormatException. The catch below logs these and shows an error
                        // instead of a receipt.
                        val wAmt = java.lang.Double.valueOf(Response.getString("AMT"))
                        val cCharge = java.lang.Double.valueOf(Response.getString("CCF"))
                        val Tamt = wAmt + cCharge
                        // FRNM goes into the customerName parameter and appears in the receipt's
                        // Member row, whatever the local variable is called.
                        val customerAadhaar: String = Response.getString("FRNM").trim { it <= ' ' }
                        // The two identifiers are joined into one cell. For example, TRNID "T1"
                        // and ARNO "A9" give "T1 | A9".
                        val transactionId: String = Response.getString("TRNID").trim { it <= ' ' }+" | "+Response.getString("ARNO").trim { it <= ' ' }
                        val transactionType: String = Response.getString("TRNTYP").trim { it <= ' ' }
                        val transactionDate: String = Response.getString("TRNDATE").trim { it <= ' ' }
                        val bankName: String = Response.getString("BKNM").trim { it <= ' ' }
                        val mobileNo: String = Response.getString("CMOBNO").trim { it <= ' ' }
                        val aadhaar: String = Response.getString("UIDVID").trim { it <= ' ' }
                        val refNo: String = Response.getString("BRNO").trim { it <= ' ' }
                        val status: String = Response.getString("STATUS").trim { it <= ' ' }
                        // The receipt shows the server's AMT and CCF text exactly as sent, next to
                        // the total computed from their parsed values.
                        val w_amt: String = Response.getString("AMT").trim { it <= ' ' }
                        val cCharge1: String = Response.getString("CCF").trim { it <= ' ' }
                        val Tamt1: String = Tamt.toString()
                        // ABL fills the Available Balance row of the receipt.
                        val wallbalJson: String = Response.getString("ABL").trim { it <= ' ' }
                        // Arguments go in the same order as loadReceiptHtml's parameters; swapping
                        // any two would put the value in the wrong receipt row.
                        loadReceiptHtml(
                                customerAadhaar,
                                transactionId,
                                transactionType,
                                transactionDate,
                                bankName,
                                mobileNo,
                                aadhaar,
                                refNo,
                                status,
                                w_amt,
                                cCharge1,
                                Tamt1,
                                wallbalJson
                        )
                    } else {
                        showMessage(this, `object`.getString("STMSG"), R.drawable.nperror)
                    }
                } else {
                    showMessage(this, `object`.getString("STMSG"), R.drawable.nperror)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showMessage(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
            }
    }

    /**
     * Asks for the stored details of one transaction and passes the JSON reply to
     * handleTransactionResult. The TID is inserted into the request text as given, without
     * escaping.
     */
    private fun fetchTransactionReceipt(tid: String) {
        val str = "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>$tid</TID>"

        // The request text, operation name and service file name go to the inherited
        // callWebService, and this class takes part only through the onResponse callback.
        callWebService(str,"NPWA_AEPSTrnRecData","AppService.asmx",this, object :
                WebServiceCallback {
            override fun onResponse(jsonObject: JSONObject) {
                super.onResponse(jsonObject)
                handleTransactionResult(jsonObject)
            }
        })

    }

    /**
     * POSTs the data string as query parameters and the second argument as the body. A reply
     * starting with "[" is read as an array of objects with IIN and BankName, appended to banks
     * and bound to the bank AutoCompleteTextView; any other reply text is shown as an error
     * message.
     */
    private fun fetchBankList(data: String, callback: String) {
        // The progress dialog is shown before the request and dismissed in both callbacks, so this
        // pair also supplies the first assignment that dismissProgressDialog needs.
        showProgressDialog(this)
        val anRequest = AndroidNetworking.post("https://api.service.example/NPWAPI/AEPS1Service.ashx?$data")
        anRequest.setPriority(Priority.MEDIUM)
        anRequest.addStringBody(callback)
        anRequest.build().getAsString(object : StringRequestListener {

            override fun onError(error: ANError) {
                dismissProgressDialog()
                showMessage(this@NPAdharpay, error.toString(), R.drawable.nperror)
            }

            override fun onResponse(sRresponse: String) {
                if (sRresponse.startsWith("[")) {
                    val jsonArray = JSONArray(sRresponse)
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        val obj: JSONObject = jsonArray.getJSONObject(i)
                        // Despite its name, this variable is a BankInfo: iin comes from IIN read
                        // as a long, and bankName from BankName.
                        val bankName = BankInfo()
                        bankName.iin = obj.getLong("IIN")
                        bankName.bankName = obj.getString("BankName")
                        banks.add(bankName)
                        i++
                    }
                    // An empty array leaves bankAdapter null, and the first button then stops with
                    // the bank list message.
                    if (banks.size > 0) {
                        bankAdapter = BankListAdapter2(this@NPAdharpay, R.layout.np_listview_raw, banks)

                        findViewById<AutoCompleteTextView>(R.id.bankList).setAdapter(bankAdapter)
                    }
                } else {
                    showMessage(this@NPAdharpay, sRresponse, R.drawable.nperror)
                }
                dismissProgressDialog()
            }
        })
    }

    /**
     * Sends the Base64 transaction body and turns the reply into one dialog. The order of tests
     * is: not JSON, Success present, Error present, anything else. Every dialog's buttons end in a
     * reset, except the successful Yes path, which also requests the receipt.
     */
    private fun submitTransaction(data: String, callback: String) {
        showProgressDialog(this)
        val anRequest = AndroidNetworking.post("https://api.service.example/NPWAPIWH/AEPS1Service.ashx?$data")
        anRequest.setPriority(Priority.MEDIUM)
        anRequest.setContentType("application/text")
        anRequest.addStringBody(callback)
        anRequest.build().getAsString(object : StringRequestListener {

            override fun onError(anError: ANError) {
                dismissProgressDialog()
                showMessage(this@NPAdharpay, "Anerror" + anError.getErrorDetail(), R.drawable.nperror)
            }

            override fun onResponse(sRresponse: String) {
                // Only replies that start with "{" are parsed; any other text is shown unchanged
                // in the final branch.
                if (sRresponse.startsWith("{")) {
                    dismissProgressDialog()
                    val response = JSONObject(sRresponse)
                    if (response.has("Success")) {
                        val success = response.getString("Success")
                        // getString returns the text "null" for a JSON null, so this matches a
                        // reply such as {"Success":null,"Error":"Declined"}, which then shows
                        // "Declined".
                        if (success == "null") {
                            // If Error is also missing or null, the method returns after the
                            // progress dialog was dismissed, leaving the form and state as they
                            // were.
                            if (!response.has("Error") || response.getString("Error") == "null") return
                            val nPDialog= AwesomeInfoDialog(this@NPAdharpay)
                            nPDialog.setTitle(AepsConfig.getDialogTitle())
                            nPDialog.setMessage(response.getString("Error"))
                            nPDialog.setColoredCircle(R.color.dialogErrorBackgroundColor)
                            nPDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            nPDialog.setCancelable(true)
                            nPDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            nPDialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            nPDialog.setPositiveButtonTextColor(R.color.white)
                            nPDialog.setPositiveButtonClick {
                                method = "5"
                                resetAfterError()
                            }
                            nPDialog.show()
                            return
                        }
                        val nPDialog= AwesomeInfoDialog(this@NPAdharpay)
                        nPDialog.setTitle(AepsConfig.getDialogTitle())
                        // Yes and No both reset the form. Only Yes requests the receipt, sets
                        // method back to "5" and rechecks both consent boxes. No also rechecks the
                        // boxes but leaves method unchanged.
                        nPDialog.setMessage(response.getString("Success")+"\n DO you want reciept ?")
                        nPDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor)
                        nPDialog.setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                        nPDialog.setCancelable(true)
                        nPDialog.setPositiveButtonText(getString(R.string.dialog_yes_button))
                        nPDialog.setNegativeButtonText(getString(R.string.dialog_no_button))
                        nPDialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        nPDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        nPDialog.setPositiveButtonTextColor(R.color.white)
                        nPDialog.setNegativeButtonTextColor(R.color.white)
                        nPDialog.setPositiveButtonClick {
                            if (response.has("TrnID")) {
                                val tid = response.getString("TrnID")
                                // The receipt request runs asynchronously, and the reset below
                                // runs right away. This has no effect on the receipt, which is
                                // built only from the server's reply fields.
                                fetchTransactionReceipt(tid)
                            }
                            method = "5"
                            amountField.setText("")
                            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).setText("")
                            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                            bankName = ""
                            // Reset to 0, not to the initial field value, and it stays 0 until a
                            // bank is picked again.
                            bankIin = 0
                            amount = 0
                            pidData = ""
                            findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
                            findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
                            findViewById<EditText>(R.id.npet_mobile).setText("")
                            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                            // Hiding the panel and setting bankPanelPending to true together let
                            // the next INFO reply reveal it again through handleRdServiceInfo.
                            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).requestFocus()
                            bankPanelPending = true
                        }
                        nPDialog.setNegativeButtonClick{
                            amountField.setText("")
                            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).setText("")
                            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                            bankName = ""
                            bankIin = 0
                            amount = 0
                            pidData = ""
                            findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
                            findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
                            findViewById<EditText>(R.id.npet_mobile).setText("")
                            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).requestFocus()
                            bankPanelPending = true
                        }
                        nPDialog.show()
                        return
                    }
                    // Reached only when there is no Success key. An Error of JSON null returns
                    // silently.
                    if (response.has("Error")) {
                        val error = response.getString("Error")
                        if (error == "null") return
                        val nPDialog= AwesomeInfoDialog(this@NPAdharpay)
                        nPDialog.setTitle(AepsConfig.getDialogTitle())
                        nPDialog.setMessage(response.getString("Error"))
                        nPDialog.setColoredCircle(R.color.dialogErrorBackgroundColor)
                        nPDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                        nPDialog.setCancelable(true)
                        nPDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                        nPDialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                        nPDialog.setPositiveButtonTextColor(R.color.white)
                        nPDialog.setPositiveButtonClick {
                            resetAfterError()
                        }
                        nPDialog.show()
                        return
                    }
                    // Braces are removed so the remaining key-value text can be read. For example,
                    // {"Msg":"Done"} is shown as "Msg":"Done".
                    val msg = sRresponse.replace("{", "").replace("}", "")
                    val nPDialog= AwesomeInfoDialog(this@NPAdharpay)
                    nPDialog.setTitle(AepsConfig.getDialogTitle())
                    nPDialog.setMessage(msg)
                    nPDialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    nPDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    nPDialog.setCancelable(true)
                    nPDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    nPDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    nPDialog.setPositiveButtonTextColor(R.color.white)
                    nPDialog.setPositiveButtonClick {
                        resetAfterError()
                    }
                    nPDialog.show()
                } else {
                    // Non-JSON replies, such as plain server text, are shown unchanged.
                    dismissProgressDialog()
                    val nPDialog= AwesomeInfoDialog(this@NPAdharpay)
                    nPDialog.setTitle(AepsConfig.getDialogTitle())
                    nPDialog.setMessage(sRresponse)
                    nPDialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    nPDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    nPDialog.setCancelable(true)
                    nPDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    nPDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    nPDialog.setPositiveButtonTextColor(R.color.white)
                    nPDialog.setPositiveButtonClick {
                        resetAfterError()
                    }
                    nPDialog.show()
                }
            }
        })
    }

    /**
     * Puts the form back to its first phase: fields cleared, bank panel hidden, first button
     * shown, state values zeroed and bankPanelPending set to true. It leaves method and the two
     * consent checkboxes unchanged.
     */
    private fun resetAfterError() {
        amountField.setText("")
        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).setText("")
        findViewById<EditText>(R.id.npet_mobile).setText("")
        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
        bankName = ""
        bankIin = 0
        amount = 0
        pidData = ""
        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
        findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).requestFocus()
        bankPanelPending = true
    }

    /**
     * Fills a fixed HTML receipt table with the given values and loads it into a WebView that is
     * never attached to the layout. The page is printed once it has finished loading. Values are
     * inserted into the markup as they are, without HTML escaping.
     */
    private fun loadReceiptHtml(customerName: String, transactionId: String, transactionType: String, transactionDate: String, bankName: String, customerMobile: String, aadhaarNo: String, bankRefNo: String, status: String, amount: String, convenienceFee: String, totalAmount: String, availableBalance: String) {
        val webView = WebView(this)
        receiptWebView = webView
        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView itself load any URL the page asks for.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Printing starts only after loading has finished, so the print adapter sees the
            // completed receipt. The field is cleared afterwards.
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                receiptWebView = null
            }
        }

        // Rows in order: Member, Transaction ID, Transaction Type, Transaction Date, Bank Name,
        // Customer No, Aadhaar No, Bank Ref No, Available Balance, Status, Amount, Customer
        // Convenience Fees, Total amount. The logo image comes from the app's assets folder.
        val htmlContent = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>" +
                "<title>AEPS</title><style type=\"text/css\">body {" +
                "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;" +
                "}.auto-style2 {text-align: justify;}.auto-style4 {text-align: right;height: 2px;" +
                "margin-top: 0px;}tr {border-bottom: 1px solid black;border-collapse: collapse;}\u200B" +
                ".newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}" +
                ".newStyle2 {border-collapse: collapse;}</style></head><body >" +
                "<table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\">" +
                "<tr><td style=\"border-bottom: none\"><table ><tr><td class=\"auto-style2\">&nbsp;" +
                "</td><td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\"" +
                "><img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" " +
                "style=\"height:70px;width:auto;\" /></td></tr></table></td></tr><tr><td><table" +
                " style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;margin-bottom: auto;" +
                " border-radius: 10px 10px; height: 100px; align:center;\">" +
                "<tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtMember\" colspan=\"1\">$customerName</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">" +
                "Transaction ID</td><td class=\"auto-style2\">:</td><td id=\"txtTrnID\" colspan=\"1\">$transactionId</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction " +
                "Type</td><td class=\"auto-style2\">:</td><td id=\"txtTrnType\">$transactionType</td></tr><tr><td colspan=\"4\"><hr " +
                "style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction " +
                "Date</td><td class=\"auto-style2\">:</td><td id=\"txtTrnDate\">$transactionDate</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td><td " +
                "class=\"auto-style2\">:</td><td id=\"txtBankName\" colspan=\"1\">$bankName</td></tr><tr><td colspan=\"4\"><hr " +
                "style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer " +
                "No</td><td class=\"auto-style2\">:</td ><td id=\"txtMobileNo\" colspan=\"1\">$customerMobile</td></tr><tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td><td class=\"auto-style2\">:" +
                "</td><td id=\"txtAadhaarNo\" colspan=\"1\">$aadhaarNo</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank " +
                "Ref No</td><td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">$bankRefNo</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td><td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">$availableBalance</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td><td class=\"auto-style2\">:</td><td id=\"txtStatus\">$status</td></tr><tr><td " +
                "colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtAmount\">$amount</td></tr><tr><td colspan=\"4\"><hr style=\"height: " +
                "-12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtSCharge\">$convenienceFee</td></tr><tr><td colspan=\"4\"><hr " +
                "style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtTotalAmount\">$totalAmount</td></tr><tr><td colspan=\"4\"><hr " +
                "style=\"height: -12px\" /></td></tr></table></td></tr>" +
                "<tr><td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\">" +
                " <span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>"

        // The HTML string is loaded with no base URL; onPageFinished then fires on the client set
        // above.
        webView.loadDataWithBaseURL(null, htmlContent, "text/HTML", "UTF-8", null)
    }

    /**
     * Sends the WebView's content to the system print service under the job name "Document" with
     * default print attributes. The print manager and adapter are obtained only on API levels that
     * provide them.
     */
    private fun printWebView(webView: WebView) {
        val printManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSystemService(Context.PRINT_SERVICE) as PrintManager
        } else
            null

        val printAdapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.createPrintDocumentAdapter("Document")
        } else
            null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            printManager!!.print("Document", printAdapter!!, PrintAttributes.Builder().build())
    }

    /**
     * Creates a new non-cancellable, indeterminate dialog on every call and replaces the field.
     * The custom layout is set after show() because AlertDialog, which ProgressDialog extends,
     * installs its own content when first shown and would replace an earlier setContentView.
     */
    override fun showProgressDialog(context: Context) {
        try {
            progressDialog = ProgressDialog(context)
            progressDialog.show()
            if (progressDialog.window != null) {
                // The window background is made transparent so only the custom layout's own
                // drawing is visible.
                progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            progressDialog.setContentView(R.layout.npprogress_dialog)
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)

        } catch (e: ClassCastException) {
            e.printStackTrace()
            showMessage(context,context.resources.getString(R.string.nperror_occured), R.drawable.nperror)
        }
    }

    /**
     * Dismisses only the dialog currently stored in the field, and does nothing if it is not
     * showing.
     */
    override fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Converts the text to UTF-8 bytes and Base64-encodes them with DEFAULT flags, which adds line
     * breaks at 76 characters and a trailing newline.
     */
    fun base64Encode(encodeMe: String): String? {
        val data = encodeMe.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    /**
     * Routes the two request codes. A successful result with null data does nothing. A non-OK
     * result shows a failure message specific to the code, and any other code shows a generic
     * message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == fingerprintRequestCode) {
                data?.let { onFingerprintCaptured(it) }
            } else if (requestCode == serviceDiscoveryRequestCode) {
                data?.let { handleRdServiceInfo(it) }
            }
        } else if (requestCode == fingerprintRequestCode) {
            showMessage(
                    this,
                    "Fingerprint capture failed! , please try again",
                    R.drawable.nperror
            )
        } else if (requestCode == serviceDiscoveryRequestCode) {
            showMessage(
                    this,
                    "Service Discovery Failed! , please try again",
                    R.drawable.nperror
            )
        } else {
            showMessage(
                    this,
                    "Something went wrong! , please try again",
                    R.drawable.nperror
            )
        }
    }

    /**
     * super finishes the activity, and NPHomePage is then started with a slide-in-from-left
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Intent(this, NPHomePage::class.java).also {
            startActivity(it)
        }
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    /**
     * Sets up the screen. It applies the theme color, maps device labels to packages, restores the
     * saved device choice, wires every listener and starts the bank list download.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.np_aeps)

        val actionBarcolorString = ColorDrawable(
                Color.parseColor(AepsConfig.getThemeColor())
        )
        // The color string from AepsConfig goes through Color.parseColor, so it must be a format
        // that method accepts, such as "#RRGGBB".
        supportActionBar!!.setBackgroundDrawable(actionBarcolorString)

        amountField = findViewById<EditText>(R.id.npet_walletamount)
        val statusValues = HashMap<String, String>()

        // The label and package arrays are paired by index, so rdPackage must have at least as
        // many entries as rdList, in the same order.
        val rdList = resources.getStringArray(R.array.NPRDserviceType)
        val rdPackage = resources.getStringArray(R.array.NPRDservicePackage)
        var servicebBKeys = arrayListOf<String>()
        servicebBKeys.addAll(rdList.asList())
        var statusKeys = resources.getStringArray(R.array.np_statusttOption)

        var servicekeys = ArrayList<String>(statusKeys.asList())
        servicekeys.remove("All Type")
        serviceTypes = servicebBKeys
        val keySize = rdList.size
        // Builds the label-to-package map; for example, the label at index 2 maps to the package
        // at index 2.
        for (i in 0 until keySize) {
            statusValues[rdList[i]] = rdPackage[i]
        }
        val strAdapter = ServiceTypeAdapter(this, R.layout.np_listview_raw, R.id.desc, serviceTypes)
        val serviceoptionSpinner: Spinner = findViewById<Spinner>(R.id.npserviceOption)
        serviceoptionSpinner.adapter = strAdapter

        var npsercice_optionlabel = findViewById<Spinner>(R.id.sp_trntype)
        var llcardtable = findViewById<TableLayout>(R.id.cardTable2)

        // The transaction type spinner and the card table are hidden on this screen.
        npsercice_optionlabel.visibility = android.view.View.GONE
        llcardtable.visibility = android.view.View.GONE

        val selectedServiceOption = getString(R.string.np_selectedservies)
        // The device package saved by the spinner listener is read back from the activity's
        // private preferences; if nothing was saved, "" is used.
        val selectedServiceoptions = this.getPreferences(Context.MODE_PRIVATE).getString(selectedServiceOption, "")

        val size = rdPackage.size
        // Selects the spinner position whose package equals the saved one. Because labels and
        // packages share indices, the position matches the right label. With no match, the spinner
        // stays at 0.
        for (i in 0 until size) {
            val value = selectedServiceoptions.equals(rdPackage[i].toString())
            if (value) {
                serviceoptionSpinner.setSelection(i)
            }
        }

        // The position is looked up in the adapter, so the BankInfo picked is the one the list
        // shows at that position. The chosen IIN and name go into the state fields and both text
        // views.
        findViewById<AutoCompleteTextView>(R.id.bankList)
                .setOnItemClickListener { parent, _, position, _ ->

                    if (bankAdapter!!.getCount() > 0) {
                        val selection: BankInfo = bankAdapter!!.getItem(position)!!
                        if (selection.bankName != null) {
                            bankIin = selection.iin
                            bankName = selection.bankName
                            findViewById<AutoCompleteTextView>(R.id.bankList).setText(bankName)
                            findViewById<TextView>(R.id.txnbank).setText(bankName)
                        } else {
                            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                            findViewById<TextView>(R.id.txnbank).setText("")
                        }
                    } else {
                        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                        findViewById<TextView>(R.id.txnbank).setText("")
                    }
                }


         // Position 0 only clears the bank label text. A real device label is mapped to its
         // package through the same array pairing, and the package is saved for the next launch.
         serviceoptionSpinner.onItemSelectedListener = object :
                 AdapterView.OnItemSelectedListener {

             override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                 if (position > 0) {
                     val subcat_type = serviceoptionSpinner.selectedItem.toString()
                     // The !! holds because every spinner label is a key of statusValues, both
                     // being built from rdList.
                     servicePackage = statusValues[subcat_type]!!
                     val sharedPref = getPreferences(Context.MODE_PRIVATE)?: return
                     with(sharedPref.edit()) {
                         putString( getString(R.string.np_selectedservies), servicePackage)
                         apply()
                     }
                 }else{
                     
                     findViewById<TextView>(R.id.txnbank).setText("")
                 }
             }

             override fun onNothingSelected(parent: AdapterView<*>?) {}
         }

        // The second-phase button. It parses the amount first, then checks, in order: Aadhaar
        // number, device choice, a 10-character mobile number and both consents. Only then does it
        // send INFO again, whose reply now starts capture because bankPanelPending is false.
        findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
            val sLen = amountField.text.toString().length

            if (sLen > 0) {
                amount = Integer.parseInt(amountField.text.toString())

            }
            if (findViewById<EditText>(R.id.npet_uid).text.toString().isEmpty()) {
                showMessage(
                        this,
                        resources.getString(R.string.plsenteraaharno),
                        R.drawable.nperror
                )
                findViewById<EditText>(R.id.npet_uid).requestFocus()
                return@setOnClickListener
            }
            if (findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0) {

                showMessage(
                        this,
                        "Please Select Device Type",
                        R.drawable.nperror
                )
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
                return@setOnClickListener
            }
            // Only the length is checked; any ten characters pass.
            if (findViewById<EditText>(R.id.npet_mobile).text.toString().length == 10) {
                if (!findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked) {
                    showMessage(this,
                            "Please Accept Agent Consent.",
                            R.drawable.nperror);
                    return@setOnClickListener;
                }
                if (!findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked) {
                    showMessage(this,
                            "Please Accept Customer Consent.",
                            R.drawable.nperror)
                    return@setOnClickListener
                }
                try {
                    // Same INFO intent as the first button; what happens next depends only on
                    // bankPanelPending in handleRdServiceInfo.
                    val serviceDiscoveryIntent = Intent("in.gov.uidai.rdservice.fp.INFO")
                    serviceDiscoveryIntent.setPackage(servicePackage);
                    startActivityForResult(
                            Intent.createChooser(
                                    serviceDiscoveryIntent,
                                    "Select app for fingerprint capture"
                            ),
                            serviceDiscoveryRequestCode
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                showMessage(
                        this,
                        resources.getString(R.string.plsentermobileno),
                        R.drawable.nperror
                )
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            }
        }
        // Each quick-amount label writes its string resource into the amount field. The view ids
        // and resource names differ; for example, the thousand label uses R.string._1500.
        findViewById<TextView>(R.id.fivehundred).setOnClickListener {
            amountField.setText(
                    resources.getString(
                            R.string._500
                    )
            )
        }
        // The thousand label sets R.string._1500.
        findViewById<TextView>(R.id.thousand).setOnClickListener {
            amountField.setText(
                    resources.getString(
                            R.string._1500
                    )
            )
        }
        // The hundred label sets R.string._1000.
        findViewById<TextView>(R.id.hundred).setOnClickListener {
            amountField.setText(
                    resources.getString(
                            R.string._1000
                    )
            )
        }
        // The two-thousand label sets R.string._2000.
        findViewById<TextView>(R.id.txt_twothousand).setOnClickListener {
            amountField.setText(
                    resources.getString(
                            R.string._2000
                    )
            )
        }
        // The three-thousand label sets R.string._3000.
        findViewById<TextView>(R.id.txt_threethousand).setOnClickListener {
            amountField.setText(
                    resources.getString(
                            R.string._3000
                    )
            )
        }
        // The five-thousand label sets R.string._5000.
        findViewById<TextView>(R.id.txt_fivethousand).setOnClickListener {
            amountField.setText(
                    resources.getString(
                            R.string._5000
                    )
            )
        }
        // The bank list is requested once, with an empty body, while the progress dialog blocks
        // the form. Later presses of the first button rely on this one download.
        fetchBankList("&Method=1", "")

        // The first-phase button. It checks, in order: Aadhaar number, mobile length, device
        // choice and a non-empty bank list, then sends INFO. Its reply, with bankPanelPending
        // true, reveals the bank panel and the Confirm button.
        findViewById<Button>(R.id.npaepsaddmoney_btn).setOnClickListener {
            if (findViewById<EditText>(R.id.npet_uid).text.toString().isEmpty()) {
                showMessage(
                        this,
                        resources.getString(R.string.plsenteraaharno),
                        R.drawable.nperror
                )
                findViewById<EditText>(R.id.npet_uid).requestFocus()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.npet_mobile).text.toString().length == 10) {
                if (findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0) {

                    showMessage(
                            this,
                            "Please Select Device Type",
                            R.drawable.nperror
                    )
                    findViewById<Spinner>(R.id.npserviceOption).requestFocus()
                    return@setOnClickListener
                }

                // Reached when the download failed or returned no banks; the spinner gets focus
                // and no INFO request is sent.
                if (banks.size == 0) {

                    showMessage(
                            this,
                            "Bank List is Not Found Please Try After Some time",
                            R.drawable.nperror
                    )
                    findViewById<Spinner>(R.id.npserviceOption).requestFocus()
                    return@setOnClickListener
                }
                try {
                    val serviceDiscoveryIntent = Intent("in.gov.uidai.rdservice.fp.INFO")
                    serviceDiscoveryIntent.setPackage(servicePackage);
                    startActivityForResult(
                            Intent.createChooser(
                                    serviceDiscoveryIntent,
                                    "Select app for fingerprint capture"
                            ),
                            serviceDiscoveryRequestCode
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                showMessage(
                        this,
                        resources.getString(R.string.plsentermobileno),
                        R.drawable.nperror
                )
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            }
        }
    }
}
