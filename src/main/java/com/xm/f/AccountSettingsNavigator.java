/*
 * Switches the account settings screen between the modify_password, bind_phone and unbind_phone
 * views by sliding the current view down and the chosen one in from above. setViews must supply a
 * map holding all three keys before any show method runs, since the starting page is
 * modify_password.
 */
package com.xm.f;

import android.content.Context;
import android.view.View;

import com.xm.supers.BaseNavigator;

import java.util.HashMap;

/**
 * <p>账号设置管理页面</p>
 */
public final class AccountSettingsNavigator extends BaseNavigator {

	private String currentPage = "modify_password";
	private HashMap<String, View> views;

	public AccountSettingsNavigator(Context context) {
	}

	public final void setViews(HashMap<String, View> views) {
		this.views = views;
	}

	public final void showModifyPassword() {
		this.switchPage("modify_password");
	}

	public final void showUnbindPhone() {
		this.switchPage("unbind_phone");
	}

	public final void showBindPhone() {
		this.switchPage("bind_phone");
	}

	private void switchPage(String key) {
		View nextView = this.views.get(key);
		HttpResult.swapViewsSlideDown(this.views.get(this.currentPage), nextView);
		this.currentPage = key;
	}
}
