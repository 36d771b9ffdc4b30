/*
 * Base activity that adds toolbar setup, a title setter and the SOAP 1.2 envelope used by the web
 * service calls.
 */
package com.syravio;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {

    /** Shows the layout's toolbar as the action bar; the title goes in its own text view. */
    protected void setupToolbar() {
        // Call this after setContentView: the layout must hold R.id.toolbar, and
        // getSupportActionBar only returns it once setSupportActionBar has run.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The layout must hold R.id.toolbar_title as a TextView.
     */
    protected void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    /** Wraps the MRREQ XML, escaped as text, in a SOAP 1.2 call of the given web method. */
    protected String buildSoapRequest(String request, String method) {
        // The method name goes in unescaped as the element name. The request is escaped, so
        // "<MRREQ>" goes out as "&lt;MRREQ&gt;" and the server gets the MRREQ as one text value.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><" + method + " xmlns=\"http://tempuri.org/\">"
                + TextUtils.htmlEncode(request)
                + "</" + method + "></soap12:Body></soap12:Envelope>";
    }
}
