/*
 * Payment screen showing the game, product, price and support notice, with Alipay, WeChat H5 and
 * WeChat app choices. Each choice hands the shared payParam and roleInfo to PayPresenter. Results
 * come back through onActivityResult, where the request code picks the status query. For the
 * WeChat app, onResume starts XMEmptyActivity with code 3 while isWechatAppPay is set, so that
 * returning from WeChat also ends in a status query. The system back key is ignored; leaving goes
 * through the back image and a confirmation dialog.
 */
package com.xm.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.bean.SdkParams;
import com.xm.callback.XMSDKCallback;
import com.xm.pay.PayPresenter;
import com.xm.sdk.SDKConfig;
import com.xm.supers.XMSuperActivity;
import com.xm.f.DialogHelper;
import com.xm.widgets.XMAutoMarqueeTextView;

public class XMPayActivity extends XMSuperActivity implements DialogInterface.OnClickListener {
    private LinearLayout mAliLayout;
    private LinearLayout mWechatH5Layout;
    private LinearLayout mWechatAppLayout;

    private TextView mGameNameTv;
    private TextView mProductNameTv;
    private TextView mPriceTv;
    private XMAutoMarqueeTextView mServiceNoticeTv;
    private PayPresenter mPayProcessor;
    private ImageView mPayBack;

    /**
     * Static so that XMEmptyActivity can clear it. While it is true, each onResume starts
     * XMEmptyActivity.
     */
    public static boolean isWechatAppPay = false;

    @Override
    protected void initView() {
        mPayBack = getView("xm_pay_back");
        mAliLayout = getView("xm_pay_layout_ali_ll");
        mWechatH5Layout = getView("xm_pay_layout_wechat_h5_ll");
        mWechatAppLayout = getView("xm_pay_layout_wechat_app_ll");
        mGameNameTv = getView("xm_pay_game_name_tv");
        mProductNameTv = getView("xm_pay_product_name_tv");
        mPriceTv = getView("xm_pay_price_tv");
        mServiceNoticeTv = getView("xm_pay_notice_tv");
    }

    @Override
    protected void initData() {
        // Stays true while this screen is open; the shown code clears it only on the confirmed
        // cancel.
        SDKConfig.isLogining = true;
        // Built without a navigator, unlike the account processors, because this screen has a
        // single page.
        mPayProcessor = new PayPresenter(mContext, null, SdkParams.getInstance());
        mGameNameTv.setText(SDKConfig.payParam.gameName);
        mProductNameTv.setText(SDKConfig.payParam.productName);
        // Price is shown with the yuan suffix, e.g. a price of 6 is shown as "6元".
        mPriceTv.setText(SDKConfig.payParam.price + "元");
        // 客服QQ、客服电话按是否为空组合提示文字
        if (null != SDKConfig.phone && !TextUtils.isEmpty(SDKConfig.phone) || null == SDKConfig.qq || TextUtils.isEmpty(SDKConfig.qq)) {
            if (null != SDKConfig.qq && !TextUtils.isEmpty(SDKConfig.qq) || null == SDKConfig.phone || TextUtils.isEmpty(SDKConfig.phone)) {
                if (null != SDKConfig.qq && !TextUtils.isEmpty(SDKConfig.qq) || null != SDKConfig.phone && !TextUtils.isEmpty(SDKConfig.phone)) {
                    mServiceNoticeTv.setText("客服QQ：" + SDKConfig.qq + "  客服电话:" + SDKConfig.phone + "  " + SDKConfig.notice);
                } else {
                    mServiceNoticeTv.setText(SDKConfig.notice);
                }
            } else {
                mServiceNoticeTv.setText("客服电话:" + SDKConfig.phone + "  " + SDKConfig.notice);
            }
        } else {
            mServiceNoticeTv.setText("客服QQ：" + SDKConfig.qq + "  " + SDKConfig.notice);
        }
    }

    @Override
    protected void initListener() {
        mPayBack.setOnClickListener(this);
        mAliLayout.setOnClickListener(this);
        mWechatH5Layout.setOnClickListener(this);
        mWechatAppLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutById() {
        return SDKConfig.SdkHelper.getLayoutResId(mContext, "xm_layout_pay");
    }

    @Override
    public View getLayoutByView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_pay_back")) {
            // The order matters: the flag is cleared and the screen closed before the cancel
            // result (PAY_CANCEL) is sent to the game.
            DialogHelper.showCancelPaymentConfirm(mContext, () -> {
                SDKConfig.isLogining = false;
                mContext.finish();
                SDKConfig.SdkHelper.notifyPay(XMSDKCallback.PAY_CANCEL, "支付取消！");
            });
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_pay_layout_ali_ll")) {
            mPayProcessor.requestAliPay(SDKConfig.payParam, SDKConfig.roleInfo);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_pay_layout_wechat_h5_ll")) {
            mPayProcessor.requestMwebPay(SDKConfig.payParam, SDKConfig.roleInfo);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_pay_layout_wechat_app_ll")) {
            mPayProcessor.requestWechatPay(SDKConfig.payParam, SDKConfig.roleInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is read; resultCode and data are ignored, so every return triggers
        // a status query and the query reports the real result. Codes 100 and 101 lead to the
        // Alipay and Tenpay queries, and 3 leads to the WeChat query; other codes do nothing.
        if (requestCode == 100) {
            mPayProcessor.queryAliPayStatus();
        } else if (requestCode == 101) {
            mPayProcessor.queryTenpayStatus();
        } else if (requestCode == 3) {//app结果
            mPayProcessor.queryWechatStatus();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void setViewVisibility(String tag, int visible) {
        View v = getView(tag);
        v.setVisibility(visible);
    }

    @Override
    public void onBackPressed() {
    }

    public void pay(View v) {
        // Same request as tapping the Alipay choice in onClick.
        mPayProcessor.requestAliPay(SDKConfig.payParam, SDKConfig.roleInfo);
    }

    @Override
    protected boolean isSetActivityProperty() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After XMEmptyActivity clears the flag, the next resume starts nothing, which stops a
        // relaunch loop.
        if (isWechatAppPay) {
            Intent intent = new Intent();
            intent.setClass(this, XMEmptyActivity.class);
            startActivityForResult(intent, 3);
        }
    }
}
