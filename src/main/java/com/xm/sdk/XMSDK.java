/*
 * Singleton entry point for the game. init checks its arguments, stores credentials, orientation
 * and channel in SDKConfig, prepares the device UUID, starts fetching support info, and starts and
 * binds the float-window service. It then reports the outcome through SdkHelper.notifyInit. login
 * and pay refuse to act until the state reaches inited, and then open the account or pay screen in
 * a new task. Lifecycle hooks show or hide the float ball, but only while the service is bound, a
 * token exists and no paying, logging-in or hidden flag is set.
 */
package com.xm.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xm.api.AccountApi;
import com.xm.bean.SdkParams;
import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.XMSDKCallback;
import com.xm.sdk.SDKConfig.SdkHelper;
import com.xm.f.HttpResult;
import com.xm.f.UserInfo;
import com.xm.f.UuidPrefs;
import com.xm.view.XMAccountActivity;
import com.xm.view.XMPayActivity;

import java.util.HashMap;
import java.util.UUID;

public class XMSDK {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static XMSDK instance;
    /**
     * 这里要注意内存泄漏,对context,activity的持有必须把握好
     */
    public static Activity mActivity; //全局使用Activity先放这里!

    private final String TAG = "\u718a\u732bSDK";
    /**
     * init and logout both set this to inited; login and pay compare its ordinal against inited.
     */
    private SDKState mSDKState = SDKState.original; //初始状态
    private XMService floatService;
    /**
     * On connect, the service is stored both here and in SDKConfig.floatService; on disconnect,
     * only this field is cleared.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because XMService.onBind returns a ServiceBinder.
            XMService.ServiceBinder binder = (XMService.ServiceBinder) service;
            floatService = binder.service;
            SDKConfig.floatService = floatService;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatService = null;
        }
    };

    //构造函数在外部不可见，外部只能通过getInstance()来获取唯一实例
    private XMSDK() {
    }

    public static XMSDK getInstance() {
        if (instance == null) {
            instance = new XMSDK();
        }
        return instance;
    }

    /**
     * 初始化sdk
     */
    public void init(final Activity activity, String gameId, String gameKey, boolean isLandscape, XMSDKCallback callback) {
        // With no callback there is nowhere to report to, so init only logs and changes nothing.
        if (callback == null) {
            Log.w(TAG, "SDKCallback is null.");
            return;
        }
        // The callback is stored first so that the argument failures below can be reported through
        // it.
        SDKConfig.sdkCallback = callback;
        //如果遗漏必要参数，直接返回回去
        if (activity == null) {
            SdkHelper.notifyInit(XMSDKCallback.ACTIVITY_NULL, "activity is null.");
            return;
        }
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameKey)) {
            SdkHelper.notifyInit(XMSDKCallback.PARAMETER_NULL, "game parameter is null.");
            return;
        }

        try {
            mActivity = activity;
            SDKConfig.appId = gameId;
            SDKConfig.gameKey = gameKey;
            SDKConfig.orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // 渠道号从xm_id.txt的Cpsid读取，没有则使用default
            HashMap<String, String> idMap = UserInfo.readApkMetaFile(activity,"xm_id.txt");
            String cpsId = null;
            if (idMap != null && idMap.size() > 0) {
                for (String key : idMap.keySet()) {
                    if ("Cpsid".equals(key)) {
                        cpsId = idMap.get(key);
                    }
                }
            }
            SDKConfig.channelId = TextUtils.isEmpty(cpsId) ? "default" : cpsId;

            // initSPInfo must run before initDeviceInfo, because deviceId is read from the UUID
            // that it creates.
            initSPInfo();
            initDeviceInfo();
            // Runs on its own thread, and init reports success without waiting for it.
            initServiceInformation();
            // Binding finishes asynchronously, so floatService may still be null when success is
            // reported.
            initFloatView(activity);
            mSDKState = SDKState.inited;
            // Success is reported after the state flips to inited, so a login call made inside the
            // callback opens the account screen.
            SdkHelper.notifyInit(XMSDKCallback.SUCCESS, "\u521d\u59cb\u5316\u6210\u529f!");
        } catch (Exception e) {
            // Any exception leaves the state at original, so later login and pay calls keep
            // refusing.
            e.printStackTrace();
            SdkHelper.notifyInit(XMSDKCallback.FAIL, "\u521d\u59cb\u5316\u51fa\u9519.");
        }
    }

    /**
     * 没有uuid时生成一个并保存
     */
    private void initSPInfo() {
        // UuidPrefs needs the activity before getUuid can be read.
        UuidPrefs.init(mActivity);

        if (TextUtils.isEmpty(UuidPrefs.getUuid())) {
            // A new random UUID is made only when none is stored, so the device id persists across
            // launches.
            UuidPrefs.setUuid(UUID.randomUUID().toString());
        }
    }

    private void initDeviceInfo() {
        SDKConfig.deviceId = UuidPrefs.getUuid();
        SDKConfig.osVersion = android.os.Build.VERSION.RELEASE;
        SDKConfig.apiLevel = String.valueOf(android.os.Build.VERSION.SDK_INT);
        SDKConfig.deviceModel = android.os.Build.MODEL;
    }

    /**
     * 在子线程中获取客服QQ，电话和公告
     */
    private void initServiceInformation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = AccountApi.getInstance().init();
                // On a non-zero code the support fields keep their earlier values.
                if (result.getCode() == 0) {
                    final JSONObject object = JSON.parseObject(result.getData());
                    SDKConfig.qq = object.getString("qq");
                    SDKConfig.phone = object.getString("phone");
                    SDKConfig.notice = object.getString("notice");
                }
            }
        }).start();
    }

    /**
     * 登录, activity 请传进来
     */
    public void login(final Activity activity) {
        // original has ordinal 0 and inited has 1, so any call before a successful init only logs,
        // since the callback may not exist yet.
        if (mSDKState.ordinal() < SDKState.inited.ordinal()) {
            Log.w(TAG, "SDK\u672a\u521d\u59cb\u5316\uff01");
            return;
        }
        if (activity == null) {
            SdkHelper.notifyLogin(XMSDKCallback.ACTIVITY_NULL, "activity is null.");
            return;
        }
        try {
            mActivity = activity;
            Intent intent = new Intent();
            // NEW_TASK allows the launch to start from whatever context is passed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(activity, XMAccountActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            SdkHelper.notifyLogin(XMSDKCallback.FAIL, "\u767b\u5f55\u51fa\u9519.");
        }
    }

    /**
     * 充值
     */
    public void pay(Activity activity, XMPayParam payParam, XMRoleInfo roleInfo) {
        if (mSDKState.ordinal() < SDKState.inited.ordinal()) {
            Log.w(TAG, "SDK\u672a\u521d\u59cb\u5316\uff01");
            return;
        }
        if (activity == null) {
            SdkHelper.notifyPay(XMSDKCallback.ACTIVITY_NULL, "activity is null.");
            return;
        }
        // roleInfo is not checked and may be stored as null.
        if (payParam == null) {
            SdkHelper.notifyPay(XMSDKCallback.PAY_PARAM_NULL, "payparam is null.");
            return;
        }
        mActivity = activity;
        // The pay screen gets its data from these static fields, because the Intent carries no
        // extras.
        SDKConfig.payParam = payParam;
        SDKConfig.roleInfo = roleInfo;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mActivity, XMPayActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 登出
     */
    public void logout(final Activity activity){
        // Moves back to inited so login stays allowed. hideFloat must run before the clear,
        // because once the token is empty isShouldShowFloat returns false and the ball could no
        // longer be hidden.
        mSDKState = SDKState.inited;
        hideFloat();
        SdkParams.getInstance().clear();
        SdkHelper.notifyLogout(XMSDKCallback.SUCCESS, "\u767b\u51fa\u6210\u529f");
    }

    /**
     * 设置登录界面不能取消
     */
    public void setUnableCancel(){
        // Nothing in this class sets it back to true.
        SDKConfig.cancelable = false;
    }

    /**
     * 初始化悬浮窗
     *
     * @param activity
     */
    private void initFloatView(Activity activity) {
        // Starting the service keeps it alive apart from the binding; BIND_AUTO_CREATE creates it
        // if it is not yet running.
        Intent intent = new Intent(activity, XMService.class);
        activity.startService(intent);
        activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void showFloat() {
        if (isShouldShowFloat()) {
            floatService.showFloatView();
        }
    }

    public void hideFloat() {
        if (isShouldShowFloat()) {
            floatService.hideFloatView();
        }
    }

    /**
     * The game must forward its activity lifecycle: pause and stop hide the ball, resume and
     * restart show it.
     */
    public void onPause() {
        hideFloat();
    }

    public void onStop() {
        hideFloat();
    }

    public void onRestart() {
        showFloat();
    }

    public void onResume() {
        showFloat();
    }

    private boolean isLogin() {

        // Being logged in means SdkParams holds a non-empty token.
        return !TextUtils.isEmpty(SdkParams.getInstance().getToken());
    }

    private boolean isShouldShowFloat() {
        // True only when all five hold. For example, with a token set but isPaying true, the
        // result is false and the ball stays as it is.
        return !(floatService == null || !isLogin() || SDKConfig.isPaying || SDKConfig.isLogining
                || SDKConfig.floatHidden);
    }

    /**
     * SDK初始化,登录，登出
     */
    enum SDKState {
        /**
         * Declaration order matters, because login and pay compare ordinals.
         */
        original,   //未进行任何操作
        inited,     //初始化
        logined     //登录
    }
}
