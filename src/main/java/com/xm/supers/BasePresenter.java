/*
 * Base for screen presenters. sendRequest runs a Request on a worker thread behind a loading
 * dialog. A success goes to the main thread through the Handler into onMessage; a failure goes to
 * handleResult on the worker thread. It also provides input checks that focus the field and show a
 * toast, login completion, and float-ball control. getActivity casts the context, so the Activity
 * passed in must be an XMSuperActivity.
 */
package com.xm.supers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.xm.bean.SdkParams;
import com.xm.callback.XMSDKCallback;
import com.xm.f.DialogHelper;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.SDKConfig.SdkHelper;
import com.xm.f.HttpResult;
import com.xm.f.UserInfo;

/**
 * 用于将网络请求结果通过Handler返回UI处理
 */

public abstract class BasePresenter {

    protected Context context;
    protected BaseView view;

    /**
     * Receives uid, token and username from bindResult.
     */
    private SdkParams userInfo;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg.obj, msg.what);
        }
    };

    protected abstract void onMessage(Object msg, int type);

    protected abstract void initialize();

    protected abstract void handleResult(int type, HttpResult result);

    public BasePresenter(Activity context, BaseView view, SdkParams userInfo) {
        if (context == null) {
            throw new IllegalStateException("context is null in BasePresenter.");
        }
        this.context = context;
        this.view = view;
        this.userInfo = userInfo;
        // Runs inside the constructor, before subclass field initializers have run.
        initialize();
    }

    public final void postMessage(Object object, int type) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = object;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    protected final void bindResult(UserInfo data) {
        userInfo.setUid(data.uid);
        userInfo.setToken(data.token);
        userInfo.setUsername(data.username);
    }

    /**
     * A login or registration answered with the user: bound and saved before notifyLogin, and the
     * activity is closed last, so the caller is told of the login only after it has been stored.
     */
    protected final void loginSucceeded(HttpResult result) {
        final UserInfo user = result.getUser();
        // 绑定登录结果
        bindResult(user);
        // 保存登录数据到数据库
        getActivity().mDbManager.saveUser(user);
        SdkHelper.notifyLogin(XMSDKCallback.SUCCESS, result.getMessage());
        // Runs after notifyLogin, which has just cleared the hidden and paying flags on success.
        showFloat();
        getActivity().finish();
    }

    /**
     * Sends the request on a worker thread behind the loading dialog; a success (code 0) goes
     * through postMessage, anything else through handleResult, both with the given type.
     */
    protected final void sendRequest(final int type, final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showLoading(getActivity(), "加载中...", false);
                final HttpResult result = request.send();
                DialogHelper.dismissLoading(getActivity());
                // handleResult runs on this worker thread, not the main thread, so it must not
                // touch views directly.
                if (result.getCode() == 0) {
                    postMessage(result, type);
                } else {
                    handleResult(type, result);
                }
            }
        }).start();
    }

    protected interface Request {
        HttpResult send();
    }

    protected final boolean checkPhone(EditText etPhone) {
        // The text is trimmed; "1380000000" (10 digits) fails, moves focus there and shows the
        // toast.
        if (!SdkHelper.isPhoneNumber(etPhone.getText().toString().trim())) {
            etPhone.requestFocus();
            showToast("手机号码不符合要求\n请输入11位手机号码");
            return false;
        }
        return true;
    }

    protected final boolean checkCode(EditText etCode) {
        if (!SdkHelper.isSixDigitCode(etCode)) {
            etCode.requestFocus();
            showToast("请输入6位验证码");
            return false;
        }
        return true;
    }

    protected final boolean checkPassword(EditText etPwd) {
        if (!SdkHelper.isValidPassword(etPwd)) {
            etPwd.requestFocus();
            showToast("密码不符合要求\n密码由6-20位字母、数字组成");
            return false;
        }
        return true;
    }

    protected final boolean checkSamePassword(EditText etPwd, EditText etPwd2) {
        // Exact, untrimmed comparison; on a mismatch, focus moves to the second field.
        if (!etPwd.getText().toString().equals(etPwd2.getText().toString())) {
            etPwd2.requestFocus();
            showToast("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    protected final void showToast(String text) {
        UserInfo.showToast(getActivity(), text);
    }

    public final XMSuperActivity getActivity() {
        return (XMSuperActivity) context;
    }

    protected final void showFloat() {
        // Same rule as XMSDK.isShouldShowFloat, except that isLogining is not checked.
        if (SDKConfig.floatService == null || !isLoggedIn()
                || SDKConfig.isPaying || SDKConfig.floatHidden) {
            return;
        }
        SDKConfig.floatService.showFloatView();
    }

    protected final void hideFloat() {
        if (SDKConfig.floatService == null || !isLoggedIn()
                || SDKConfig.isPaying || SDKConfig.floatHidden) {
            return;
        }
        SDKConfig.floatService.hideFloatView();
    }

    private static boolean isLoggedIn() {

        return !TextUtils.isEmpty(SdkParams.getInstance().getToken());
    }

}
