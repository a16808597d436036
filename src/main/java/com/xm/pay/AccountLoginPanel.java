/*
 * Drives the account login screen. Password login and saved-account quick login each run their
 * network call on a new worker thread, between showing and dismissing a loading dialog. On success
 * they post the result with tag 1001 or 1005; on failure they pass it to handleResult. The
 * recent-user list is loaded once in the constructor and shared with the dropdown adapter, whose
 * delete buttons remove entries from both storage and that list. When the list becomes empty, or a
 * quick login fails, the LoginNavigator is told to show the login page.
 */
package com.xm.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xm.api.AccountApi;
import com.xm.bean.SdkParams;
import com.xm.f.DialogHelper;
import com.xm.f.HttpResult;
import com.xm.f.LoginNavigator;
import com.xm.f.UserInfo;
import com.xm.e.AccountDao;
import com.xm.sdk.SDKConfig.SdkHelper;
import com.xm.supers.BasePresenter;

import java.util.ArrayList;

/**
 * 账号登录逻辑，含已登录账号下拉列表
 */
public final class AccountLoginPanel extends BasePresenter {
	
	/**
	 * Loaded once at construction; the adapter reads and removes from this same list, so its
	 * indexes are the dropdown row positions.
	 */
	private ArrayList<UserInfo> accounts;

	private LoginNavigator loginView;
	/**
	 * Replaced each time the dropdown opens; the adapter's click handlers dismiss whichever popup
	 * was created last.
	 */
	private PopupWindow popupWindow;

	public AccountLoginPanel(Activity context, LoginNavigator view, SdkParams mSdkParams) {
		super(context, view, mSdkParams);
		accounts = AccountDao.getInstance(context).loadRecentUsers();
		loginView = view;
	}

	/**
	 * 消息处理
	 */
	@Override
	protected final void onMessage(Object retVal, int tag) {
		// The cast runs before the switch, so every message posted to this presenter must carry an
		// HttpResult, whatever its tag.
		final HttpResult result = (HttpResult) retVal;
		switch (tag) {
		case 1001: // 账号密码登录
			loginSucceeded(result);
			break;
		case 1005: // 快速登录
			loginSucceeded(result);
			break;
		}
	}

	@Override
	protected final void initialize() {

	}

