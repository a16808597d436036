/*
 * Presenter for the forgot-password pages. getCaptcha asks the server for a reset code, and
 * nextStep moves to the new-password page once phone and code pass the local checks. resetPassword
 * then sends the phone, the new password and the code. Each reply shows its message in onMessage,
 * and only a RESET reply also returns the navigator to the login page.
 */
package com.xm.pay;

import android.app.Activity;
import android.widget.EditText;

import com.xm.api.AccountApi;
import com.xm.bean.SdkParams;
import com.xm.f.HttpResult;
import com.xm.f.LoginNavigator;
import com.xm.supers.BasePresenter;

/**
 * 找回密码逻辑：获取验证码，设置新密码后回到登录页
 */
public final class ResetProcessor extends BasePresenter {

	private static final int CAPTCHA = 1006;
	private static final int RESET = 1007;

	private LoginNavigator loginView;

	public ResetProcessor(Activity context, LoginNavigator view, SdkParams mSdkParams) {
		super(context, view, mSdkParams);
		loginView = view;
	}

	@Override
	protected final void initialize() {

	}

	@Override
	protected final void onMessage(Object retVal, int tag) {
		showToast(((HttpResult) retVal).getMessage());
		// The reply's code is not read here, so any RESET reply delivered to onMessage leads back
		// to the login page.
		if (tag == RESET) {
			loginView.showLoginPage();
		}
	}

	@Override
	protected final void handleResult(int code, HttpResult result) {
		showToast(result.getMessage());
	}

	public final void showResetPassword() {
		loginView.switchPage("get_pwd_captcha");
	}

	public final void getCaptcha(EditText etPhone) {
		if (!checkPhone(etPhone)) {
			return;
		}
		final String phone = etPhone.getText().toString().trim();
		sendRequest(CAPTCHA, () -> AccountApi.getInstance().sendResetPasswdCode(phone));
	}

	public final void nextStep(EditText etPhone, EditText etCode) {
		if (checkPhone(etPhone) && checkCode(etCode)) {
			loginView.switchPage("get_pwd_password");
		}
	}

	public final void resetPassword(EditText etPhone, EditText etCode, EditText etPwd, EditText etPwd2) {
		// Only the two password fields are checked at this step; phone and code passed their
		// checks in nextStep and are read below without a second check.
		if (!checkPassword(etPwd) || !checkSamePassword(etPwd, etPwd2)) {
			return;
		}
		final String phone = etPhone.getText().toString().trim();
		final String code = etCode.getText().toString().trim();
		final String password = etPwd.getText().toString();
		// AccountApi.resetPassword takes the new password before the code, which is the reverse of
		// the order the user enters them.
		sendRequest(RESET, () -> AccountApi.getInstance().resetPassword(phone, password, code));
	}
}
