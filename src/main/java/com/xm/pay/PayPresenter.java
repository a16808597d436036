/*
 * Runs the payment screen of XMPayActivity. initialize fetches the pay types the server allows and
 * hides the rest. Each request method asks the server for an order or status on a worker thread,
 * posting a success under a tag from 1101 to 1108 or passing a failure to handleResult. onMessage
 * then launches the Alipay SDK, the WeChat H5 web page or the WeChat app, and turns server order
 * statuses into pay callbacks through SdkHelper.notifyPay. The id from the latest order response
 * is kept in out_order_id for the status queries and callbacks, and every notifyPay call is
 * followed by finishPayment, which closes the activity.
 */
package com.xm.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xm.api.PayApi;
import com.xm.bean.SdkParams;
import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.XMSDKCallback;
import com.xm.f.DialogHelper;
import com.xm.f.HttpResult;
import com.xm.f.UserInfo;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.SDKConfig.SdkHelper;
import com.xm.supers.BasePresenter;
import com.xm.supers.BaseView;
import com.xm.view.XMPayActivity;
import com.xm.view.XMWebActivity;

import java.util.Map;

/**
 *	支付逻辑
 */
public final class PayPresenter extends BasePresenter {

	// 各支付方式开关，默认不可用
	private static boolean aliEnabled;
	/**
	 * Set from the pay-type response. aliEnabled is static and so shared across instances, which
	 * is why initialize resets all three switches.
	 */
	private boolean wxH5Enabled = false;
	private boolean tenPayEnabled = false;


	/**
	 * Order id from the latest order response (tags 1102, 1105, 1107); null until one arrives, and
	 * sent with each status query and each notifyPay.
	 */
	private String out_order_id;

	/**
	 * Alipay SDK result map; the Alipay thread writes it just before posting tag 1103, and the
	 * 1103 branch reads it.
	 */
	Map<String, String> result;

	public PayPresenter(Activity context, BaseView view, SdkParams mSdkParams) {
		super(context, null, mSdkParams);
	}

