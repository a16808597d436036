/*
 * Wraps the payment endpoints: a payment-method listing, one order request per payment channel,
 * and order-status queries. Each builds a form body and passes it with a URL from Constants to the
 * inherited sendRequest. Order requests combine product and price fields from XMPayParam, role
 * fields from XMRoleInfo, the username stored in SdkParams and the channel id from SDKConfig.
 * fillParams adds version, device id, signature and app id, and parseResponse copies code, msg and
 * data into the result. getInstance shares the base class's static OkHttp client with AccountApi.
 */
package com.xm.api;

import com.alibaba.fastjson.JSONObject;
import com.xm.bean.SdkParams;
import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.f.HttpResult;
import com.xm.sdk.SDKConfig;
import com.xm.supers.BaseHttpRequest;
import com.xm.url.Constants;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public final class PayApi extends BaseHttpRequest {

	private static PayApi instance;

	/**
	 * 私有构造函数
	 */
	private PayApi() {
	}

	/**
	 * 获取单件
	 * @return
	 */
	public static PayApi getInstance() {
		// Like AccountApi.getInstance, this rebuilds the shared static client whenever either the
		// client or this class's instance is null.
		if (instance == null || httpClient == null) {
			instance = new PayApi();
			httpClient = new OkHttpClient.Builder()
					.connectTimeout(10000L,
							TimeUnit.MILLISECONDS)
					.readTimeout(10000L, TimeUnit.MILLISECONDS)
					.writeTimeout(10000L, TimeUnit.MILLISECONDS)
					.proxy(Proxy.NO_PROXY).build();
		}
		return instance;
	}

	public final HttpResult getPaymentMethods() {
		FormBody.Builder params = new FormBody.Builder();
		return sendRequest(Constants.PAYMENT_METHOD_URL, params);
	}

	/**
	 * productId fills both Alipay_body and Alipay_product_code. price is sent as String.valueOf of
	 * the float, so 6.0f becomes "6.0".
	 */
	public final HttpResult alipayOrder(XMPayParam payParams,
			XMRoleInfo roleInfo) {
		FormBody.Builder params = new FormBody.Builder();
		// The username is an empty string until SdkParams.setUsername has run.
		addParam("Username", SdkParams.getInstance().getUsername(), params);
		addParam("Alipay_body", payParams.productId, params);
		addParam("Alipay_subject", payParams.productName, params);
		addParam("Alipay_total_amount", String.valueOf(payParams.price), params);
		addParam("Alipay_product_code", payParams.productId, params);
		addParam("Cp_order_id", payParams.cpOrderId, params);
		addParam("Extend_param", payParams.extInfo, params);
		addParam("Cpsid", SDKConfig.channelId, params);
		addParam("Roleid", roleInfo.getRoleId(), params);
		addParam("Rolename", roleInfo.getRoleName(), params);
		addParam("Rolelevel", String.valueOf(roleInfo.getRoleLevel()), params);
		addParam("Serverid", roleInfo.getServerId(), params);
		addParam("Servername", roleInfo.getServerName(), params);
		return sendRequest(Constants.ALIPAY_SDK_ORDER_URL, params);
	}

	public final HttpResult alipayQuery(String orderId) {
		FormBody.Builder params = new FormBody.Builder();
		// The order id goes as Out_trade_no, the same key tenpayQuery uses.
		addParam("Out_trade_no", orderId, params);
		return sendRequest(Constants.ALIPAY_TRADE_QUERY_URL, params);
	}

	public final HttpResult wechatH5Result(String orderId) {
		FormBody.Builder params = new FormBody.Builder();
		// This query's key is orderID, unlike the Out_trade_no key of the other two queries.
		addParam("orderID", orderId, params);
		return sendRequest(Constants.WECHAT_H5_RESULT_URL, params);
	}

	public final HttpResult tenpayQuery(String orderId) {
		FormBody.Builder params = new FormBody.Builder();
		addParam("Out_trade_no", orderId, params);
		return sendRequest(Constants.TENPAY_TRADE_QUERY_URL, params);
	}

	public final HttpResult wechatOrder(XMPayParam payParams,
			XMRoleInfo roleInfo) {
		FormBody.Builder params = new FormBody.Builder();
		addParam("Username", SdkParams.getInstance().getUsername(), params);
		addParam("product_id", payParams.productId, params);
		addParam("body", payParams.productName, params);
		// total_fee carries the same float string as Alipay_total_amount, so 6.0f becomes "6.0"
		// rather than a count of hundredths.
		addParam("total_fee", String.valueOf(payParams.price), params);
		addParam("Cp_order_id", payParams.cpOrderId, params);
		addParam("Extend_param", payParams.extInfo, params);
		addParam("Cpsid", SDKConfig.channelId, params);
		addParam("Roleid", roleInfo.getRoleId(), params);
		addParam("Rolename", roleInfo.getRoleName(), params);
		addParam("Rolelevel", String.valueOf(roleInfo.getRoleLevel()), params);
		addParam("Serverid", roleInfo.getServerId(), params);
		addParam("Servername", roleInfo.getServerName(), params);
		return sendRequest(Constants.WECHAT_SDK_ORDER_URL, params);
	}

	public final HttpResult tenpayOrder(XMPayParam payParams,
			XMRoleInfo roleInfo) {
		FormBody.Builder params = new FormBody.Builder();
		addParam("Username", SdkParams.getInstance().getUsername(), params);
		addParam("Cp_order_id", payParams.cpOrderId, params);
		addParam("Tenpay_body", payParams.productId, params);
		addParam("Tenpay_subject", payParams.productName, params);
		// The float price times 100 is cast to int, which truncates toward zero: 6.0f gives 600
		// and 12.5f gives 1250.
		addParam("Tenpay_total_amount",
				String.valueOf((int) (payParams.price * 100)), params);
		addParam("Extend_param", payParams.extInfo, params);
		addParam("Cpsid", SDKConfig.channelId, params);
		addParam("Roleid", roleInfo.getRoleId(), params);
		addParam("Rolename", roleInfo.getRoleName(), params);
		addParam("Rolelevel", String.valueOf(roleInfo.getRoleLevel()), params);
		addParam("Serverid", roleInfo.getServerId(), params);
		addParam("Servername", roleInfo.getServerName(), params);
		// WECHAT_SDK_ORDER_ALT_URL resolves to the same path as WECHAT_SDK_ORDER_URL.
		return sendRequest(Constants.WECHAT_SDK_ORDER_ALT_URL, params);
	}

	@Override
	public final void parseResponse(HttpResult result,
			JSONObject body) {
		// No UserInfo is built here, so data stays a raw string for the caller to parse.
		result.setCode(body.getIntValue("code"));
		result.setMessage(body.getString("msg"));
		result.setData(body.getString("data"));
	}

	@Override
	public final void fillParams(FormBody.Builder requestBody) {
		addParam("Sdk_version", "1.0.0", requestBody);
		// Unlike AccountApi.fillParams, Device_id is one of the common fields here. Signature and
		// Appid use FormBody.Builder.add directly, which throws on a null value.
		addParam("Device_id", SDKConfig.deviceId, requestBody);
		requestBody.add("Signature", getSignature());
		requestBody.add("Appid", SDKConfig.appId);
	}
}
