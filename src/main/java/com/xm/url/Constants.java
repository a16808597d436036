/*
 * Builds every server endpoint URL once, at class initialization, by joining HOST with an account,
 * payment or web path. HOST comes from the xm.host system property or a built-in default. The
 * private base strings must stay declared above the constants that use them, because static fields
 * initialize in textual order.
 */
package com.xm.url;

/**
 * 参数常量 Url地址等
 *
 */
public final class Constants
{
    /**
     * 服务器地址，可用系统属性 xm.host 指向其他服务器
     */
    private static String HOST = System.getProperty("xm.host", "https://sdk.mobilegame.example/");

    /**
     * 账号URL
     */
    private static String ACCOUNT_BASE_URL = HOST + "xmsdk_user/";

    /**
     * xm.host is read only once, so setting the property after Constants is first loaded does not
     * change these values.
     */
    public static final String INIT_URL = ACCOUNT_BASE_URL + "init"; // 初始化
    public static final String LOGIN_NORMAL_URL = ACCOUNT_BASE_URL + "login_normal"; // 普通登陆
    public static final String LOGIN_TOKEN_URL = ACCOUNT_BASE_URL + "login_token"; // token登陆
    public static final String QUICK_REGISTER_URL = ACCOUNT_BASE_URL + "quick_register"; // 快速注册
    public static final String REGISTER_VERIFICATION_URL = ACCOUNT_BASE_URL + "resiter_verification"; //注册验证
    public static final String NORMAL_REGISTER_URL = ACCOUNT_BASE_URL + "normal_register"; //普通注册
    public static final String RESET_PASSWD_VERIFICATION_URL = ACCOUNT_BASE_URL + "reset_passwd_verification"; // 重置密码验证
    public static final String RESET_PASSWD_URL = ACCOUNT_BASE_URL + "reset_passwd"; // 重置密码
    public static final String MODIFY_PASSWD_URL = ACCOUNT_BASE_URL + "modify_passwd"; // 修改密码
    public static final String UNBIND_VERIFICATION_URL = ACCOUNT_BASE_URL + "unbind_verification"; // 解绑验证
    public static final String UNBIND_PHONE_URL = ACCOUNT_BASE_URL + "unbind_phone"; // 解绑手机
    public static final String BIND_VERIFICATION_URL = ACCOUNT_BASE_URL + "bind_verification"; // 绑定验证
    public static final String BIND_PHONE_URL = ACCOUNT_BASE_URL + "bind_phone"; // 绑定手机


    /**
     * 支付URL
     */
    private static String PAY_BASE_URL = HOST + "xmsdk_pay/";
    /**
     * Payment endpoints share this base, and each constant adds one path segment.
     */
    public static final String PAYMENT_METHOD_URL = PAY_BASE_URL + "payment_method"; // 支付方式

    public static final String ALIPAY_SDK_ORDER_URL = PAY_BASE_URL + "alipay_sdk_order"; // 申请支付宝sdk订单
    public static final String ALIPAY_WAP_URL = PAY_BASE_URL + "alipay_wap"; // 支付宝wap

    public static final String ALIPAY_TRADE_QUERY_URL = PAY_BASE_URL + "alipay_trade_query"; // 支付宝查询

    public static final String TENPAY_TRADE_QUERY_URL = PAY_BASE_URL + "tenpay_trade_query"; // 财付通查询

    public static final String WECHAT_SDK_ORDER_URL = PAY_BASE_URL + "wechat_sdk_order"; // 申请微信sdk订单
    public static final String WECHAT_H5_RESULT_URL = PAY_BASE_URL + "query_wechatH5_result"; // 查询微信H5支付结果
    /**
     * Resolves to the same path as WECHAT_SDK_ORDER_URL. PayApi.tenpayOrder posts here.
     */
    public static final String WECHAT_SDK_ORDER_ALT_URL = PAY_BASE_URL + "wechat_sdk_order"; // 申请微信sdk订单(备用)

    /**
     * The web base sits directly under HOST rather than under a service base.
     */
    public static final String WEB_PAGE_URL = HOST + "xmsdk_web/"; // 网页
}
