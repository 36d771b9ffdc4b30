/*
 * Process-wide statics read by the AEPS screens. setSession replaces the session id and app key
 * together. MainActivity.callWebService escapes both into every MRREQ, so setSession has to run
 * before the first call, or empty values are sent. The theme color, dialog title and coordinates
 * keep the defaults declared here, as nothing in this class changes them.
 */
package com.nornenix.data;

/** The AEPS session and look, set by the app once the agent is signed in. */
public final class AepsConfig {
    private static String themeColor = "#1565C0";
    private static String sessionId = "";
    private static String appKey = "";
    private static String dialogTitle = "AEPS";
    private static String latitude = "0.0";
    private static String longitude = "0.0";

    private AepsConfig() {
    }

    public static String getThemeColor() { return themeColor; }

    public static String getSessionId() { return sessionId; }

    public static String getAppKey() { return appKey; }

    public static String getAuthKey() { return appKey; }

    public static String getDialogTitle() { return dialogTitle; }

    public static String getLatitude() { return latitude; }

    public static String getLongitude() { return longitude; }

    public static void setSession(String sessionId, String appKey) {
        AepsConfig.sessionId = sessionId;
        AepsConfig.appKey = appKey;
    }
}
