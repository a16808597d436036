/*
 * Holds SDK-wide configuration, device details and session flags as static fields shared across
 * the process, plus a nested relay that passes init, login, pay and logout results on to the
 * registered callback. Each relay method checks the callback for null first, so results reported
 * before one is set are dropped. A successful login or logout also clears the float and
 * user-center flags before the callback runs.
 */
package com.xm.sdk;

import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.XMSDKCallback;

public class XMSDKData {

    public static String appId ;
    public static String appKey ;

    public static int screenOrientation ;
    public static final String sdkVersion	= "2.2.0";
    public static String ServicePhone;
    public static String ServiceNotice;
    public static String ServiceQQ;
    public static String cpsId;
    public static String deviceID = "";
    public static String phoneModel = "";
    public static String androidSDKVersion = "";
    public static String osVerson = "";

    public static boolean mPaying ;
    public static boolean mUsercenterIsOpen ;
    public static boolean mIsUserHidenFloat ;
    /**
     * Stays null until assigned from outside this class; while null, every Callback method only
     * updates flags and notifies no one.
     */
    public static XMSDKCallback mSDKCallback;
    public static boolean in_pay ;
    /**
     * Starts true, and nothing in this class changes it.
     */
    public static boolean cancelable = true;

    public static boolean isDebug;

    public static XMService floatService;

    public static XMRoleInfo roleInfo;

    public static XMPayParam payParam;

    public static class Callback {

        public static void initCallback(int code, String msg) {
            if (mSDKCallback != null) {
                mSDKCallback.initCallback(code, msg);
            }
        }

        public static void loginCallback(int code, String msg) {
            // Both flags are cleared before notifying, so the callback already sees them false.
            if (code == XMSDKCallback.SUCCESS) {
                mIsUserHidenFloat = false;
                mUsercenterIsOpen = false;
            }
            if (mSDKCallback != null) {
                mSDKCallback.loginCallback(code, msg);
            }
        }

        public static void payCallback(int code, String msg) {
            if (mSDKCallback != null) {
                mSDKCallback.payCallback(code, msg);
            }
        }

        public static void logoutCallback(int code, String msg) {
            if (code == XMSDKCallback.SUCCESS) {
                mIsUserHidenFloat = false;
                mUsercenterIsOpen = false;
            }
            if (mSDKCallback != null) {
                mSDKCallback.logoutCallback(code, msg);
            }
        }

    }
}
