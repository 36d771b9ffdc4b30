package com.nornenix.callback

/** The same reply callback under the name the self bank screen uses. */
interface JsonResponseCallback : WebServiceCallback
