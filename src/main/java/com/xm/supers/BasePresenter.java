package com.xm.supers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xm.bean.SdkParams;
import com.xm.sdk.SDKConfig;
import com.xm.f.HttpResult;
import com.xm.f.UserInfo;

/**
 * 用于将网络请求结果通过Handler返回UI处理
 */

public abstract class BasePresenter {

    protected Context context;
    protected SuperPlaceholder view;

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

    public BasePresenter(Activity context, SuperPlaceholder view, SdkParams userInfo) {
        if (context == null) {
            throw new IllegalStateException("context is null in BasePresenter.");
        }
        this.context = context;
        this.view = view;
        this.userInfo = userInfo;
        // Runs inside the base constructor, before subclass field initializers, so initialize must
        // not depend on them.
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

    /**
     * Writes into the SdkParams passed to the constructor; a null userInfo throws here.
     */
    protected final void bindResult(UserInfo data) {
        userInfo.setUid(data.uid);
        userInfo.setToken(data.token);
        userInfo.setUsername(data.username);
    }

    protected final void showToast(String text) {
        UserInfo.showToast(getActivity(), text);
    }

    public final XMSuperActivity getActivity() {
        // The cast fails unless the context passed in is an XMSuperActivity.
        return (XMSuperActivity) context;
    }

    protected final void showFloat() {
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
