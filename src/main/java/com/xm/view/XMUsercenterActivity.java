/*
 * Account settings screen with three panels (password change, phone unbind, phone bind), picked by
 * a row of indicator buttons. initView looks up every widget by resource name. initData registers
 * the three panel roots with an AccountSettingsNavigator and builds a UsercenterProcessor on top
 * of it. initListener sends every click to onClick, which either switches panels through the
 * navigator or hands the relevant EditText fields to the processor, then repaints the indicator
 * row. initData and initListener read fields that initView assigns, so initView must run first.
 */
package com.xm.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xm.bean.SdkParams;
import com.xm.f.AccountSettingsNavigator;
import com.xm.pay.UsercenterProcessor;
import com.xm.sdk.SDKConfig;
import com.xm.supers.XMSuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class XMUsercenterActivity extends XMSuperActivity
{
	private AccountSettingsNavigator mUsercenterPageUtil;
	private View mRootModify;
	private View mRootBind;
	private View mRootUnbind;
	private Button mIndicatorModifyBt;
	private Button mIndicatorUnbindBt;
	private Button mIndicatorBindBt;
	/**
	 * Holds the three indicator buttons in the order initData adds them; changeBackground walks it
	 * to highlight exactly one of them.
	 */
	private ArrayList<Button> mButtonList = new ArrayList<Button>();
	private EditText mModifyOldPwdEt;
	private EditText mModifyNewPwdEt;
	private Button mModifyComfrimBt;
	private EditText mUnbindUsernameEt;
	private EditText mUnbindCaptchaEt;
	private Button mUnbindComfrimBt;
	private Button mUnbindGetCaptchaBt;
	private EditText mBindUsernameEt;
	private EditText mBindCaptchaEt;
	private Button mBindComfrimBt;
	private Button mBindGetCaptchaBt;
	private UsercenterProcessor mUsercenterProcessor;
	private Button mUsercenterCloseBt;
	private Button mUsercenterLogoutBt;

	@Override
	protected void initView()
	{
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		SDKConfig.isPaying = true;
		mRootModify = getView("xm_usercenter_modify_view");
		mRootBind = getView("xm_usercenter_bind_view");
		mRootUnbind = getView("xm_usercenter_unbind_view");
		mIndicatorModifyBt = getView("xm_usercenter_indicator_modify");
		mIndicatorUnbindBt = getView("xm_usercenter_indicator_unbind");
		mIndicatorBindBt = getView("xm_usercenter_indicator_bind");
		mModifyOldPwdEt = getView("xm_usercenter_modify_password_old_password_et");
		mModifyNewPwdEt = getView("xm_usercenter_modify_password_new_password_et");
		mModifyComfrimBt = getView("xm_usercenter_modify_password_comfrim_bt");
		mUnbindUsernameEt = getView("xm_usercenter_unbind_username_et");
		mUnbindCaptchaEt = getView("xm_usercenter_unbind_captcha_et");
		mUnbindComfrimBt = getView("xm_usercenter_unbind_comfrim_bt");
		mUnbindGetCaptchaBt = getView("xm_usercenter_unbind_getcaptcha_bt");
		mBindUsernameEt = getView("xm_usercenter_bind_username_et");
		mBindCaptchaEt = getView("xm_usercenter_bind_captcha_et");
		mBindComfrimBt = getView("xm_usercenter_bind_comfrim_bt");
		mBindGetCaptchaBt = getView("xm_usercenter_bind_getcaptcha_bt");
		mUsercenterCloseBt = getView("xm_usercenter_close_bt");
		mUsercenterLogoutBt = getView("xm_usercenter_logout_bt");
	}

	@Override
	protected void initData()
	{
		mUsercenterPageUtil = new AccountSettingsNavigator(mContext);
		// The map keys are the only link between these root views and the navigator; each root
		// must already be assigned by initView, or a null view is registered.
		HashMap<String, View> pageViews = new HashMap<String, View>();
		pageViews.put("modify_password", mRootModify);
		pageViews.put("unbind_phone", mRootUnbind);
		pageViews.put("bind_phone", mRootBind);
		mUsercenterPageUtil.setViews(pageViews);
		// The processor gets the same navigator instance that the indicator buttons use.
		mUsercenterProcessor = new UsercenterProcessor(mContext, mUsercenterPageUtil, SdkParams.getInstance());
		// Only the three indicators go into mButtonList, so confirm, captcha, close and logout
		// clicks never change the highlight.
		mButtonList.add(mIndicatorModifyBt);
		mButtonList.add(mIndicatorUnbindBt);
		mButtonList.add(mIndicatorBindBt);
	}

	@Override
	protected void initListener()
	{
		mIndicatorModifyBt.setOnClickListener(this);
		mIndicatorUnbindBt.setOnClickListener(this);
		mIndicatorBindBt.setOnClickListener(this);
		mUnbindGetCaptchaBt.setOnClickListener(this);
		mBindGetCaptchaBt.setOnClickListener(this);
		mModifyComfrimBt.setOnClickListener(this);
		mUnbindComfrimBt.setOnClickListener(this);
		mBindComfrimBt.setOnClickListener(this);
		mUsercenterCloseBt.setOnClickListener(this);
		mUsercenterLogoutBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Each branch resolves an ID by resource name and compares it with the clicked view's ID;
		// the branches are exclusive, so one click runs at most one action. For example, tapping
		// the unbind indicator matches the second branch, calls showUnbindPhone, then passes the
		// contains check below and gets highlighted.
		int id = v.getId();
		if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_indicator_modify"))
		{
			mUsercenterPageUtil.showModifyPassword();
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_indicator_unbind"))
		{
			mUsercenterPageUtil.showUnbindPhone();
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_indicator_bind"))
		{
			mUsercenterPageUtil.showBindPhone();
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_modify_password_comfrim_bt"))
		{
			// The processor receives the EditText widgets themselves rather than their text, so
			// reading and checking the input happens inside it.
			mUsercenterProcessor.modifyPassword(mModifyOldPwdEt, mModifyNewPwdEt);
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_unbind_comfrim_bt"))
		{
			mUsercenterProcessor.unbindPhone(mUnbindUsernameEt, mUnbindCaptchaEt);
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_bind_comfrim_bt"))
		{
			mUsercenterProcessor.bindPhone(mBindUsernameEt, mBindCaptchaEt);
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_unbind_getcaptcha_bt"))
		{
			mUsercenterProcessor.getUnbindCaptcha(mUnbindUsernameEt);
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_bind_getcaptcha_bt"))
		{
			mUsercenterProcessor.getBindCaptcha(mBindUsernameEt);
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_close_bt"))
		{
			mUsercenterProcessor.close();
		}
		else if (id == SDKConfig.SdkHelper.getIdResId(mContext, "xm_usercenter_logout_bt"))
		{
			mUsercenterProcessor.logout();
		}
		// Runs after whichever branch matched; for views, contains compares by identity.
		if (mButtonList.contains(v))
		{
			changeBackground(v);
		}
	}

	/**
	 * Gives the pressed drawable to the button identical to v and the normal drawable to the other
	 * two; after tapping bind, modify and unbind show normal and bind shows pressed.
	 */
	private void changeBackground(View v)
	{
		Iterator<Button> iterator = mButtonList.iterator();
		while (iterator.hasNext())
		{
			Button button = iterator.next();
			if (button != v)
			{
				button.setBackgroundResource(SDKConfig.SdkHelper.getDrawableResId(mContext, "xm_usercenter_button_backgroud_normal"));
			}
			else
			{
				button.setBackgroundResource(SDKConfig.SdkHelper.getDrawableResId(mContext, "xm_usercenter_button_background_pressed"));
			}
		}
	}

	@Override
	public int getLayoutById()
	{
		return SDKConfig.SdkHelper.getLayoutResId(this, "xm_layout_usercenter");
	}

	@Override
	public View getLayoutByView()
	{
		// Returns null, leaving getLayoutById as the only layout this class supplies.
		return null;
	}

	/**
	 * The empty body does not call super, so the back key does nothing here, and only the
	 * on-screen buttons handled in onClick remain.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	public void setViewVisibility(String viewName, int visibility) {
		
	}
}