	/**
	 * 消息类型处理
	 * 
	 * @param code 请求标记
	 * @param result 请求结果
	 */
	@Override
	protected final void handleResult(final int code, final HttpResult result) {
		// Called from the login worker threads, so the page switch and toast are moved to the UI
		// thread. A failed quick login (1005) also returns to the full login page, because the
		// saved uid and token got a non-zero result; a failed password login (1001) only shows the
		// server message.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (code == 1005) {
					loginView.showLoginPage();
				}
				showToast(result.getMessage());
			}
		});
	}

	/**
	 * 发送登录请求
	 * @param etName 输入游戏账号EditText
	 * @param etPwd  输入游戏密码EditText
	 */
	public final void login(final EditText etName, final EditText etPwd) {
		// The account is trimmed and lowercased but the password is only trimmed, so " User1" and
		// "user1" send the same account while password case still matters.
		final String username = etName.getText().toString().trim().toLowerCase();
		final String password = etPwd.getText().toString().trim();
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			// Format checks run only after both fields are non-empty; each failure focuses its
			// field and returns before any request is made.
			if (!SdkHelper.isValidAccount(etName)) {
				etName.requestFocus();
				showToast("帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
				return;
			}
			if (!SdkHelper.isValidPassword(etPwd)) {
				etPwd.requestFocus();
				showToast("密码不符合要求\n密码由6-20位字母、数字组成");
				return;
			}
			// The request blocks, so it runs on its own thread; a result code of 0 is posted as
			// tag 1001, which onMessage handles, and anything else goes straight to handleResult
			// on this worker thread.
			new Thread(new Runnable() {
				@Override
				public final void run() {
					DialogHelper.showLoading(getActivity(), "加载中...", false);
					final HttpResult result = AccountApi.getInstance().login(username, password);
					DialogHelper.dismissLoading(getActivity());
					if (result.getCode() == 0) {
						postMessage(result, 1001);
					} else {
						handleResult(1001, result);
					}
				}
			}).start();
		} else {
			showToast("帐号或密码不能为空");
		}
	}

	
	/**
	 * 快速登录
	 * @param tvName 显示所选账号的TextView
	 */
	public final void quickLogin(TextView tvName) {
		final String username = tvName.getText().toString().trim().toLowerCase();
		// The user is looked up on the calling thread; if no saved account matches the shown name,
		// there is no uid or token to send, so the login page is shown as for a refused token.
		final UserInfo user = AccountDao.getInstance(context).findByUsername(username);
		if (user == null) {
			loginView.showLoginPage();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public final void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				// Logs in with the saved uid and token instead of a password; success and failure
				// are routed as in login, but with tag 1005.
				final HttpResult result = AccountApi.getInstance().loginWithToken(user.uid, user.token);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					postMessage(result, 1005);
				} else {
					handleResult(1005, result);
				}
			}
		}).start();
	}

	
	/**
	 * 显示账号下拉菜单
	 * @param et_name 显示所选账号的TextView
	 * @param iv_quicklogin 下拉箭头
	 * @param ll_input 输入框布局
	 */
	public final void showAccountDropdown(final TextView et_name, ImageView iv_quicklogin, LinearLayout ll_input) {
		// With no saved account there is nothing to list, so the arrow icon is left unchanged and
		// no popup is created.
		if(accounts.size() <= 0){
			return;
		}
		// The arrow shows the up icon while the list is open; picking a name or deleting the last
		// account sets it back to the down icon.
		iv_quicklogin.setBackgroundResource(SdkHelper.getDrawableResId(context, "xm_icon_up"));
		// 创建列表
		final ListView lv = new ListView(context);
		// 设置显示的效果
		lv.setAdapter(new AccountListAdapter(et_name, iv_quicklogin));
		// 创建下拉弹窗
		popupWindow = new PopupWindow(lv, ll_input.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 在输入框下方显示
		popupWindow.showAsDropDown(ll_input, 0, 1);
	}

	/**
	 * 账号下拉菜单适配器
	 *
	 */
	final class AccountListAdapter extends BaseAdapter {

		/**
		 * The dropdown arrow: its width sizes each row's delete icon, and its background is reset
		 * when the list closes.
		 */
		private ImageView anchorView;
		private TextView selectedText;

		public AccountListAdapter(TextView tv_name, ImageView iv_down) {
			anchorView = iv_down;
			this.selectedText= tv_name;
		}

		@Override
		public final int getCount() {
			return accounts.size();
		}

		@Override
		public final Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			final AccountViewHolder holder;
			if (convertView == null) {
				// Views are inflated and looked up only for a new row; a reused row takes its
				// holder from the tag, so the delete icon's width is copied from the arrow only
				// when a row is first built.
				convertView = View.inflate(context, SdkHelper.getLayoutResId(context, "xm_layout_item_userlist"), null);
				holder = new AccountViewHolder();
				holder.nameView = (TextView) convertView.findViewById(SdkHelper.getIdResId(context, "xm_userlist_username_tv"));
				holder.closeView = (ImageView) convertView.findViewById(SdkHelper.getIdResId(context, "xm_userlist_close_iv"));
				holder.closeView.getLayoutParams().width = anchorView.getWidth();
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}

			holder.nameView.setText(accounts.get(position).username);

			// Both listeners are set again on every bind, so the position they capture always
			// matches the row now shown.
			holder.closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					// The account is removed from storage and from the shared list at the same
					// index, then the rows are redrawn; e.g. deleting position 1 of [a, b, c]
					// leaves [a, c] and the field shows a.
					AccountDao.getInstance(context).deleteByUsername(accounts.get(position).username);
					accounts.remove(position);
					notifyDataSetChanged();
					// 当账号列表已被清空
					if (accounts.size() == 0) {
						anchorView.setBackgroundResource(SdkHelper.getDrawableResId(context, "xm_icon_down"));
						popupWindow.dismiss();
						selectedText.setText("");
						// With no saved account left there is nothing to quick-login with, so the
						// navigator switches to the login page.
						loginView.showLoginPage();
					} else {
						selectedText.setText(accounts.get(0).username);
					}
				}
			});

			holder.nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					// Picking a row only fills the field; quickLogin later reads the account name
					// from that text.
					selectedText.setText(accounts.get(position).username);
					popupWindow.dismiss();
					anchorView.setBackgroundResource(SdkHelper.getDrawableResId(context, "xm_icon_down"));
				}
			});

			return convertView;
		}

	}

	/**
	 * Keeps a row's two views so that a reused row needs no findViewById.
	 */
	final class AccountViewHolder {
		public TextView nameView;
		public ImageView closeView;
	}

}
