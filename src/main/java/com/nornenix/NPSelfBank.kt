/*
 * Lets the user pick a bank from a server-supplied list, enter an account number and IFSC code,
 * and submit them as a Base64-encoded JSON payload, while a RecyclerView shows the agent's own
 * bank list. onCreate calls fetchBankList, whose reply fills the autocomplete adapter and then
 * requests the agent bank list that populateBankList renders. Picking a dropdown item sets
 * selectedBankId and selectedBankName, which the submit button checks before calling
 * submitTransfer. A successful submit clears the inputs and the selection and requests the agent
 * list again, so banks, bankAdapter, the selected fields and paymentMethod are shared by these
 * callbacks.
 */
package com.nornenix

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.nornenix.adapter.BankListAdapter
import com.nornenix.adapter.BankListAdapter2
import com.nornenix.callback.JsonResponseCallback
import com.nornenix.data.AepsConfig
import com.nornenix.data.BankInfo
import com.nornenix.data.BankItem

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NPSelfBank : MainActivity() {
    /**
     * Rebuilt from scratch on each populateBankList call whose STCODE is 0; these are the rows
     * shown in the RecyclerView, not the autocomplete choices.
     */
    private var bankItems: ArrayList<BankItem>? = null
    /**
     * Stays null until fetchBankList receives at least one bank; the item click handler
     * dereferences it with !!, so a click is expected only after the dropdown has this adapter.
     */
    var bankAdapter: BankListAdapter2? = null
    /**
     * Entries are only ever appended here, from each fetchBankList response, and never removed in
     * this class.
     */
    val banks = ArrayList<BankInfo>()
    /**
     * An empty string means no bank has been chosen; the submit handler rejects it, and a
     * successful submit resets it to empty together with selectedBankName.
     */
    var selectedBankId: String = ""
    var selectedBankName: String = ""
    private var bankNameInput: AutoCompleteTextView? = null
    fun getBankNameInput(): AutoCompleteTextView? {
        return bankNameInput
    }

    /**
     * Sent both as the Method query parameter and as the Method field inside the encoded payload;
     * the success branch in submitTransfer only runs while it equals "7".
     */
    var paymentMethod = "7"

    /**
     * The default back handling runs first, then the home page is started with a slide animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(
                this@NPSelfBank,
                NPHomePage::class.java
            )
        )
        overridePendingTransition(
            R.anim.pull_in_left,
            R.anim.push_out_right
        )
    }

    /**
     * Kotlin's toByteArray() uses UTF-8, and Base64.DEFAULT wraps the output into lines and ends
     * it with a newline; the result is never null although the type allows it.
     */
    fun base64Encode(encodeMe: String): String? {
        return Base64.encodeToString(encodeMe.toByteArray(), Base64.DEFAULT)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npselfbank)
        // Color.parseColor throws IllegalArgumentException if the configured theme colour is not
        // in a format it recognises.
        val colorCodeDark = Color.parseColor(AepsConfig.getThemeColor())
        val colorDrawable =
            ColorDrawable(colorCodeDark)
        val actionBar = getSupportActionBar()
        // Assumes the activity theme provides a support action bar; a null one would throw here.
        actionBar!!.setBackgroundDrawable(colorDrawable)
        bankNameInput = findViewById<AutoCompleteTextView>(R.id.np_edtbankList)
        // Loads the selectable banks with an empty body; its response handler also starts the
        // agent bank list request.
        fetchBankList("&Method=101", "")
        getBankNameInput()!!
            .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // position indexes the adapter's current items; typing into the field without
                    // picking an item leaves the previous selection unchanged.
                    if (bankAdapter!!.getCount() > 0) {
                        val selectedBank:
                                BankInfo? = bankAdapter!!.getItem(position)
                        selectedBankName = selectedBank!!.bankName
                        selectedBankId = selectedBank.bankId.toString()
                        getBankNameInput()!!.setText(selectedBankName)
                    }
                }
            })
        findViewById<Button>(R.id.btn_npsumbit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    try {
                        // Checks run in order (bank name, bank id, account number, IFSC); the
                        // first failing check shows a message and focuses its field, so only one
                        // problem is reported per tap. Whitespace-only text passes, because only
                        // exact "" is rejected.
                        if (selectedBankName == "") {
                            showMessage(
                                this@NPSelfBank,
                                "Please Select Bank",
                                R.drawable.nperror
                            )
                            getBankNameInput()!!.requestFocus()
                        } else if (selectedBankId == "") {
                            showMessage(
                                this@NPSelfBank,
                                "Please Select Bank",
                                R.drawable.nperror
                            )
                            getBankNameInput()!!.requestFocus()
                        } else if (findViewById<EditText>(R.id.edt_npaccountno).getText()
                                .toString() == ""
                        ) {
                            showMessage(
                                this@NPSelfBank,
                                "Please Enter Account Number",
                                R.drawable.nperror
                            )
                            findViewById<View>(R.id.edt_npaccountno)
                                .requestFocus()
                        } else if (findViewById<EditText>(R.id.edt_npifsc).getText()
                                .toString() == ""
                        ) {
                            showMessage(
                                this@NPSelfBank,
                                "Please Enter IFSC Code",
                                R.drawable.nperror
                            )
                            findViewById<View>(R.id.edt_npifsc).requestFocus()
                        } else {
                            // Payload keys are SSNID, ASKEY, Method, BKID, ACNO and IFSC; if a put
                            // throws, the exception is only printed and the payload is sent with
                            // whatever was added before it.
                            val senddata = JSONObject()
                            try {
                                senddata.put("SSNID", AepsConfig.getSessionId())
                                senddata.put("ASKEY", AepsConfig.getAppKey())
                                senddata.put(
                                    "Method",
                                    paymentMethod
                                )
                                senddata.put("BKID", selectedBankId)
                                senddata.put(
                                    "ACNO",
                                    findViewById<EditText>(R.id.edt_npaccountno).getText()
                                        .toString()
                                )
                                senddata.put(
                                    "IFSC",
                                    findViewById<EditText>(R.id.edt_npifsc).getText()
                                        .toString()
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            val cdata = senddata.toString()
                            // A 100-character payload encodes to 136 characters before line
                            // breaks. The output can hold '+', '/', '=' and newlines; it is
                            // URL-encoded for the query string and sent unchanged as the body.
                            val encodespno = base64Encode(cdata)
                            // Method appears both in plain form in the query and inside the
                            // encoded CData, e.g. "&Method=7&CData=eyJ...".
                            val requestParams =
                                ("&Method=" + paymentMethod
                                        + "&CData=" + URLEncoder.encode(encodespno, "UTF-8"))
                            submitTransfer(requestParams, encodespno!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * requestParams is appended right after the '?', so "&Method=101" produces a query of
     * "?&Method=101"; requestData becomes the POST body.
     */
    private fun fetchBankList(requestParams: String, requestData: String) {
        showProgressDialog(this)
        val urlAEPS =
            "https://api.service.example/NPWAPI/AEPS1Service.ashx?"
        val anr = AndroidNetworking.post(urlAEPS + requestParams)
        anr.setPriority(Priority.MEDIUM)
        anr.addStringBody(requestData)
        anr.build().getAsString(object : StringRequestListener {
            // The progress dialog is closed and the library's error text is shown.
            override fun onError(anError: ANError) {
                dismissProgressDialog()
                showMessage(
                    this@NPSelfBank,
                    anError.toString(),
                    R.drawable.nperror
                )
            }

            override fun onResponse(sRresponse: String) {
                // Any reply containing '[' is parsed as a JSON array; anything else, such as a
                // plain text message, is shown to the user as it stands.
                if (sRresponse.contains("[")) {
                    val detailArray = JSONArray(sRresponse)
                    // Each element must carry a numeric BankID and a string BankName, which become
                    // one BankInfo.
                    for (i in 0..detailArray.length() - 1) {
                        val detailObject = detailArray.getJSONObject(i)
                        val newbank = BankInfo()
                        newbank.bankId = detailObject.getLong("BankID")
                        newbank.bankName = detailObject.getString("BankName")
                        banks.add(newbank)
                    }

                    // The adapter is created and attached only when at least one bank was parsed;
                    // otherwise the autocomplete field keeps no adapter and bankAdapter stays
                    // null.
                    if (banks.size > 0) {
                        bankAdapter = BankListAdapter2(
                            this@NPSelfBank,
                            R.layout.np_listview_raw,
                            banks
                        )
                        getBankNameInput()?.setAdapter(bankAdapter)
                    }
                } else {
                    showMessage(
                        this@NPSelfBank,
                        sRresponse,
                        R.drawable.nperror
                    )
                }
                // The progress dialog is closed before the second request so it does not stay up
                // while the agent list loads.
                dismissProgressDialog()

                // The agent's own bank list is requested after either branch above, but not when
                // the request itself failed in onError().
                try {
                    callWebService(
                        "<REQTYPE>NPWAGABL</REQTYPE>",
                        "NPWA_GetAgentBankList",
                        "AppService.asmx",
                        this@NPSelfBank,
                        object : JsonResponseCallback {
                            // The interface's default onResponse runs first, then the reply is
                            // handed to populateBankList.
                            override fun onResponse(jsonObject: JSONObject) {
                                super.onResponse(jsonObject)
                                populateBankList(jsonObject)
                            }
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Builds a separate OkHttpClient for this one request and passes it to AndroidNetworking, so
     * only the submit gets the longer timeouts; the body is the Base64 payload with content type
     * application/text.
     */
    private fun submitTransfer(requestParams: String, requestData: String) {
        showProgressDialog(this)
        // Client with 120 second timeouts
        val clientBuilder = OkHttpClient().newBuilder()
        clientBuilder.connectTimeout(120L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(120L, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(120L, TimeUnit.SECONDS)
        val client = clientBuilder.build()

        val urlAEPS =
            "https://api.service.example/NPWAPI/AEPS1Service.ashx?"
        // With the built parameters the URL ends in "?&Method=7&CData=" followed by the
        // URL-encoded payload.
        val anr = AndroidNetworking.post(urlAEPS + requestParams)
        anr.setPriority(Priority.MEDIUM)
        anr.setContentType("application/text")
        anr.addStringBody(requestData)
        anr.setOkHttpClient(client)
        anr.build().getAsString(object : StringRequestListener {
            // The error detail is shown after the fixed prefix "Anerror".
            override fun onError(anError: ANError) {
                dismissProgressDialog()
                showMessage(
                    this@NPSelfBank,
                    "Anerror" + anError.getErrorDetail(),
                    R.drawable.nperror
                )
            }

            override fun onResponse(sRresponse: String) {
                dismissProgressDialog()
                // Only replies containing '{' are parsed; any other reply just closes the dialog
                // with no message.
                if (sRresponse.contains("{")) {
                    val responsejson = JSONObject(sRresponse)
                    // Replies without a Success key are ignored. A JSON null read with getString
                    // comes back as the text "null", so such a value does not count as success.
                    if (responsejson.has("Success")) {
                        if (paymentMethod == "7" && responsejson.getString("Success") != "null") {
                            paymentMethod = "7"
                            findViewById<EditText>(R.id.edt_npifsc).setText("")
                            findViewById<EditText>(R.id.edt_npaccountno).setText(
                                ""
                            )
                            findViewById<AutoCompleteTextView>(R.id.np_edtbankList).setText(
                                ""
                            )
                            selectedBankId = ""
                            selectedBankName = ""

                            // After a successful submit, the agent bank list is fetched again so
                            // the new entry appears. The input fields and the selected bank are
                            // cleared first.
                            try {
                                callWebService(
                                    "<REQTYPE>NPWAGABL</REQTYPE>",
                                    "NPWA_GetAgentBankList",
                                    "AppService.asmx",
                                    this@NPSelfBank,
                                    object : JsonResponseCallback {
                                        override fun onResponse(jsonObject: JSONObject) {
                                            super.onResponse(jsonObject)
                                            populateBankList(jsonObject)
                                        }
                                    })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // The Success text from the server is itself the message shown to the
                            // user.
                            showMessage(
                                this@NPSelfBank,
                                responsejson.getString("Success"),
                                R.drawable.npsuccess
                            )
                        } else {
                            // Error is read only in this branch; if its value is the text "null"
                            // nothing is shown.
                            if (responsejson.getString("Error") == "null") return
                            showMessage(
                                this@NPSelfBank,
                                responsejson.getString("Error"),
                                R.drawable.nperror
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * STCODE 0 means STMSG holds bank data; any other code shows STMSG as an error message and
     * leaves the list as it was.
     */
    private fun populateBankList(response: JSONObject) {
        try {
            if (response.getInt("STCODE") == 0) {
                bankItems = ArrayList<BankItem>()
                // STMSG is either an array of banks or a single bank object
                val bjsonobj = response["STMSG"]
                if (bjsonobj is JSONArray) {
                    val JSBankListArray = response.getJSONArray("STMSG")
                    var i = 0
                    do {
                        // A placeholder with id 0 and name "Select" is added once, before the
                        // first bank, so an array of two banks gives three rows: Select, bank one,
                        // bank two. The single-object form below gets no placeholder.
                        if (i == 0) {
                            val listArray = BankItem()
                            listArray.bankId = 0
                            listArray.bankName = "Select"
                            bankItems!!.add(listArray)
                        }
                        val JSBankListObject =
                            JSBankListArray.getJSONObject(i)
                        val listArray = BankItem()
                        // Each bank needs an integer BKID and a string BKNM; a missing key throws
                        // JSONException, which is caught at the end and stops the list update.
                        listArray.bankId = JSBankListObject.getInt("BKID")
                        listArray.bankName = JSBankListObject.getString("BKNM")
                        bankItems!!.add(listArray)
                        i++
                    } while (i < JSBankListArray.length())
                } else if (bjsonobj is JSONObject) {
                    val JSBankListObject = response.getJSONObject("STMSG")
                    val listArray = BankItem()
                    listArray.bankId = JSBankListObject.getInt("BKID")
                    listArray.bankName = JSBankListObject.getString("BKNM")
                    bankItems!!.add(listArray)
                }

                // When rows exist, the RecyclerView gets a new layout manager, animator and
                // adapter, and the txt_bankname heading is shown; otherwise the heading is hidden.
                if (bankItems != null && bankItems!!.size > 0) {
                    val bnr = BankListAdapter(this, bankItems!!)
                    findViewById<RecyclerView>(R.id.rv_bankList).setLayoutManager(
                        LinearLayoutManager(this)
                    )
                    findViewById<RecyclerView>(R.id.rv_bankList).setItemAnimator(
                        DefaultItemAnimator()
                    )
                    findViewById<RecyclerView>(R.id.rv_bankList).setAdapter(bnr)
                    findViewById<TextView>(R.id.txt_bankname).setVisibility(View.VISIBLE)
                } else {
                    findViewById<TextView>(R.id.txt_bankname).setVisibility(View.GONE)
                }
            } else {
                showMessage(
                    this@NPSelfBank,
                    response.getString("STMSG"),
                    R.drawable.nperror
                )
            }
        } catch (e: JSONException) {
            // Parse failures are only printed, so the RecyclerView and heading keep their previous
            // state.
            e.printStackTrace()
        }
    }
}
