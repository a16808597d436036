package com.xm.callback;

/**
 * 第三方初始化，登录，支付回调接口
 */
public interface XMSDKCallback {

	/**
	 * SUCCESS and FAIL are the general results; the 1000-range codes give a cause for a failed
	 * login or call, and the 1100 range is for payment.
	 */
	int SUCCESS = 0; // 操作成功
	int FAIL = 1; // 操作失败

	int ACTIVITY_NULL = 1001; // 上下文为空
	int PARAMETER_NULL = 1002; // 传参为空
	int CALLBACK_NULL = 1003; // 回调为空
	int LOGIN_CANCEL = 1005; // 登录被取消

	/**
	 * PAY_CANCEL is sent when the WeChat app order status reads NOTPAY.
	 */
	int PAY_PARAM_NULL = 1101; // 支付参数为空
	int PAY_CANCEL = 1102; // 支付被取消

	/**
	 * 初始化回调
	 * 
	 * @param code
	 *            状态码
	 * @param msg
	 *            提示信息
	 */
	void initCallback(int code, String msg);

	/**
	 * 登录回调
	 * 
	 * @param code
	 *            状态码
	 * @param msg
	 *            提示信息
	 */
	void loginCallback(int code, String msg);

	/**
	 * 注销回调
	 * 
	 * @param code
	 *            状态码
	 * @param msg
	 *            提示信息
	 */
	void logoutCallback(int code, String msg);

	/**
	 * 支付回调
	 * 
	 * @param code
	 *            状态码
	 * @param msg
	 *            提示信息
	 */
	void payCallback(int code, String msg);

}
