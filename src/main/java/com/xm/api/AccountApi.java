/*
 * Wraps the account endpoints of the SDK server. Each public method builds an OkHttp form body
 * with its own fields, then passes it with a URL from Constants to the inherited sendRequest and
 * returns its HttpResult. The fillParams and parseResponse overrides add the version, signature
 * and app id fields, and copy a reply's code, msg and data into the result, turning data into a
 * UserInfo. getInstance lazily creates the singleton and the inherited static OkHttp client. Calls
 * that act for the current user read uid or username from SdkParams, so those values must be
 * stored there first.
 */
package com.xm.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xm.bean.SdkParams;
import com.xm.f.HttpResult;
import com.xm.f.UserInfo;
import com.xm.sdk.SDKConfig;
import com.xm.supers.BaseHttpRequest;
import com.xm.url.Constants;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public final class AccountApi extends BaseHttpRequest {

	private static AccountApi instance;
	
	/**
	 * 私有构造函数
	 */
	private AccountApi() {
	}
	
	/**
	 * 获取单件
	 * @return
	 */
	public static AccountApi getInstance() {
		// httpClient is a static field of the base class, so AccountApi and PayApi share it.
		// Either getInstance rebuilds that client, for both classes, whenever the client or its
		// own instance is null.
		if (instance == null || httpClient == null) {
			instance = new AccountApi();
			// Each of the three timeouts is 10 seconds, so a stalled connect, read or write fails
			// after that long.
			httpClient = new OkHttpClient.Builder()
					.connectTimeout(10000L,
							TimeUnit.MILLISECONDS)
					.readTimeout(10000L, TimeUnit.MILLISECONDS)
					.writeTimeout(10000L,
							TimeUnit.MILLISECONDS)
					.proxy(Proxy.NO_PROXY)
					// 屏蔽系统的代理
					.build();
		}
		return instance;
	}

	@Override
	public final void parseResponse(HttpResult result,
			JSONObject body) {
		// getIntValue yields 0 when code is absent, and getString yields null for a missing msg or
		// data.
		result.setCode(body.getIntValue("code"));
		result.setMessage(body.getString("msg"));
		result.setData(body.getString("data"));
		// Only a non-empty data string is parsed, and it must be a JSON object. Fields it lacks
		// leave the matching UserInfo fields null.
		if (!TextUtils.isEmpty(result.getData())) {
			JSONObject obj = JSON.parseObject(result.getData());
			UserInfo player = new UserInfo();
			player.uid = obj.getString("uid");
			player.token = obj.getString("token");
			player.phone = obj.getString("phone");
			player.username = obj.getString("username");
			// When data is null or empty, result gets no user at all.
			result.setUser(player);
		}
	}

	@Override
	public final void fillParams(FormBody.Builder requestBody) {
		// Sdk_version is the fixed string 1.0.0. Signature and Appid bypass addParam and go
		// through FormBody.Builder.add, which in OkHttp throws NullPointerException on a null
		// value, so SDKConfig.appId and the signature must be non-null.
		addParam("Sdk_version", "1.0.0", requestBody);
		requestBody.add("Signature", getSignature());
		requestBody.add("Appid", SDKConfig.appId);
	}

	/**
	 * Sends the credentials together with four device fields read from SDKConfig.
	 */
	public final HttpResult login(String username, String pwd) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Password", pwd, builder);
		addParam("Username", username, builder);
		addParam("Device_id", SDKConfig.deviceId, builder);
		addParam("Os_version", SDKConfig.osVersion, builder);
		addParam("Android_sdk_version", SDKConfig.apiLevel, builder);
		addParam("Phone_model", SDKConfig.deviceModel, builder);
		return sendRequest(Constants.LOGIN_NORMAL_URL, builder);
	}

	/**
	 * Adds no fields of its own to the body.
	 */
	public final HttpResult init() {
		FormBody.Builder builder = new FormBody.Builder();
		return sendRequest(Constants.INIT_URL, builder);
	}

	/**
	 * Same device fields as login, with a stored uid and token in place of username and password.
	 */
	public final HttpResult loginWithToken(String uid, String token) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Token", token, builder);
		addParam("Uid", uid, builder);
		addParam("Device_id", SDKConfig.deviceId, builder);
		addParam("Os_version", SDKConfig.osVersion, builder);
		addParam("Android_sdk_version", SDKConfig.apiLevel, builder);
		addParam("Phone_model", SDKConfig.deviceModel, builder);
		return sendRequest(Constants.LOGIN_TOKEN_URL, builder);
	}

	/**
	 * The phone number goes under the Username key, as in sendUnbindCode and resetPassword, while
	 * sendBindCode and sendRegisterCode send it as Phone.
	 */
	public final HttpResult sendResetPasswdCode(String phone) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Username", phone, builder);
		return sendRequest(Constants.RESET_PASSWD_VERIFICATION_URL, builder);
	}

	public final HttpResult modifyPassword(String oldPassword,
			String newPassword) {
		FormBody.Builder builder = new FormBody.Builder();
		// The uid comes from SdkParams, which holds an empty string until setUid has run, so that
		// must happen before this call.
		addParam("Uid", SdkParams.getInstance().getUid(), builder);
		addParam("Old_passwd", oldPassword, builder);
		addParam("New_passwd", newPassword, builder);
		return sendRequest(Constants.MODIFY_PASSWD_URL, builder);
	}

	public final HttpResult sendUnbindCode(String phone) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Username", phone, builder);
		return sendRequest(Constants.UNBIND_VERIFICATION_URL, builder);
	}

	/**
	 * The phone goes as Username alongside the verification code.
	 */
	public final HttpResult unbindPhone(String phone, String verifyCode) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Username", phone, builder);
		addParam("Verification", verifyCode, builder);
		return sendRequest(Constants.UNBIND_PHONE_URL, builder);
	}

	public final HttpResult sendBindCode(String phone) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Phone", phone, builder);
		return sendRequest(Constants.BIND_VERIFICATION_URL, builder);
	}

	public final HttpResult bindPhone(String phone, String verifyCode) {
		FormBody.Builder builder = new FormBody.Builder();
		// The account is named by the username stored in SdkParams, not by a parameter, so
		// setUsername must have run first. The new number goes under Phone.
		addParam("Username", SdkParams.getInstance().getUsername(), builder);
		addParam("Verification", verifyCode, builder);
		addParam("Phone", phone, builder);
		return sendRequest(Constants.BIND_PHONE_URL, builder);
	}

	/**
	 * Registration carries the channel id as Cpsid. quickRegister does the same but adds a
	 * verification code and posts to the other register endpoint.
	 */
	public final HttpResult registerNormal(String username, String pwd) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Username", username, builder);
		addParam("Password", pwd, builder);
		addParam("Cpsid", SDKConfig.channelId, builder);
		return sendRequest(Constants.QUICK_REGISTER_URL, builder);
	}

	public final HttpResult sendRegisterCode(String phone) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Phone", phone, builder);
		return sendRequest(Constants.REGISTER_VERIFICATION_URL, builder);
	}

	/**
	 * Unlike registerNormal, the account name is the phone number and a verification code is sent.
	 * The body goes to NORMAL_REGISTER_URL.
	 */
	public final HttpResult quickRegister(String phone, String verifyCode,
			String password) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("Username", phone, builder);
		addParam("Password", password, builder);
		addParam("Verification", verifyCode, builder);
		addParam("Cpsid", SDKConfig.channelId, builder);
		return sendRequest(Constants.NORMAL_REGISTER_URL, builder);
	}
	
	/**
	 * Sends the new password with the phone and verification code. Neither the old password nor a
	 * stored uid is involved.
	 */
	public final HttpResult resetPassword(String phone, String pwd,
			String verifyCode) {
		FormBody.Builder builder = new FormBody.Builder();
		addParam("New_passwd", pwd, builder);
		addParam("Username", phone, builder);
		addParam("Verification", verifyCode, builder);
		return sendRequest(Constants.RESET_PASSWD_URL, builder);
	}
}
