/*
 * The default handling only logs the reply, so a screen must override onResponse to act on it.
 */
package com.nornenix.callback

import android.util.Log

import org.json.JSONObject

/** Receives the MRRESP object of a web service reply. */
interface WebServiceCallback {
    fun onResponse(jsonObject: JSONObject) {
        Log.d("WebServiceCallback", jsonObject.toString())
    }
}
