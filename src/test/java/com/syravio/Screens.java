/*
 * Lets the Robolectric screen tests wait for replies that arrive on HTTP server threads, and read
 * and answer the alert dialogs the screens show. waitFor is the base that settle, dialog and
 * answer all poll through. message reads the latest dialog that is showing and is not a progress
 * dialog. Two shadow classes record the HTML handed to WebViews and the names of print jobs, and
 * they take effect only in tests whose Robolectric configuration lists them. serveText starts a
 * one-answer HTTP server and repoints api.origin, the same property StandInServer sets.
 */
package com.syravio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the screen tests: waiting for the stand-in server's replies, reading dialogs. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds; replies come from the server's thread. */
    public static void waitFor(BooleanSupplier condition) {
        // The 10-second limit is measured in wall-clock time, not looper time, because the reply
        // is produced on a real server thread.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the main-looper tasks that fall due in the next 10 ms of looper time, which
            // delivers any reply the network thread has posted. The condition is checked only
            // after this step, so every call idles at least once, even when the condition already
            // holds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives the request thread real time to produce its reply before the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the stand-in server received a request holding the text. */
    public static boolean sent(stubs.StandInServer server, String text) {
        // A plain substring test over every entry. The text may therefore match a path and query,
        // a decoded CData request or a SOAP request body, from any request since the server
        // started or since received was last cleared.
        return server.received.stream().anyMatch(request -> request.contains(text));
    }

    /** Waits until no progress dialog is up: the screen has handled its replies. */
    public static void settle() {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog, so it can be the latest one. The condition also
            // holds when no dialog has been shown or the latest is an ordinary alert, so a call
            // made before the screen opens its progress dialog returns after one idle.
            return !(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        });
    }

    /** Waits for an alert dialog other than a progress dialog and gives it. */
    public static AlertDialog dialog() {
        // Waits on message(), so an alert with no message keeps this waiting until the timeout.
        waitFor(() -> message() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest shown alert dialog, or null while there is none. */
    public static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog can still be the latest one, hence the isShowing check.
        if (dialog == null || !dialog.isShowing() || dialog instanceof android.app.ProgressDialog) {
            return null;
        }
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /** Waits for a dialog, closes it with the given button and gives its message. */
    public static String answer(int button) {
        AlertDialog dialog = dialog();
        // The message is read before the click, because the click dismisses the dialog and
        // message() would then give null.
        String message = message();
        dialog.getButton(button).performClick();
        // Waits out any request the button started before the caller goes on.
        settle();
        return message;
    }

    /** Records each WebView that is handed HTML, since Robolectric renders none. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static, so it holds every WebView loaded since the class was first used.
         * lastHtml and finishLoading take its last element and throw IndexOutOfBoundsException
         * while it is empty.
         */
        public static final List<WebView> loaded = new ArrayList<>();
        /**
         * Robolectric sets this to the WebView the shadow belongs to, so the list holds the views
         * themselves.
         */
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                String historyUrl) {
            // Calling super keeps ShadowWebView's record of the last load, which lastHtml reads
            // back.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            loaded.add(real);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            // onLayout and onWrite do nothing, so the adapter never calls back with a result; it
            // only gets passed on to print.
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes a, PrintAttributes b, android.os.CancellationSignal c,
                        LayoutResultCallback d, android.os.Bundle e) {
                }

                @Override
                public void onWrite(android.print.PageRange[] a, android.os.ParcelFileDescriptor b,
                        android.os.CancellationSignal c, WriteResultCallback d) {
                }
            };
        }
    }

    /** Records the jobs handed to the print manager. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        public static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Only the job name is kept, and no PrintJob is given back to the caller.
            jobs.add(name);
            return null;
        }
    }

    /** The HTML the screen gave its last WebView. */
    public static String lastHtml() {
        WebView view = RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1);
        // Reads the data argument of the view's latest loadDataWithBaseURL call from its shadow.
        return ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(view)).getLastLoadDataWithBaseURL().data;
    }

    /** Finishes loading the last WebView, as a real one would, so the screen prints it. */
    public static void finishLoading() {
        WebView view = RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1);
        // Calls the screen's WebViewClient directly, so the screen must have set one before this
        // is called.
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    }

    /**
     * Starts a server on 127.0.0.1 that answers every request with the body and the status that
     * status[0] holds at the time, and points the app's requests at it.
     */
    public static HttpServer serveText(int[] status, String text) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build api.origin.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // status[0] is read on every request, so a test can change the status between requests
            // without restarting the server. The body is encoded with the platform charset.
            byte[] body = text.getBytes();
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This replaces the origin a running StandInServer set; StandInServer.stop clears it
        // again.
        System.setProperty("api.origin", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
