/* Stand-in for the HTTP client class under this name: a wrapper of an OkHttp client. */
package h;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class x {
    public final OkHttpClient client;

    public x() {
        this(new OkHttpClient());
    }

    x(OkHttpClient client) {
        this.client = client;
    }

    public a s() {
        return new a(client.newBuilder());
    }

    /** Builder: d connect, e read and f write timeout; b() builds the client. */
    public static class a {
        private final OkHttpClient.Builder builder;

        a(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public a d(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public a e(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public a f(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public x b() {
            return new x(builder.build());
        }
    }
}
