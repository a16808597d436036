/*
 * Presenter behind the account screen's registration pages. Public methods validate EditText input
 * with BasePresenter's check helpers, then queue an AccountApi call through sendRequest with a
 * tag. Replies come back to onMessage with that tag; handleResult only shows the message of the
 * result it receives. Page changes go through the LoginNavigator, whose page names select the
 * phone-captcha, phone-password and common pages.
 */
package com.xm.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xm.api.AccountApi;
import com.xm.bean.SdkParams;
import com.xm.f.HttpResult;
import com.xm.f.LoginNavigator;
import com.xm.sdk.SDKConfig.SdkHelper;
import com.xm.supers.BasePresenter;

/**
 * 注册逻辑：普通注册、手机注册，注册成功即登录
 */
public final class RegistProcessor extends BasePresenter {

	/**
	 * Tags passed to sendRequest and handed back to onMessage, telling a registration reply from a
	 * captcha reply; they differ from ResetProcessor's 1006 and 1007.
	 */
	private static final int REGIST = 1002;
	private static final int CAPTCHA = 1003;

	private LoginNavigator loginView;

	public RegistProcessor(Activity context, LoginNavigator view, SdkParams mSdkParams) {
		super(context, view, mSdkParams);
		loginView = view;
	}

	@Override
	protected final void initialize() {

	}

	/**
	 * 注册成功后的处理与账号密码登录相同
	 */
	@Override
	protected final void onMessage(Object retVal, int tag) {
		final HttpResult result = (HttpResult) retVal;
		// A captcha reply only shows its message and the page stays put; any other tag, which here
		// can only be REGIST, goes on to log the new account in.
		if (tag == CAPTCHA) {
			showToast(result.getMessage());
			return;
		}
		loginSucceeded(result);
	}

	@Override
	protected final void handleResult(int code, HttpResult result) {
		showToast(result.getMessage());
	}

	/**
	 * 手机注册页，底部按钮换成普通注册
	 */
	public final void showPhoneRegist() {
		loginView.switchPage("regist_phone_captcha");
		getActivity().setViewVisibility("xm_regist_fast_bt", View.GONE);
		getActivity().setViewVisibility("xm_regist_common_bt", View.VISIBLE);
	}

	public final void showCommonRegist() {
		loginView.switchPage("regist_common");
	}

	public final void getCaptcha(EditText etPhone) {
		if (!checkPhone(etPhone)) {
			return;
		}
		// Read and trimmed now, so the request lambda captures a fixed string rather than the
		// EditText, whose text could change before the lambda runs.
		final String phone = etPhone.getText().toString().trim();
		sendRequest(CAPTCHA, () -> AccountApi.getInstance().sendRegisterCode(phone));
	}

	public final void nextStep(EditText etPhone, EditText etCode) {
		// Only local checks happen here; the code first reaches the server in registPhone, so a
		// wrong code is reported only after this step, as phoneRegistrationRulesAndIgnoredPassword
		// shows with 000000.
		if (checkPhone(etPhone) && checkCode(etCode)) {
			loginView.switchPage("regist_phone_password");
		}
	}

	/**
	 * 手机注册并设置密码
	 */
	public final void phoneRegist(EditText etPhone, EditText etCode, EditText etPwd, EditText etPwd2) {
		// Phone and code were checked in nextStep and are not checked again here; only the two
		// password fields are.
		if (checkPassword(etPwd) && checkSamePassword(etPwd, etPwd2)) {
			registPhone(etPhone, etCode, etPwd.getText().toString());
		}
	}

	/**
	 * 手机注册，不设置密码
	 */
	public final void ignorePassword(EditText etPhone, EditText etCode) {
		// The empty password is sent as is, and the server stores the account with an empty
		// password.
		registPhone(etPhone, etCode, "");
	}

	private void registPhone(EditText etPhone, EditText etCode, final String password) {
		final String phone = etPhone.getText().toString().trim();
		final String code = etCode.getText().toString().trim();
		sendRequest(REGIST, () -> AccountApi.getInstance().quickRegister(phone, code, password));
	}

	/**
	 * 普通注册，账号规则与登录相同
	 */
	public final void commonRegist(EditText etName, EditText etPwd) {
		// The username is trimmed and lower-cased before it is checked and sent, so NewPlayer1
		// registers as newplayer1; the password is sent untrimmed and with its case kept.
		final String username = etName.getText().toString().trim().toLowerCase();
		final String password = etPwd.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			showToast("帐号或密码不能为空");
			return;
		}
		if (!SdkHelper.isUsername(username)) {
			etName.requestFocus();
			showToast("帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}
		if (checkPassword(etPwd)) {
			sendRequest(REGIST, () -> AccountApi.getInstance().registerNormal(username, password));
		}
	}
}