	@Override
	protected final void initialize() {
		// Clearing the switches first means a value left over from an earlier payment cannot keep
		// an option enabled.
		aliEnabled = false;
		wxH5Enabled = false;
		tenPayEnabled = false;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				final HttpResult result = PayApi.getInstance().getPaymentMethods();
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					postMessage(result, 1101);
				} else {
					handleResult(1101, result);
				}
			}
		}).start();
	}

	@Override
	protected final void onMessage(Object retVal, int tag) {
		final HttpResult result = (HttpResult) retVal;
		switch (tag) {
			// 找出支持的支付方式并隐藏不支持的
			case 1101:
				// Empty data hides nothing. Otherwise a switch turns on only for the exact string
				// "1"; a missing key or any other value hides that option. For example,
				// {"alipay":"1","wxh5pay":"0"} hides both the WeChat H5 and the WeChat app
				// options.
				if (!TextUtils.isEmpty(result.getData())) {
					final JSONObject js = JSON.parseObject(result.getData());
					String ali_pay = js.getString("alipay");
					if (ali_pay != null && "1".equals(ali_pay)) {
						aliEnabled = true;
					}
					String h5pay = js.getString("wxh5pay");
					if (h5pay != null && "1".equals(h5pay)) {
						wxH5Enabled = true;
					}

					String tenpay = js.getString("tenpay");
					if (tenpay != null && "1".equals(tenpay)) {
						tenPayEnabled = true;
					}

					if (!aliEnabled) {
						((XMPayActivity) context).setViewVisibility("xm_include_ali_pay", View.GONE);
					}
					if (!wxH5Enabled) {
						((XMPayActivity) context).setViewVisibility("xm_include_wx_h5", View.GONE);
					}
					if (!tenPayEnabled) {
						((XMPayActivity) context).setViewVisibility("xm_include_wechat_app", View.GONE);
					}
				}
				break;
			//	获取到调起支付宝app的订单信息
			case 1102:
				JSONObject js = JSON.parseObject(result.getData());

				// Stored before payment starts so that the later status query and the callback
				// both refer to this order.
				out_order_id = js.getString("order_id");
				final String orderInfo = js.getString("order_info");

				// payV2 waits until the user finishes in Alipay, so it runs on its own thread;
				// afterwards it posts an empty HttpResult with tag 1103 only to get back into
				// onMessage, where the stored map is read.
				Thread alipayThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(getActivity());
						// 调用支付宝sdk支付
						PayPresenter.this.result = alipay.payV2(orderInfo, true);
						// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
						PayPresenter.this.postMessage(new HttpResult(), 1103);
					}
				});
				// 启动支付宝支付线程
				alipayThread.start();
				break;
			//  处理支付宝支付的结果通知
			case 1103:
				// Only a resultStatus of "9000" leads to the server query; any other status
				// reports FAIL and closes the screen without asking the server.
				SdkHelper alipayResult = new SdkHelper(this.result);
				if (TextUtils.equals(alipayResult.getResultStatus(), "9000")) {
					// 以服务端查询的订单状态为准
					queryAliPayStatus();
				} else {
					SdkHelper.notifyPay(XMSDKCallback.FAIL, out_order_id);
					finishPayment();
				}
				break;
			//	查询支付宝支付状态
			case 1104:
				JSONObject alibody = JSON.parseObject(result.getData());
				// Any status other than TRADE_SUCCESS, compared ignoring case, is reported as
				// FAIL; the screen closes either way.
				if (alibody.getString("status").equalsIgnoreCase("TRADE_SUCCESS")) {
					SdkHelper.notifyPay(XMSDKCallback.SUCCESS, out_order_id);
				} else {
					SdkHelper.notifyPay(XMSDKCallback.FAIL, out_order_id);
				}
				finishPayment();
				break;
			//	获得微信浏览器h5收银台地址并跳转XMWebActivity
			case 1105:
				JSONObject h5Order = JSON.parseObject(result.getData());
				out_order_id = h5Order.getString("order_id");
				String mweb_url = h5Order.getString("mweb_url");
				// The key is read as "Referer" but written to the page parameters as "referer".
				String referer = h5Order.getString("Referer");

				// The request code 101 identifies the web page's result when it returns to XMPayActivity.
				Intent intent = new Intent();
				// page_from 2 and page_params, a JSON string holding the order id, the H5 cashier
				// URL and the referer, are passed to XMWebActivity in the intent.
				intent.putExtra("page_from", 2);
				JSONObject pageParams = new JSONObject();
				pageParams.put("order_id", out_order_id);
				pageParams.put("mweb_url", mweb_url);
				pageParams.put("referer", referer);
				intent.putExtra("page_params", pageParams.toJSONString());
				intent.setClass(context, XMWebActivity.class);
				((XMPayActivity) context).startActivityForResult(intent, 101);
				break;
			//	查询微信支付状态
			case 1106:
				JSONObject tenpayBody = JSON.parseObject(result.getData());
				// Same rule as the Alipay query: only TRADE_SUCCESS, ignoring case, is reported as
				// SUCCESS.
				if (tenpayBody.getString("status").equalsIgnoreCase("TRADE_SUCCESS")) {
					SdkHelper.notifyPay(XMSDKCallback.SUCCESS, out_order_id);
				} else {
					SdkHelper.notifyPay(XMSDKCallback.FAIL, out_order_id);
				}
				finishPayment();
				break;
			//	调起微信app支付并标记XMPayActivity.isWechatAppPay = true
			case 1107:
				JSONObject wxAppjs = JSON.parseObject(result.getData());
				out_order_id = wxAppjs.getString("order_id");
				//创建支付应用对象
				IWXAPI msgApi = WXAPIFactory.createWXAPI(this.context, null);
				//注册到微信
				msgApi.registerApp(wxAppjs.getString("appid"));
				// Every pay request field except packageValue comes from the order response;
				// packageValue is the fixed string the WeChat SDK expects for app pay.
				PayReq request = new PayReq();
				request.appId = wxAppjs.getString("appid");
				request.partnerId = wxAppjs.getString("partnerid");
				request.prepayId= wxAppjs.getString("prepay_id");
				request.packageValue = "Sign=WXPay";
				request.nonceStr= wxAppjs.getString("nonce_str");
				request.timeStamp= wxAppjs.getString("timestamp");
				request.sign= wxAppjs.getString("sign");
				msgApi.sendReq(request);
				// Records on XMPayActivity that the WeChat app was opened; this branch sends no
				// pay callback and leaves the screen open.
				XMPayActivity.isWechatAppPay = true;
				break;
			//	查询微信app状态
			case 1108:
				JSONObject wxAppBody = JSON.parseObject(result.getData());
				String status = wxAppBody.getString("status");
				// Three outcomes: SUCCESS is reported as SUCCESS, NOTPAY as PAY_CANCEL and any
				// other status as FAIL; each ends the screen.
				if (status.equalsIgnoreCase("SUCCESS")) {
					SdkHelper.notifyPay(XMSDKCallback.SUCCESS, out_order_id);
				} else if (status.equalsIgnoreCase("NOTPAY")) {
					SdkHelper.notifyPay(XMSDKCallback.PAY_CANCEL, out_order_id);
				}  else {
					SdkHelper.notifyPay(XMSDKCallback.FAIL, out_order_id);
				}
				finishPayment();
				break;
		}
	}

	@Override
	protected final void handleResult(int code, final HttpResult result) {
		// Called on the worker thread that made the request. Failed order requests (1102, 1105,
		// 1107) only show a toast, keep the screen open and send no pay callback.
		switch (code) {
			case 1102:
				UserInfo.showToast(getActivity(), "获取订单号失败");
				break;
			// A failed status query counts as a failed payment and still closes the activity, so
			// the caller always gets a pay callback.
			case 1104:
			case 1106:
			case 1108:
				SdkHelper.notifyPay(XMSDKCallback.FAIL, out_order_id);
				finishPayment();
				break;
			// If the pay types cannot be fetched, all three options are hidden, on the UI thread
			// since this runs on the worker thread.
			case 1101:
				UserInfo.showToast(getActivity(), "获取可用支付方式失败");
				getActivity().runOnUiThread(() -> {
					((XMPayActivity) context).setViewVisibility("xm_include_ali_pay", View.GONE);
					((XMPayActivity) context).setViewVisibility("xm_include_wx_h5", View.GONE);
					((XMPayActivity) context).setViewVisibility("xm_include_wechat_app", View.GONE);
				});
			break;
			case 1105:
			case 1107:
				UserInfo.showToast(getActivity(), "获取订单号失败");
				break;
		}
	}

	/**
	 * 跳转支付宝app或h5支付宝收银台支付
	 * @param payParam 支付相关
	 * @param role 角色相关
	 */
	public final void requestAliPay(final XMPayParam payParam, final XMRoleInfo role) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				final HttpResult result = PayApi.getInstance().alipayOrder(payParam, role);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					postMessage(result, 1102);
				} else {
					handleResult(1102, result);
				}
			}
		}).start();
	}

	/**
	 * 通过out_order_id，查询支付宝支付结果
	 */
	public final void queryAliPayStatus() {
		// Uses the order id stored from tag 1102; in this code it is called only from the 1103
		// branch after Alipay reports 9000.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				DialogHelper.showLoading(getActivity(), "正在查询支付结果...", false);
				final HttpResult result = PayApi.getInstance().alipayQuery(out_order_id);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					postMessage(result, 1104);
				} else {
					handleResult(1104, result);
				}
			}
		}).start();
	}

	/**
	 * 通过out_order_id，查询tenpay支付结果
	 */
	public final void queryTenpayStatus() {
		// Queries the order id last stored, which for the H5 flow comes from tag 1105; success
		// posts 1106, and failure goes to handleResult, which reports FAIL.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				DialogHelper.showLoading(getActivity(), "正在查询支付结果...", false);
				final HttpResult result = PayApi.getInstance().tenpayQuery(out_order_id);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					postMessage(result, 1106);
				} else {
					handleResult(1106, result);
				}
			}
		}).start();
	}

	private void finishPayment() {
		// The SDK-wide isLogining flag is cleared on every path that ends a payment, just before
		// the activity closes.
		SDKConfig.isLogining = false;
		getActivity().finish();

	}

	/**
	 * 获取微信h5收银台地址
	 * @param payParam 支付相关
	 * @param role 角色相关
	 */
	public final void requestMwebPay(final XMPayParam payParam, final XMRoleInfo role) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				final HttpResult result = PayApi.getInstance().tenpayOrder(payParam, role);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					postMessage(result, 1105);
				} else {
					handleResult(1105, result);
				}
			}
		}).start();

	}

	/**
	 * 获得用于调起微信app支付的订单号
	 * @param payParam 支付相关
	 * @param role 角色相关
	 */
	public final void requestWechatPay(final XMPayParam payParam, final XMRoleInfo role) {
		// Success posts tag 1107, which opens the WeChat app; failure only shows a toast through
		// handleResult.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				final HttpResult result = PayApi.getInstance().wechatOrder(payParam, role);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					postMessage(result, 1107);
				} else {
					handleResult(1107, result);
				}
			}
		}).start();
	}

	/**
	 * 通过out_order_id，查询微信app支付结果
	 *
	 */
	public final void queryWechatStatus() {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				DialogHelper.showLoading(getActivity(), "正在查询支付结果...", false);
				// The query uses wechatH5Result, yet its response is handled under tag 1108 with
				// the SUCCESS/NOTPAY rules rather than the TRADE_SUCCESS rule of 1106.
				final HttpResult result = PayApi.getInstance().wechatH5Result(out_order_id);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					postMessage(result, 1108);
				} else {
					handleResult(1108, result);
				}
			}
		}).start();
	}

}
