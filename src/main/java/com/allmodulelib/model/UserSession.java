/*
 * A process-wide static store of the login pair. Both values start empty, and setLogin replaces
 * them together; nothing here clears them again.
 */
package com.allmodulelib.model;

/** The logged-in member's credentials, set at login and sent with each request. */
public final class UserSession {
    private static String mobileNo = "";
    private static String smsPassword = "";

    private UserSession() {
    }

    public static String getMobileNo() { return mobileNo; }

    public static String getSmsPassword() { return smsPassword; }

    public static void setLogin(String mobileNo, String smsPassword) {
        UserSession.mobileNo = mobileNo;
        UserSession.smsPassword = smsPassword;
    }
}
