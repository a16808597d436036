/*
 * Briefly shown step for the WeChat app payment: XMPayActivity starts it with request code 3, it
 * clears XMPayActivity.isWechatAppPay and finishes. XMPayActivity then gets that result and
 * queries the WeChat payment status.
 */
package com.xm.view;

import android.view.View;

import com.xm.sdk.SDKConfig;
import com.xm.supers.XMSuperActivity;

public class XMEmptyActivity extends XMSuperActivity {
    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // Clearing the flag first stops XMPayActivity.onResume from starting this activity again
        // when it comes back.
        XMPayActivity.isWechatAppPay = false;
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setViewVisibility(String tag, int visible) {
    }

    @Override
    public int getLayoutById() {
        return SDKConfig.SdkHelper.getLayoutResId(mContext, "xm_layout_wxpay_result");
    }

    @Override
    public View getLayoutByView() {
        return null;
    }
}
