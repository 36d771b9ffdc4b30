package com.nornenix

import android.content.Context
import android.text.TextUtils

import c.b.a_2
import c.b.c.e_2
import c.b.g.p

import com.allmodulelib.BasePage
import com.nornenix.callback.WebServiceCallback
import com.nornenix.data.AepsConfig
import com.syravio.BaseActivity

/**
 * Base of the NP screens: messages, the progress dialog and the SOAP web service calls, on what
 * BasePage and BaseActivity already do.
 */
open class MainActivity : BaseActivity() {

    fun showMessage(context: Context, message: String, icon: Int) {
        BasePage.showMessage(context, message, icon)
    }

    open fun showProgressDialog(context: Context) {
        BasePage.showProgressDialog(context)
    }

    open fun dismissProgressDialog() {
        BasePage.closeProgressDialog()
    }

    open fun hideProgressDialog() {
        dismissProgressDialog()
    }

    /**
     * Posts the statement, inside an MRREQ with the session fields, to the web method soapMethod
     * of the service, and hands the reply's MRRESP object to the callback.
     */
    fun callWebService(statement: String, soapMethod: String, service: String, context: Context, callback: WebServiceCallback) {
        showProgressDialog(context)
        val request = "<MRREQ>" + statement +
                "<SSNID>" + TextUtils.htmlEncode(AepsConfig.getSessionId()) + "</SSNID>" +
                "<ASKEY>" + TextUtils.htmlEncode(AepsConfig.getAppKey()) + "</ASKEY></MRREQ>"
        val anr = a_2.b("https://api.service.example/mobileWSA/$service")
        anr.w("application/soap+xml")
        anr.s(buildSoapRequest(request, soapMethod))
        anr.y(e_2.HIGH)
        anr.z(soapMethod)
        anr.v().p(object : p {
            override fun a(anError: c.b.e.a_2) {
                hideProgressDialog()
                showMessage(context, anError.toString(), R.drawable.nperror)
            }

            override fun b(sRresponse: String) {
                hideProgressDialog()
                val json = BasePage.parseResponse(sRresponse)
                if (json == null) {
                    showMessage(context, "Data Parsing Error", R.drawable.nperror)
                } else {
                    callback.onResponse(json.getJSONObject("MRRESP"))
                }
            }
        })
    }
}
