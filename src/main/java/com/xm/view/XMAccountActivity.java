/*
 * Hosts the account screens: password login, one-tap login for a stored account, phone
 * registration with a captcha, plain registration and password reset with a captcha. initView
 * finds every page container and control by resource name. initData registers the seven page
 * containers with one LoginNavigator that the three processors share, so any of them can switch
 * pages. initListener routes every click to onClick, which reads no input itself and passes the
 * relevant fields to a processor call. initData reads fields that initView sets, so initView has
 * to run first.
 */
package com.xm.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm.bean.SdkParams;
import com.xm.callback.XMSDKCallback;
import com.xm.pay.AccountLoginPanel;
import com.xm.pay.RegistProcessor;
import com.xm.pay.ResetProcessor;
import com.xm.sdk.SDKConfig;
import com.xm.supers.XMSuperActivity;
import com.xm.f.LoginNavigator;
import com.xm.f.ScreenMetrics;
import com.xm.f.UserInfo;
import com.xm.widgets.XMAutoMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class XMAccountActivity extends XMSuperActivity {
    private RelativeLayout mBackRl;

    /**
     * Page containers; initData registers each one with the navigator under a string key, and the
     * navigator switches between these pages.
     */
    private View mRootLoginOriginal;
    private View mRootLoginRecord;
    private View mRootGetpwdCaptcha;
    private View mRootGetpwdPassword;
    private View mRootRegistCaptcha;
    private View mRootRegistPassword;
    private View mRootRegistCommon;

    private Button mNormalLoginBt;
    private Button mRegistFastBt;
    private Button mForgetPwdBt;
    private Button mGetpwdCaptchaNextBt;
    private Button mRegistCaptchaNextBt;
    private XMAutoMarqueeTextView mServiceNoticeTv;
    private Button mRegistCommonBt;

    private EditText mNormalLoginUsernameEt;
    private EditText mNormalLoginPasswordEt;

    private LinearLayout mTokenLoginUsernameLl;
    private TextView mTokenLoginUsernameTv;
    private Button mTokenLoginComfrimBt;
    private LinearLayout mTokenLoginUserListLl;
    private ImageView mTokenLoginUserListIv;

    private EditText mGetpwdCaptchaUsernameEt;
    private EditText mGetpwdCaptchaCodeEt;
    private Button mGetpwdCaptchaGetCaptchaBt;
    private Button mGetpwdPasswordComfrimBt;
    private EditText mGetpwdPasswordPwd1Et;
    private EditText mGetpwdPasswordPwd2Et;

    private Button mRegistCommonComfrimBt;
    private EditText mRegistCommonUsernameEt;
    private EditText mRegistCommonPasswordEt;

    private Button mRegistGetCaptchaBt;
    private EditText mRegistUsernameEt;
    private EditText mRegistCaptchaEt;
    private EditText mRegistPassword1Et;
    private EditText mRegistPassword2Et;
    private Button mRegistPasswordComfrimBt;
    private Button mRegistIgnorePasswordBt;

    /**
     * One navigator shared by the login, registration and reset processors, so a page change made
     * by one of them is seen by the others and by goBack.
     */
    private LoginNavigator mPageUtil;
    private RegistProcessor mRegistProcessor;
    private ResetProcessor mResetProcessor;
    private AccountLoginPanel mLoginProcessor;

    @Override
    protected void initView() {
        // The screen size is read before it is applied to the root layout, so applyLayoutSize
        // works from the current device metrics.
        View root = getView("xm_root_login_activity");
        ScreenMetrics.initScreenSize(mContext);
        ScreenMetrics.applyLayoutSize(root);
        mRootLoginOriginal = getView("xm_root_login_original");
        mRootLoginRecord = getView("xm_root_login_record");
        mRootRegistCaptcha = getView("xm_root_regist_captcha");
        mRootRegistPassword = getView("xm_root_regist_password");
        mRootGetpwdCaptcha = getView("xm_root_getpwd_captcha");
        mRootGetpwdPassword = getView("xm_root_getpwd_password");
        mRootRegistCommon = getView("xm_root_regist_common");

        // Every control is looked up by its resource name rather than by a compiled id, and
        // onClick matches ids the same way by name.
        mNormalLoginBt = getView("xm_login_first_bt");
        mRegistFastBt = getView("xm_regist_fast_bt");
        mForgetPwdBt = getView("xm_forget_password_bt");
        mGetpwdCaptchaNextBt = getView("xm_getpwd_next_bt");
        mRegistCaptchaNextBt = getView("xm_regist_next_bt");
        mRegistCommonBt = getView("xm_regist_common_bt");
        mServiceNoticeTv = getView("xm_notice_tv");

        mBackRl = getView("xm_back_rl");

        mNormalLoginUsernameEt = getView("xm_login_normal_username_et");
        mNormalLoginPasswordEt = getView("xm_login_normal_password_et");
        mTokenLoginUsernameLl = getView("xm_login_record_username_ll");
        mTokenLoginUsernameTv = getView("xm_login_record_username_tv");
        mTokenLoginUserListLl = getView("xm_login_record_arrow_ll");
        mTokenLoginUserListIv = getView("xm_login_record_arrow_iv");
        mTokenLoginComfrimBt = getView("xm_login_record_comfrim_bt");

        mGetpwdCaptchaUsernameEt = getView("xm_getpwd_captcha_username_et");
        mGetpwdCaptchaCodeEt = getView("xm_getpwd_captcha_code_et");
        mGetpwdCaptchaGetCaptchaBt = getView("xm_getpwd_captcha_getcaptcha_bt");
        mGetpwdPasswordComfrimBt = getView("xm_getpwd_comfrim_bt");
        mGetpwdPasswordPwd1Et = getView("xm_getpwd_password1_et");
        mGetpwdPasswordPwd2Et = getView("xm_getpwd_password2_et");

        mRegistCommonComfrimBt = getView("xm_regist_common_comfrim_bt");
        mRegistCommonUsernameEt = getView("xm_regist_common_username_et");
        mRegistCommonPasswordEt = getView("xm_regist_common_password_et");
        mRegistGetCaptchaBt = getView("xm_regist_get_captcha_bt");
        mRegistUsernameEt = getView("xm_regist_phone_username_et");
        mRegistCaptchaEt = getView("xm_regist_phone_captcah_et");
        mRegistPassword1Et = getView("xm_regist_phone_password1_et");
        mRegistPassword2Et = getView("xm_regist_phone_password2_et");
        mRegistPasswordComfrimBt = getView("xm_regist_comfrim_bt");
        mRegistIgnorePasswordBt = getView("xm_regist_ignore_bt");
    }

    @Override
    protected void initData() {
        // The keys are the page names given to the navigator; a page left out of this map cannot
        // be reached through the navigator.
        HashMap<String, View> views = new HashMap<String, View>();
        views.put("Login_original", mRootLoginOriginal);
        views.put("login_record", mRootLoginRecord);
        views.put("regist_common", mRootRegistCommon);
        views.put("regist_phone_captcha", mRootRegistCaptcha);
        views.put("regist_phone_password", mRootRegistPassword);
        views.put("get_pwd_captcha", mRootGetpwdCaptcha);
        views.put("get_pwd_password", mRootGetpwdPassword);
        mPageUtil = new LoginNavigator(mContext);
        mPageUtil.setViews(views);
        // The three processors share the same navigator and the same SdkParams instance, so they
        // must be built after setViews.
        mLoginProcessor = new AccountLoginPanel(mContext, mPageUtil, SdkParams.getInstance());
        mRegistProcessor = new RegistProcessor(mContext, mPageUtil, SdkParams.getInstance());
        mResetProcessor = new ResetProcessor(mContext, mPageUtil, SdkParams.getInstance());
        // If any stored account exists, the one-tap login page is shown, filled with the username
        // of the first entry in the list; with an empty list the page is left as it was.
        ArrayList<UserInfo> users = mDbManager.loadRecentUsers();
        if (users.size() != 0) {
            mPageUtil.showRecordPage();
            mTokenLoginUsernameTv.setText(users.get(0).username);
        }
        // 客服QQ、客服电话按是否为空组合提示文字
        if (null != SDKConfig.phone && !TextUtils.isEmpty(SDKConfig.phone) || null == SDKConfig.qq || TextUtils.isEmpty(SDKConfig.qq)) {
            // Reached when the phone is set or the QQ is empty. Example: phone set and QQ empty
            // fails this test and falls to the phone-only text.
            if (null != SDKConfig.qq && !TextUtils.isEmpty(SDKConfig.qq) || null == SDKConfig.phone || TextUtils.isEmpty(SDKConfig.phone)) {
                // Reached only when both are set or both are empty, so this test is true only when
                // both are set.
                if (null != SDKConfig.qq && !TextUtils.isEmpty(SDKConfig.qq) || null != SDKConfig.phone && !TextUtils.isEmpty(SDKConfig.phone)) {
                    mServiceNoticeTv.setText("客服QQ：" + SDKConfig.qq + "  客服电话:" + SDKConfig.phone + "  " + SDKConfig.notice);
                } else {
                    // Neither contact is set, so only the notice is shown.
                    mServiceNoticeTv.setText(SDKConfig.notice);
                }
            } else {
                // Phone set and QQ empty.
                mServiceNoticeTv.setText("客服电话:" + SDKConfig.phone + "  " + SDKConfig.notice);
            }
        } else {
            // Reached only when the phone is empty and the QQ is set.
            mServiceNoticeTv.setText("客服QQ：" + SDKConfig.qq + "  " + SDKConfig.notice);
        }
    }

    @Override
    protected void initListener() {
        // Each of these controls sends its click to this activity's onClick. A new button needs
        // both a line here and a branch there, or its clicks do nothing.
        mRegistFastBt.setOnClickListener(this);
        mForgetPwdBt.setOnClickListener(this);
        mBackRl.setOnClickListener(this);
        mNormalLoginBt.setOnClickListener(this);
        mGetpwdCaptchaNextBt.setOnClickListener(this);
        mGetpwdCaptchaGetCaptchaBt.setOnClickListener(this);
        mGetpwdPasswordComfrimBt.setOnClickListener(this);
        mRegistCaptchaNextBt.setOnClickListener(this);
        mRegistGetCaptchaBt.setOnClickListener(this);
        mRegistPasswordComfrimBt.setOnClickListener(this);
        mRegistIgnorePasswordBt.setOnClickListener(this);
        mRegistCommonBt.setOnClickListener(this);
        mRegistCommonComfrimBt.setOnClickListener(this);
        mTokenLoginUserListLl.setOnClickListener(this);
        mTokenLoginUserListIv.setOnClickListener(this);
        mTokenLoginComfrimBt.setOnClickListener(this);
    }

    @Override
    public int getLayoutById() {
        return SDKConfig.SdkHelper.getLayoutResId(mContext, "xm_layout_account");
    }

    @Override
    public View getLayoutByView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The id is compared against ids looked up by name on each click, in order, and the first
        // match wins. An id with no branch does nothing.
        int id = v.getId();

        if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_login_first_bt")) {// 普通登录
            mLoginProcessor.login(mNormalLoginUsernameEt, mNormalLoginPasswordEt);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_regist_fast_bt")) {// 快速注册
            mRegistProcessor.showPhoneRegist();
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_forget_password_bt")) {// 忘记密码
            mResetProcessor.showResetPassword();
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_back_rl")) {// 返回
            mPageUtil.goBack();
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_getpwd_next_bt")) {// 下一步
            mResetProcessor.nextStep(mGetpwdCaptchaUsernameEt, mGetpwdCaptchaCodeEt);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_regist_next_bt")) {// 快速注册下一步
            mRegistProcessor.nextStep(mRegistUsernameEt, mRegistCaptchaEt);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_regist_common_bt")) {// 普通注册
            mRegistProcessor.showCommonRegist();
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_regist_common_comfrim_bt")) {// 普通注册确认
            mRegistProcessor.commonRegist(mRegistCommonUsernameEt, mRegistCommonPasswordEt);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_login_record_arrow_ll") || id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_login_record_arrow_iv")) {// 快速登录账号切换
            mLoginProcessor.showAccountDropdown(mTokenLoginUsernameTv, mTokenLoginUserListIv, mTokenLoginUsernameLl);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_regist_get_captcha_bt")) {// 快速注册获取验证码
            mRegistProcessor.getCaptcha(mRegistUsernameEt);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_regist_comfrim_bt")) {// 快速注册确定
            mRegistProcessor.phoneRegist(mRegistUsernameEt, mRegistCaptchaEt, mRegistPassword1Et, mRegistPassword2Et);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_login_record_comfrim_bt")) {// 快速登录
            mLoginProcessor.quickLogin(mTokenLoginUsernameTv);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_getpwd_captcha_getcaptcha_bt")) {// 忘记密码获取验证码
            mResetProcessor.getCaptcha(mGetpwdCaptchaUsernameEt);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_getpwd_comfrim_bt")) {// 忘记密码确定
            mResetProcessor.resetPassword(mGetpwdCaptchaUsernameEt, mGetpwdCaptchaCodeEt, mGetpwdPasswordPwd1Et, mGetpwdPasswordPwd2Et);
        } else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_regist_ignore_bt")) {// 忽略
            // Receives the phone and captcha fields only, not the password fields.
            mRegistProcessor.ignorePassword(mRegistUsernameEt, mRegistCaptchaEt);
        }
    }

    /**
     * 设置view隐藏显示
     */
    @Override
    public void setViewVisibility(String tag, int visible) {
        // The tag is a resource name, so a page or control can be shown or hidden by name without
        // holding a field for it.
        View v = getView(tag);
        v.setVisibility(visible);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the SDK allows cancelling and the navigator reports the
        // login page. In any other case the key does nothing, so no call to super is made.
        if (SDKConfig.cancelable) {
            if (mPageUtil.isOnLoginPage()) {
                // 通知登录取消
                SDKConfig.SdkHelper.notifyLogin(XMSDKCallback.LOGIN_CANCEL, "登录取消！");
                // The cancel result is sent to the game before the activity closes.
                super.onBackPressed();
            }
        }

    }
}
