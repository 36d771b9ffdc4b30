/*
 * Stand-in for the RD service app of a fingerprint device (a device, not rebuilt): under
 * Robolectric it answers the INFO or CAPTURE intent that a screen started, by delivering the
 * activity result the device app would give.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.robolectric.shadows.ShadowActivity;

public final class RdService {
    private static final String SERIAL = "RD-STANDIN-0001";

    private RdService() {
    }

    /** Answers the intent the activity started last; errCode is the capture's result code. */
    public static Intent answer(Activity activity, String errCode) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent request = started.intent;
        if (Intent.ACTION_CHOOSER.equals(request.getAction())) {
            request = request.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        Intent result = new Intent();
        if (request.getAction().endsWith(".INFO")) {
            result.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"" + request.getPackage() + "\"/>");
            result.putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"STANDIN\" rdsId=\"" + request.getPackage()
                    + "\" mi=\"FP1\"><additional_info><Param name=\"srno\" value=\"" + SERIAL
                    + "\"/></additional_info></DeviceInfo>");
        } else {
            String options = request.getStringExtra("PID_OPTIONS");
            boolean valid = options != null && options.contains("fCount=\"1\"");
            String code = valid ? errCode : "710";
            result.putExtra("PID_DATA", "<PidData><Resp errCode=\"" + code + "\" errInfo=\""
                    + (code.equals("0") ? "Capture Success" : "Capture Failed") + "\" fCount=\"1\" fType=\"2\"/>"
                    + "<DeviceInfo dpId=\"STANDIN\" mi=\"FP1\"/><Data type=\"X\">"
                    + Base64.encodeToString((options + System.nanoTime()).getBytes(), Base64.NO_WRAP)
                    + "</Data></PidData>");
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
        return request;
    }
}
