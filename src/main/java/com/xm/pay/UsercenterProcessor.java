/*
 * Presenter for the user-center screen. Each account action validates its EditTexts with the base
 * checks and queues one AccountApi call through sendRequest, and every reply, whatever its tag, is
 * shown only as a toast. The screen is left through close or logout, which both clear
 * SDKConfig.isPaying first; logout also has XMSDK log the player out before the activity finishes.
 */
package com.xm.pay;

import android.app.Activity;
import android.widget.EditText;

import com.xm.api.AccountApi;
import com.xm.bean.SdkParams;
import com.xm.f.AccountSettingsNavigator;
import com.xm.f.HttpResult;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.XMSDK;
import com.xm.supers.BasePresenter;

/**
 * 用户中心逻辑：修改密码、绑定和解绑手机、关闭、注销
 */
public final class UsercenterProcessor extends BasePresenter {

	public UsercenterProcessor(Activity context, AccountSettingsNavigator view, SdkParams mSdkParams) {
		super(context, view, mSdkParams);
	}

	@Override
	protected final void initialize() {

	}

	@Override
	protected final void onMessage(Object retVal, int tag) {
		showToast(((HttpResult) retVal).getMessage());
	}

	@Override
	protected final void handleResult(int code, HttpResult result) {
		showToast(result.getMessage());
	}

	public final void modifyPassword(EditText etOld, EditText etNew) {
		// Old and new passwords must both pass the same checkPassword rule; nothing compares them,
		// so a new password equal to the old one is still sent.
		if (checkPassword(etOld) && checkPassword(etNew)) {
			final String oldPassword = etOld.getText().toString();
			final String newPassword = etNew.getText().toString();
			// Tags 1 to 5 label the five requests, but onMessage does not read the tag, so every
			// reply is handled alike.
			sendRequest(1, () -> AccountApi.getInstance().modifyPassword(oldPassword, newPassword));
		}
	}

	public final void getUnbindCaptcha(EditText etPhone) {
		if (checkPhone(etPhone)) {
			final String phone = etPhone.getText().toString().trim();
			sendRequest(2, () -> AccountApi.getInstance().sendUnbindCode(phone));
		}
	}

	public final void unbindPhone(EditText etPhone, EditText etCode) {
		// Unbinding sends the phone with a code obtained through getUnbindCaptcha; binding uses
		// the separate code from getBindCaptcha.
		if (checkPhone(etPhone) && checkCode(etCode)) {
			final String phone = etPhone.getText().toString().trim();
			final String code = etCode.getText().toString().trim();
			sendRequest(3, () -> AccountApi.getInstance().unbindPhone(phone, code));
		}
	}

	public final void getBindCaptcha(EditText etPhone) {
		if (checkPhone(etPhone)) {
			final String phone = etPhone.getText().toString().trim();
			sendRequest(4, () -> AccountApi.getInstance().sendBindCode(phone));
		}
	}

	public final void bindPhone(EditText etPhone, EditText etCode) {
		if (checkPhone(etPhone) && checkCode(etCode)) {
			final String phone = etPhone.getText().toString().trim();
			final String code = etCode.getText().toString().trim();
			sendRequest(5, () -> AccountApi.getInstance().bindPhone(phone, code));
		}
	}

	/**
	 * 关闭用户中心，清除打开时设置的 isPaying
	 */
	public final void close() {
		SDKConfig.isPaying = false;
		getActivity().finish();
	}

	/**
	 * isPaying 先清除，登出时才能隐藏悬浮窗
	 */
	public final void logout() {
		SDKConfig.isPaying = false;
		XMSDK.getInstance().logout(getActivity());
		// The activity finishes only after XMSDK.logout returns, so logout is handed an activity
		// that is still live.
		getActivity().finish();
	}
}
