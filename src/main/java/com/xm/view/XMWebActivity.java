/*
 * Web screen that shows either a server page or a WeChat H5 payment page, chosen by the
 * "page_from" intent extra. initView turns on JavaScript, adds an xm_pay bridge whose close()
 * finishes the activity, and installs a client that sends non-http links to other apps. It then
 * reads the extras, and initData loads the page based on them.
 */
package com.xm.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xm.url.Constants;
import com.xm.sdk.SDKConfig;
import com.xm.supers.XMSuperActivity;

import java.util.HashMap;
import java.util.Map;

public class XMWebActivity extends XMSuperActivity
{
	private WebView mWebView;
	private int page_from;
	private String mContent;
	private ImageView mLoadingIv;

	@Override
	protected void initData()
	{
		// page_from defaults to 0 when the extra is absent, and then nothing is loaded; with 1,
		// page_params is appended as text to Constants.WEB_PAGE_URL.
		if (page_from == 1)
		{
			mWebView.loadUrl(Constants.WEB_PAGE_URL + mContent);
		}
		else if (page_from == 2)
		{
			startWechatH5();
		}
	}

	@Override
	protected void initListener()
	{
	}

	@Override
	protected void initView()
	{
		mWebView = getView("xm_webview");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Non-http schemes are handed to the system
				if (!url.startsWith("http:") && !url.startsWith("https:"))
				{
					try
					{
						// Clearing component and selector leaves the intent to resolve only by URI
						// and the BROWSABLE category.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
						return true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// True is returned even when starting the activity failed, so the WebView
					// never tries to load a non-http URL itself.
					return true;
				}
				// For http and https, false lets the WebView load the page in place.
				return false;
			}
		});
		// Page JavaScript calls xm_pay.close() to finish this activity.
		mWebView.addJavascriptInterface(new PayInterface(), "xm_pay");
		mLoadingIv = getView("xm_loading_iv");
		// The extras are read here, before initData uses them.
		page_from = getIntent().getIntExtra("page_from", 0);
		mContent = getIntent().getStringExtra("page_params");
	}

	private void startWechatH5()
	{
		// page_params must be a JSON object holding "mweb_url", the page to load, and "referer",
		// which is sent as the Referer request header.
		JSONObject jsonObject = JSON.parseObject(mContent);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", jsonObject.getString("referer"));
		mWebView.loadUrl(jsonObject.getString("mweb_url"), extraHeaders);
	}

	@Override
	public void onClick(View v)
	{
	}

	final class PayInterface
	{
		@JavascriptInterface
		public final void close()
		{
			mContext.finish();
		}
	}

	public void setLoadingViewVisible(int visibility)
	{
		mLoadingIv.setVisibility(visibility);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public int getLayoutById()
	{
		return SDKConfig.SdkHelper.getLayoutResId(mContext, "xm_layout_web");
	}

	@Override
	public View getLayoutByView()
	{
		return null;
	}

	@Override
	public void setViewVisibility(String viewName, int visibility) {
		
	}
}
