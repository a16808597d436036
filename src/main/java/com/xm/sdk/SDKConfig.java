/*
 * Holds the SDK's process-wide static state: game credentials, device details, channel, pay and
 * role data, support contacts and float-ball flags. It also holds a nested helper that checks user
 * input, looks up resources by name and forwards results to the registered callback. XMSDK.init
 * fills most fields before the notify methods can reach a caller. Each notify method does nothing
 * while no callback is set. The login-success and logout notifications also reset the float-hidden
 * and paying flags.
 */
package com.xm.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.XMSDKCallback;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于提供SDK全局静态参数，以及回调工具
 */

public final class SDKConfig {

    
    /**
     * 初始化回调接口对象
     */
    public static XMSDKCallback sdkCallback;

    /**
     * 游戏的appid和key
     */
    public static String appId;
    /**
     * Appended after the sorted parameter values when BaseHttpRequest builds a signature; appId
     * goes in as the "Appid" parameter.
     */
    public static String gameKey;

    public static boolean debugMode;
    /**
     * These four start as empty strings, so reads before init get "" rather than null;
     * XMSDK.initDeviceInfo fills them, deviceId from the stored UUID.
     */
    public static String deviceId = "";
    public static String osVersion = "";
    public static String apiLevel = "";
    public static String deviceModel = "";

    /**
     * XMSDK.init stores ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT
     * here, and XMSuperActivity turns them into the sensor variants.
     */
    public static int orientation;// 0表示横屏

    /**
     * 渠道号
     */
    public static String channelId;

    /**
     * 登录界面是否可以取消
     */
    public static boolean cancelable = true;

    /**
     * 充值的信息
     */
    public static XMPayParam payParam;
    /**
     * XMSDK.pay stores this without a null check, so it can be null while payParam is set.
     */
    public static XMRoleInfo roleInfo;

    //客服QQ，电话，和公告
    public static String qq;
    public static String phone;
    /**
     * qq, phone and notice stay null until the background request in XMSDK.initServiceInformation
     * returns code 0.
     */
    public static String notice;

    /**
     * Set when the service binding connects, and null before that; BasePresenter shows or hides
     * the ball through it.
     */
    public static XMService floatService; //悬浮窗
    /**
     * While either flag is true, the show and hide methods in XMSDK leave the float ball
     * unchanged.
     */
    public static boolean isPaying;
    public static boolean isLogining;

    /**
     * Cleared again by a successful login and by logout.
     */
    public static boolean floatHidden = false; //悬浮球是否藏起来

    /**
     * An instance wraps a raw result map; everything else here is a static utility.
     */
    public static class SdkHelper {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Only the keys resultStatus, result and memo are copied; other keys are ignored. A null
         * map or a missing key leaves that field null.
         */
        public SdkHelper(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }

        /**
         * The text is trimmed first, so " a12345 " passes as a username.
         */
        public static boolean isValidAccount(EditText editText) {
            String account = editText.getText().toString().trim();
            if (isPhoneNumber(account)) {
                return true;
            } else if (isUsername(account)) {
                return true;
            }
            return false;
        }

        public static boolean isValidPassword(EditText editText) {
            // The password is not trimmed, so spaces count toward its length.
            String pwd = editText.getText().toString();
            if (isValidLength(pwd)) {
                return true;
            }
            return false;
        }

        public static boolean isPhoneNumber(String phone) {
            // The anchors make find() a full match: "1" followed by exactly 10 digits, so
            // "12345678901" passes and "1234567890" fails.
            Pattern pattern = Pattern
                    .compile("^1\\d{10}$");
            Matcher matcher = pattern.matcher(phone);
            return matcher.find();
        }

        public static boolean isUsername(String username) {
            // A letter followed by 5 to 19 letters, digits or underscores, so 6 to 20 characters
            // in all: "a12345" passes and "1abcde" fails.
            Pattern pattern = Pattern.compile("^[a-zA-Z][0-9a-zA-Z_]{5,19}$");
            Matcher matcher = pattern.matcher(username);
            return matcher.find();
        }

        public static boolean isValidLength(String pwd) {
            // Any characters, 6 to 20 long: length 5 fails, 20 passes, 21 fails.
            return pwd.length() > 5 && pwd.length() < 21;
        }

        /**
         * Only the trimmed length is checked, so "abcdef" also counts as six digits.
         */
        public static boolean isSixDigitCode(EditText editText) {
            String code = editText.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                return false;
            }
            return code.length() == 6;
        }

        public static int getIdResId(Context context, String name) {
            return getResId(context, "id", name);
        }

        public static int getStyleResId(Context context, String name) {
            return getResId(context, "style", name);
        }

        public static int getLayoutResId(Context context, String name) {
            return getResId(context, "layout", name);
        }

        public static int getDrawableResId(Context context, String name) {
            return getResId(context, "drawable", name);
        }

        /**
         * Returns 0 when getIdentifier finds nothing or throws; XMSuperActivity treats a 0 layout
         * id as "no layout".
         */
        public static int getResId(Context context, String type, String name) {
            int id = 0;
            try {
                id = context.getResources().getIdentifier(name, type, context.getPackageName());
            } catch (Exception e) {
                Log.w("getResource error in getId", e.getMessage());
            }
            return id;
        }

        public static void notifyInit(int code, String msg) {
            if (sdkCallback != null) {
                sdkCallback.initCallback(code, msg);
            }
        }

        public static void notifyLogin(int code, String msg) {
            // On success the hidden and paying flags are cleared before the callback runs, so the
            // ball can be shown right after login.
            if (code == XMSDKCallback.SUCCESS){
                floatHidden = false;
                isPaying = false;
            }
            if (sdkCallback != null) {
                sdkCallback.loginCallback(code, msg);
            }
        }

        public static void notifyPay(int code, String msg) {
            if (sdkCallback != null) {
                sdkCallback.payCallback(code, msg);
            }
        }

        public static void notifyLogout(int code, String msg) {
            // The flags are reset whatever code is passed.
            floatHidden = false;
            isPaying = false;
            if (sdkCallback != null) {
                // Always passes SUCCESS to the callback, whatever code was given.
                sdkCallback.logoutCallback(XMSDKCallback.SUCCESS, msg);
            }
        }
    }

}
