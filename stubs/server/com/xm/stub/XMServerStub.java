/*
 * Stand-in for the SDK's game server, which can't be reached here. It serves the paths of
 * com.xm.url.Constants on 127.0.0.1 (JDK HttpServer), keeps everything in memory, checks each
 * request's Signature, and answers {"code":0 or an error,"msg":...,"data":{...}}. Verification codes
 * are printed instead of sent by SMS. Orders stay unpaid unless a test's own call to markPaid says
 * otherwise. The tests and the example start it and point the SDK at it with -Dxm.host.
 */
package com.xm.stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xm.sign.SignUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class XMServerStub {

    /** One account; phone is "" while none is bound. */
    public static final class Account {
        public String uid;
        public String username;
        public String password;
        public String token = "";
        public String phone = "";
    }

    private final String appId;
    private final String gameKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> codes = new LinkedHashMap<String, String>();
    private final Map<String, Boolean> orders = new LinkedHashMap<String, Boolean>();
    private final Map<String, String> paymentMethods = new LinkedHashMap<String, String>();
    private HttpServer server;
    private String baseUrl;
    private String lastOrderId;
    private int nextUid = 10000;

    public XMServerStub(String appId, String gameKey) {
        this.appId = appId;
        this.gameKey = gameKey;
        paymentMethods.put("alipay", "1");
        paymentMethods.put("wxh5pay", "1");
        paymentMethods.put("tenpay", "1");
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL for -Dxm.host. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public synchronized Account addAccount(String username, String password) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.username = username;
        account.password = password;
        accounts.put(username, account);
        return account;
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    /** The code last sent to this phone, as the SMS would show it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized void setPaymentMethod(String method, String enabled) {
        paymentMethods.put(method, enabled);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    public synchronized void markPaid(String orderId) {
        orders.put(orderId, true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            if (!appId.equals(form.get("Appid")) || !signature(form).equals(form.get("Signature"))) {
                reply = error("签名错误");
            } else {
                String path = exchange.getRequestURI().getPath();
                synchronized (this) {
                    reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
                }
            }
        } catch (RuntimeException e) {
            reply = error(e.toString());
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The values of all fields but Signature, sorted by key, joined, plus the game key. */
    private String signature(Map<String, String> form) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!"Signature".equals(field.getKey())) {
                values.append(field.getValue());
            }
        }
        return SignUtil.sign(values + gameKey);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new TreeMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private JSONObject answer(String path, Map<String, String> form) {
        switch (path) {
            case "init":
                return ok("成功", new JSONObject().fluentPut("qq", "800012345")
                        .fluentPut("phone", "400-800-1234").fluentPut("notice", "欢迎来到游戏"));
            case "login_normal": {
                Account account = findAccount(form.get("Username"));
                if (account == null || account.password.isEmpty() || !account.password.equals(form.get("Password"))) {
                    return error("账号或密码错误");
                }
                return loggedIn(account, "登录成功");
            }
            case "login_token": {
                Account account = findByUid(form.get("Uid"));
                if (account == null || account.token.isEmpty() || !account.token.equals(form.get("Token"))) {
                    return error("登录已失效，请重新登录");
                }
                return loggedIn(account, "登录成功");
            }
            case "quick_register":
                if (accounts.containsKey(form.get("Username"))) {
                    return error("账号已存在");
                }
                return loggedIn(addAccount(form.get("Username"), form.get("Password")), "注册成功");
            case "resiter_verification":
                return findByPhone(form.get("Phone")) != null ? error("该手机号已注册") : sendCode(form.get("Phone"));
            case "normal_register": {
                String phone = form.get("Username");
                if (findAccount(phone) != null) {
                    return error("该手机号已注册");
                }
                if (!useCode(phone, form.get("Verification"))) {
                    return error("验证码错误");
                }
                Account account = addAccount(phone, form.get("Password"));
                account.phone = phone;
                return loggedIn(account, "注册成功");
            }
            case "reset_passwd_verification":
            case "unbind_verification":
                return findByPhone(form.get("Username")) == null ? error("该手机号未绑定账号") : sendCode(form.get("Username"));
            case "reset_passwd": {
                Account account = findByPhone(form.get("Username"));
                if (account == null || !useCode(account.phone, form.get("Verification"))) {
                    return error("验证码错误");
                }
                account.password = form.get("New_passwd");
                return ok("密码已重置", null);
            }
            case "modify_passwd": {
                Account account = findByUid(form.get("Uid"));
                if (account == null || !account.password.equals(form.get("Old_passwd"))) {
                    return error("原密码错误");
                }
                account.password = form.get("New_passwd");
                return ok("密码修改成功", null);
            }
            case "unbind_phone": {
                Account account = findByPhone(form.get("Username"));
                if (account == null || !useCode(account.phone, form.get("Verification"))) {
                    return error("验证码错误");
                }
                account.phone = "";
                return ok("解绑成功", null);
            }
            case "bind_verification":
                return findByPhone(form.get("Phone")) != null ? error("该手机号已绑定账号") : sendCode(form.get("Phone"));
            case "bind_phone": {
                Account account = accounts.get(form.get("Username"));
                if (account == null || !useCode(form.get("Phone"), form.get("Verification"))) {
                    return error("验证码错误");
                }
                account.phone = form.get("Phone");
                return ok("绑定成功", null);
            }
            case "payment_method":
                return ok("成功", new JSONObject(new LinkedHashMap<String, Object>(paymentMethods)));
            case "alipay_sdk_order":
                return ok("成功", newOrder().fluentPut("order_info", "out_trade_no=" + lastOrderId
                        + "&total_amount=" + form.get("Alipay_total_amount")));
            case "wechat_sdk_order":
                if (form.containsKey("Tenpay_total_amount")) {
                    return ok("成功", newOrder().fluentPut("mweb_url", baseUrl + "xmsdk_web/mweb?order_id=" + lastOrderId)
                            .fluentPut("Referer", baseUrl));
                }
                return ok("成功", newOrder().fluentPut("appid", "wx" + appId).fluentPut("partnerid", "1900000000")
                        .fluentPut("prepay_id", "wx" + lastOrderId).fluentPut("nonce_str", UUID.randomUUID().toString())
                        .fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .fluentPut("sign", SignUtil.sign(lastOrderId + gameKey)));
            case "alipay_trade_query":
                return orderStatus(form.get("Out_trade_no"), "TRADE_SUCCESS", "WAIT_BUYER_PAY");
            case "tenpay_trade_query":
                return orderStatus(form.get("Out_trade_no"), "TRADE_SUCCESS", "NOTPAY");
            case "query_wechatH5_result":
                return orderStatus(form.get("orderID"), "SUCCESS", "NOTPAY");
            default:
                return error("未知请求 " + path);
        }
    }

    private JSONObject loggedIn(Account account, String msg) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return ok(msg, new JSONObject().fluentPut("uid", account.uid).fluentPut("token", account.token)
                .fluentPut("username", account.username).fluentPut("phone", account.phone));
    }

    private JSONObject sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sms stand-in] code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private boolean useCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private JSONObject newOrder() {
        lastOrderId = "XM" + System.nanoTime();
        orders.put(lastOrderId, false);
        return new JSONObject().fluentPut("order_id", lastOrderId);
    }

    private JSONObject orderStatus(String orderId, String paid, String unpaid) {
        Boolean isPaid = orders.get(orderId);
        if (isPaid == null) {
            return error("订单不存在");
        }
        return ok("成功", new JSONObject().fluentPut("status", isPaid ? paid : unpaid));
    }

    private Account findAccount(String name) {
        return accounts.containsKey(name) ? accounts.get(name) : findByPhone(name);
    }

    private Account findByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (!account.phone.isEmpty() && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private Account findByUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject ok(String msg, JSONObject data) {
        JSONObject reply = new JSONObject().fluentPut("code", 0).fluentPut("msg", msg);
        return data == null ? reply : reply.fluentPut("data", data);
    }

    private static JSONObject error(String msg) {
        return new JSONObject().fluentPut("code", 1).fluentPut("msg", msg);
    }
}
