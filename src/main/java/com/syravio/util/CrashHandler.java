/*
 * Wraps the default uncaught-exception handler found at construction time. It logs each crash
 * tagged with the activity's class name, then passes the crash on to that earlier handler.
 */
package com.syravio.util;

import android.app.Activity;
import android.util.Log;

/** Logs an uncaught exception with the screen it happened on, then hands it to the handler before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final String screen;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity) {
        // Only the class name is kept, so the handler holds no reference to the activity.
        this.screen = activity.getClass().getSimpleName();
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "Crash on " + screen, throwable);
        // With no earlier handler, the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
