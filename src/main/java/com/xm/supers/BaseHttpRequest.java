/*
 * Base for API calls. sendRequest first checks for an HTTP proxy and ends the process if one is
 * set. It then lets the subclass fill the form, posts it synchronously through the shared OkHttp
 * client with caching off, and hands the parsed JSON to parseResponse. Network and parse errors
 * become codes and messages in the returned HttpResult. getSignature uses and then empties the
 * pairs gathered by addParam, so every parameter must be added before it is called.
 */
package com.xm.supers;

import android.app.Activity;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.XMSDK;
import com.xm.sign.SignUtil;
import com.xm.f.HttpResult;
import com.xm.f.UserInfo;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http request.
 */

public abstract class BaseHttpRequest {
    /**
     * http request.
     */
    protected static okhttp3.OkHttpClient httpClient;
    /**
     * Collects every addParam pair for signing; buildSignString empties it.
     */
    private TreeMap<String, String> params = new TreeMap<>();

    public abstract void parseResponse(HttpResult result, JSONObject json);

    public abstract void fillParams(FormBody.Builder builder);

    protected final HttpResult sendRequest(String url, okhttp3.FormBody.Builder builder) {
        // 先进行代理检测，开启代理时直接结束进程
        final Activity activity = XMSDK.mActivity;
        // The proxy check is skipped until XMSDK.mActivity has been set.
        if (activity != null) {
            boolean isAboveIcs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

            String host;
            int port;

            if (isAboveIcs) {
                host = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // A missing port property becomes -1, which counts as no proxy.
                port = Integer.parseInt(portStr != null ? portStr : "-1");
            } else {
                host = Proxy.getHost(activity);
                port = Proxy.getPort(activity);
            }

            // A proxy counts only when the host is non-empty and the port is not -1; a host with
            // port -1 passes.
            boolean noProxy = TextUtils.isEmpty(host) || port == -1;
            if (!noProxy) {
                Log.w("XMSDK", "please close proxy!");
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }

        // ---------------fill params-----------
        fillParams(builder);

        // noCache and noStore stop the response from being served from or written to a cache.
        okhttp3.CacheControl.Builder cacheBuilder = new okhttp3.CacheControl.Builder();
        cacheBuilder.noCache();
        cacheBuilder.noStore();

        final HttpResult result = new HttpResult();

        FormBody body = builder.build();

        Request request = new Request.Builder()
                .cacheControl(cacheBuilder.build())
                .addHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8")
                .addHeader("accept", "application/json")
                .addHeader("Accept-Encoding", "utf-8")
                .url(url).post(body).build();
        Response response; //调用同步请求，是有返回值的
        try {
            Call call = httpClient.newCall(request);
            // A blocking call, so it must run off the main thread, as BasePresenter.sendRequest
            // does.
            response = call.execute();
            String res = response.body().string(); //获取响应内容，有读取输入流的操作
            JSONObject json = JSON.parseObject(res);
            parseResponse(result, json);
        } catch (Exception e) {
            // Timeouts and unknown errors give code 10; unknown host, refused connection and
            // unverified SSL peer give 11; unparsable JSON gives 12. The unknown case adds the
            // exception class name to the message.
            result.setException(e);
            if (e instanceof SocketTimeoutException) {// 请求超时
                result.setCode(10);
                result.setMessage("连接超时");
            } else if (e instanceof UnknownHostException) {
                result.setCode(11);
                result.setMessage("网络异常");

            } else if (e instanceof java.net.ConnectException) {
                result.setCode(11);
                result.setMessage("网络异常");
            } else if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
                result.setCode(10);
                result.setMessage("连接超时");
            } else if (e instanceof javax.net.ssl.SSLPeerUnverifiedException) {//手机时间错误
                result.setCode(11);
                result.setMessage("请正确设置本机系统日期时间后重试！");
            } else if (e instanceof com.alibaba.fastjson.JSONException) {
                result.setCode(12);
                result.setMessage("服务器返回异常");
            } else {
                result.setCode(10);
                result.setMessage("未知错误\n" + e.getClass().getName());
            }
            e.printStackTrace();
        }
        return result;
    }

    protected final String getSignature() {
        // The key goes after the values. For example, Appid "a" plus one other value "x", ordered
        // "a" then "x", signs "ax" followed by gameKey.
        return SignUtil.sign(buildSignString() + SDKConfig.gameKey);
    }

    private String buildSignString() {
        // Appid is always put in, replacing any earlier value under that key.
        params.put("Appid",SDKConfig.appId);
        // Ordering uses UserInfo.StringComparator, and only the values are joined; the keys are
        // left out.
        TreeMap<String, String> sortedMap = new TreeMap<>(new UserInfo.StringComparator());
        sortedMap.putAll(params);
        StringBuffer paramStr = new StringBuffer();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            paramStr.append(entry.getValue());
        }
        // Cleared so the next request starts with an empty set; a second getSignature call covers
        // only Appid.
        params.clear(); //清空
        return paramStr.toString();
    }

    /**
     * With a null builder the pair is signed but not sent.
     */
    protected final void addParam(String key, String value, okhttp3.FormBody.Builder builder) {
        params.put(key, value);
        if (builder != null) {
            builder.add(key, value);
        }
    }
}
