/*
 * Drives the login screen's page flow with a map from page keys to views and a history list used
 * as a back stack. switchPage slides forward to a page and pushes its key, and goBack pops one and
 * slides back the other way. Both then toggle the registration buttons and the back button on the
 * hosting XMAccountActivity. setViews must run first, because it supplies the views and seeds the
 * history with the root page.
 */
package com.xm.f;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.xm.e.AccountDao;
import com.xm.supers.BaseNavigator;
import com.xm.view.XMAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>账号登陆管理页面</p>
 */
public final class LoginNavigator extends BaseNavigator {

	/**
	 * Typed as Context but cast to XMAccountActivity when toggling buttons, so the constructor's
	 * activity must be one.
	 */
	private Context activity;
	private String currentPage = "Login_original";
	/**
	 * The last entry is the page on screen, and goBack never pops the first.
	 */
	private ArrayList<String> history = new ArrayList();
	private HashMap<String, View> views;

	public LoginNavigator(Activity activity) {
		this.activity = activity;
	}

	public final void setViews(HashMap<String, View> views) {
		this.views = views;
		// Each call appends another root entry to history.
		this.history.add("Login_original");
	}

	public final void showLoginPage() {
		this.switchPage("Login_original");
	}

	public final void showRecordPage() {
		this.switchPage("login_record");
	}

	//返回上一页面
	public final void goBack() {
		// At the root there is nothing to pop, so back does nothing.
		if (history.size() == 1) return;
		
		history.remove(history.size() - 1);
		// In the ordinary case, after popping the current page, the new last entry is the page to
		// return to.
		String nextPage = history.get(history.size() - 1);
		
		// Leaving a captcha or registration page does not step back. It resets history to the root,
		// plus the record page when saved users exist.
		if(this.currentPage.equals("get_pwd_captcha")||	this.currentPage.equals("regist_phone_captcha")||this.currentPage.equals("regist_common")){
			
			// For history [Login_original, login_record, get_pwd_captcha] on the captcha page,
			// history becomes [Login_original, login_record] and login_record is shown when
			// accounts are saved. Otherwise it becomes [Login_original] and the login page is
			// shown.
			history.clear();
			history.add("Login_original");
			
			// 查询数据库是否有历史记录
			AccountDao dao = AccountDao.getInstance(activity);
			// loadRecentUsers also deletes all but the two newest accounts, so this check prunes
			// the table as a side effect.
			ArrayList<UserInfo> list = dao.loadRecentUsers();
			if(list.size()!=0){
				nextPage = "login_record";
				history.add(nextPage);
			} else{
				nextPage = "Login_original";
			}
		}
		View currentView = views.get(this.currentPage);
		View nextView = views.get(nextPage);
		// The back animation runs opposite to switchPage: the current page leaves to the left and
		// the previous one enters from the right.
		TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		outAnim.setDuration(200L);
		TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		inAnim.setDuration(200L);
		currentView.setVisibility(View.VISIBLE);
		nextView.setVisibility(View.VISIBLE);
		currentView.startAnimation(outAnim);
		// The listener hides the page left behind once it has slid out.
		outAnim.setAnimationListener(new HideViewListener(currentView));
		nextView.startAnimation(inAnim);
		this.currentPage = nextPage;
		
		// Except on the two phone-registration pages, the fast-registration button is shown and
		// the common-registration button hidden.
		if(!this.currentPage.equals("regist_phone_captcha") && !this.currentPage.equals("regist_phone_password")){
			XMAccountActivity act = (XMAccountActivity) this.activity;
			act.setViewVisibility("xm_regist_fast_bt", View.VISIBLE);
			act.setViewVisibility("xm_regist_common_bt", View.GONE);
		}
		
		// The back button is hidden only on the root page, and switchPage shows it again.
		if(currentPage.equals("Login_original")){
			((XMAccountActivity)activity).setViewVisibility("xm_back_rl", View.INVISIBLE);
		}
	}

	//切换界面
	public final void switchPage(String key) {
		// Re-selecting the page on screen is ignored, so no duplicate key is pushed.
		if(this.currentPage.equals(key)) return;
		
		View nextView = views.get(key);
		HttpResult.swapViewsSlideRight(views.get(this.currentPage), nextView);
		this.history.add(key);
		this.currentPage = key;
		
		if(!this.currentPage.equals("regist_phone_captcha") && !this.currentPage.equals("regist_phone_password")){
			
			XMAccountActivity act = (XMAccountActivity) this.activity;
			act.setViewVisibility("xm_regist_fast_bt", View.VISIBLE);
			act.setViewVisibility("xm_regist_common_bt", View.GONE);
		}
		
		if(!currentPage.equals("Login_original")){
			((XMAccountActivity)activity).setViewVisibility("xm_back_rl", View.VISIBLE);
		}
	}

	/**
	 * True on either the plain login page or the saved-account list.
	 */
	public final boolean isOnLoginPage() {
		return currentPage.equals("Login_original") || currentPage.equals("login_record");
	}
}
