/*
 * Stand-in for the networking library's request and its POST builder (no registry here serves
 * them). The call is handed on to OkHttp; the listener hears on the main thread.
 * The system property api.origin, when set, replaces the scheme, host and port of every URL, so
 * requests go to a server on this machine; path and query stay.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    private final Request request;
    private final OkHttpClient client;

    ANRequest(Request request, OkHttpClient client) {
        this.request = request;
        this.client = client;
    }

    /** Runs the call off the main thread; onResponse(body) on a 2xx reply, else onError(error). */
    public void getAsString(final StringRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure carries the exception's text as its detail, where the
                // library gives a fixed connection-error detail.
                final ANError error = new ANError(e.toString(), e);
                main.post(() -> listener.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                if (response.isSuccessful()) {
                    main.post(() -> listener.onResponse(body));
                } else {
                    // A non-2xx reply puts the status and body into the detail, while the library
                    // gives a fixed server-error detail and keeps the code and body in
                    // getErrorCode and getErrorBody, which this stub lacks.
                    final ANError error = new ANError("HTTP " + response.code() + " " + body, null);
                    main.post(() -> listener.onError(error));
                }
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private String contentType = "text/plain";
        private byte[] body = new byte[0];
        private FormBody.Builder form;
        private Object tag;
        private OkHttpClient client = DEFAULT_CLIENT;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] body) {
            this.body = body;
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            return addByteBody(body.getBytes(StandardCharsets.UTF_8));
        }

        /** Adds a form field; a request with fields is sent form-encoded. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (form == null) {
                form = new FormBody.Builder();
            }
            form.add(key, value);
            return this;
        }

        /** OkHttp runs calls in the order they come, so the priority changes nothing here. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public ANRequest build() {
            RequestBody requestBody = form != null ? form.build()
                    : RequestBody.create(body, MediaType.parse(contentType));
            Request request = new Request.Builder().url(target(url)).post(requestBody).tag(tag).build();
            return new ANRequest(request, client);
        }

        private static HttpUrl target(String url) {
            HttpUrl parsed = HttpUrl.get(url);
            String origin = System.getProperty("api.origin");
            if (origin == null || origin.isEmpty()) {
                return parsed;
            }
            HttpUrl local = HttpUrl.get(origin);
            return parsed.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
        }
    }
}
