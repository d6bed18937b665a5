/*
 * Turns a numeric billing response code into a short English message. Each listed code has a fixed
 * text. Any other value falls through to default, so 9 gives "Unknown error 9".
 */
package com.common.android.iap;

/** Google Play 支付返回码的说明, 11 是 SDK 自己的 "未就绪" */
public class ResponseCode {

    public static String getMessage(int code) {
        switch (code) {
            case -3: return "Service timeout";
            case -2: return "Feature not supported";
            case -1: return "Service disconnected";
            case 0: return "OK";
            case 1: return "User canceled";
            case 2: return "Service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            case 11: return "Billing not ready";
            case 12: return "Network error";
            default: return "Unknown error " + code;
        }
    }
}
