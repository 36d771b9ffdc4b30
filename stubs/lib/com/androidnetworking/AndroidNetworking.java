/*
 * Stand-in for the Fast Android Networking library's entry point (no registry here serves it):
 * post(url) starts a POST request. The work is handed on to OkHttp.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
