/*
 * Shared screen helpers: a network check, a titled message box, one process-wide progress dialog,
 * and the turning of SOAP replies into JSON. parseResponse finds the reply's result text and
 * parses that text again as XML. It then hands the root to readElement, which recurses down the
 * tree and builds JSONObjects, JSONArrays and strings. The progress dialog lives in a static
 * field, so showProgressDialog and closeProgressDialog act on the same dialog whichever screen
 * calls them.
 */
package com.allmodulelib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;

public final class BasePage {
    /**
     * Static, so it outlives the screen that opened it; it is null whenever no dialog is held.
     */
    private static ProgressDialog progressDialog;

    private BasePage() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is only connecting, or none at all, counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void showMessage(Context context, String message, int icon) {
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Shows the one progress dialog, replacing any still open. */
    public static void showProgressDialog(Context context) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so Back doesn't close it; only closeProgressDialog or a later
        // showProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog wasn't showing, so the field lets go of the old dialog and
        // its context.
        progressDialog = null;
    }

    /**
     * Takes a SOAP reply, whose *Result element carries the MRRESP XML as text, and turns that XML
     * into JSON: {"MRRESP": {...}}. An element that repeats becomes a JSONArray, a single one a
     * JSONObject, and an element with no children its text. Null when the reply can't be parsed.
     */
    public static JSONObject parseResponse(String response) {
        try {
            XmlPullParser soap = Xml.newPullParser();
            soap.setInput(new StringReader(response));
            for (int event = soap.getEventType(); event != XmlPullParser.END_DOCUMENT; event = soap.next()) {
                // Only the first element whose name ends in Result is read; a reply without one
                // runs out of the loop and gives null.
                if (event == XmlPullParser.START_TAG && soap.getName().endsWith("Result")) {
                    XmlPullParser result = Xml.newPullParser();
                    // nextText gives the element's text with entities resolved, so the escaped
                    // MRRESP markup comes back as XML to be parsed a second time.
                    result.setInput(new StringReader(soap.nextText()));
                    // Moves onto the root start tag, skipping whitespace before it, since
                    // readElement expects to stand on a start tag.
                    result.nextTag();
                    JSONObject json = new JSONObject();
                    json.put(result.getName(), readElement(result));
                    // A root other than MRRESP also gives null, and so does an MRRESP with no
                    // child elements, which readElement turns into a string.
                    return json.optJSONObject("MRRESP") != null ? json : null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static Object readElement(XmlPullParser parser) throws IOException, JSONException,
            org.xmlpull.v1.XmlPullParserException {
        JSONObject children = new JSONObject();
        StringBuilder text = new StringBuilder();
        // Nested elements are used up by the recursive call, so the first END_TAG seen here is
        // this element's own.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object value = readElement(parser);
                Object existing = children.opt(name);
                // A name seen once is stored as its value; the second one turns it into an array
                // and later ones are appended, so <R>1</R><R>2</R> gives "R":["1","2"] while a
                // single <R>1</R> gives "R":"1", and readers must accept both forms.
                if (existing == null) {
                    children.put(name, value);
                } else if (existing instanceof JSONArray) {
                    ((JSONArray) existing).put(value);
                } else {
                    children.put(name, new JSONArray().put(existing).put(value));
                }
            }
        }
        // Text is kept only for elements without children and is trimmed; an empty element gives
        // "".
        return children.length() > 0 ? children : text.toString().trim();
    }
}
