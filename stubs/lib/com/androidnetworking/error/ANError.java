/* Stand-in for the networking library's error: getErrorDetail() gives its detail. */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public String getErrorDetail() {
        return getMessage();
    }
}
