/*
 * Routes each screen's messages and progress dialog to BasePage and runs its web service calls.
 * callWebService shows the dialog and builds the MRREQ from the statement and the AepsConfig
 * session. It wraps that with buildSoapRequest and posts it. The reply listener closes the dialog,
 * runs BasePage.parseResponse and passes the MRRESP object on. The listener calls
 * hideProgressDialog, which by default calls dismissProgressDialog, so subclasses can override
 * either.
 */
package com.nornenix

import android.content.Context
import android.text.TextUtils

import com.allmodulelib.BasePage
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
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
        // The statement goes in unescaped, so callers pass it as ready-made XML elements; only the
        // session id and app key are escaped as text.
        val request = "<MRREQ>" + statement +
                "<SSNID>" + TextUtils.htmlEncode(AepsConfig.getSessionId()) + "</SSNID>" +
                "<ASKEY>" + TextUtils.htmlEncode(AepsConfig.getAppKey()) + "</ASKEY></MRREQ>"
        val anr = AndroidNetworking.post("https://api.service.example/mobileWSA/$service")
        anr.setContentType("application/soap+xml")
        // buildSoapRequest escapes this whole MRREQ again, so it travels as the text of the method
        // element.
        anr.addStringBody(buildSoapRequest(request, soapMethod))
        anr.setPriority(Priority.HIGH)
        // Tagged with the method name, so the request can be found or cancelled by that tag.
        anr.setTag(soapMethod)
        anr.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                // On a network error the user only sees the message, and the callback isn't
                // called.
                hideProgressDialog()
                showMessage(context, anError.toString(), R.drawable.nperror)
            }

            override fun onResponse(sRresponse: String) {
                hideProgressDialog()
                val json = BasePage.parseResponse(sRresponse)
                // Null covers both an unreadable reply and one without an MRRESP object; in either
                // case the callback isn't called.
                if (json == null) {
                    showMessage(context, "Data Parsing Error", R.drawable.nperror)
                } else {
                    callback.onResponse(json.getJSONObject("MRRESP"))
                }
            }
        })
    }
}
