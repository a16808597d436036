/*
 * Robolectric tests of the payment flow: the pay screen, its three methods (Alipay, WeChat H5,
 * WeChat app), the status queries that decide what the game's payCallback gets, and the web page
 * screen. Each test runs initSdk and starts XMPayActivity through XMSDK.pay with a fixed order,
 * usually waiting until PayPresenter's static aliEnabled flag is set, which these tests treat as
 * the sign that the server's payment methods have arrived. order clicks a method and polls the
 * server for a new order id; the test then marks that order paid or leaves it, and hands back the
 * Activity results Android would deliver. Outcomes are read from the calls log: pay 0 when paid,
 * pay 1 on a failure, pay 1102 on a cancel or an unpaid WeChat app order.
 */
package com.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.pay.PayPresenter;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.XMSDK;
import com.xm.url.Constants;
import com.xm.view.XMEmptyActivity;
import com.xm.view.XMPayActivity;
import com.xm.view.XMWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

public class PayJobsTest extends SdkTestBase {

    private final XMRoleInfo role = new XMRoleInfo("r1", "勇者", 10, "s1", "一区");

    /**
     * Uses the same order every time so the screen texts can be asserted. XMSDK.pay must start
     * XMPayActivity from the game, and the test builds it from that intent itself, with setup
     * taking it through create, start and resume.
     */
    private ActivityController<XMPayActivity> openPay() {
        XMPayParam param = new XMPayParam();
        param.gameName = "示例游戏";
        param.productName = "60钻石";
        param.productId = "diamond_60";
        param.price = 0.5f;
        XMSDK.getInstance().pay(game, param, role);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(XMPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(XMPayActivity.class, intent).setup();
    }

    /** The pay screen once the server's payment methods are in. */
    private XMPayActivity openPayReady() {
        XMPayActivity pay = openPay().get();
        // aliEnabled is private, so it is read by reflection; waitFor fails the test after ten
        // seconds if it never turns true.
        waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(PayPresenter.class, "aliEnabled"));
        return pay;
    }

    /** Clicks a method and waits for its order, without running the looper in between. */
    private String order(Activity pay, String method) throws InterruptedException {
        // Keeps the id from before the click so that an older order is not taken for the new one.
        String before = server.lastOrderId();
        view(pay, method).performClick();
        // Polls at most 1000 times at 10 ms, about ten seconds, sleeping rather than idling the
        // looper so any work queued on the main looper stays pending while the test reads the id;
        // on a timeout it returns the old id, or null if no order was ever made, instead of
        // failing.
        for (int i = 0; i < 1000 && (server.lastOrderId() == null || server.lastOrderId().equals(before)); i++) {
            Thread.sleep(10);
        }
        return server.lastOrderId();
    }

    /** The next Activity started for a result, past the plain starts that Android also lists there. */
    private static IntentForResult nextForResult(Activity activity) {
        // Peeks first so a matching entry stays queued for the final get; a negative request code
        // is consumed and checked again on the next pass of waitFor.
        waitFor(() -> {
            IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            if (next != null && next.requestCode < 0) {
                shadowOf(activity).getNextStartedActivityForResult();
            }
            return next != null && next.requestCode >= 0;
        });
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Calls the close() method of the xm_pay object registered on the page's WebView, as the
     * page's JavaScript would; setAccessible lets the reflective call through when the bridge's
     * class is not public, and the page closing must finish the Activity.
     */
    private static void closeFromPage(XMWebActivity web) throws Exception {
        Object bridge = shadowOf((WebView) view(web, "xm_webview")).getJavascriptInterface("xm_pay");
        Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(web.isFinishing());
    }

    @Test
    public void payScreenShowsTheOrderAndHidesDisabledMethods() {
        initSdk();
        // A null Activity and a null param must each be refused, with 1001 and 1101 reported to
        // the game.
        XMSDK.getInstance().pay(null, new XMPayParam(), role);
        XMSDK.getInstance().pay(game, null, role);
        assertEquals("[init 0, pay 1001, pay 1101]", calls.toString());

        // Switches WeChat app payment off on the server, which must hide xm_include_wechat_app;
        // the finally turns it back on because every test in the run shares the same server
        // object.
        server.setPaymentMethod("tenpay", "0");
        try {
            XMPayActivity pay = openPayReady();
            assertEquals("示例游戏", ((TextView) view(pay, "xm_pay_game_name_tv")).getText().toString());
            assertEquals("60钻石", ((TextView) view(pay, "xm_pay_product_name_tv")).getText().toString());
            // The price 0.5f is shown as 0.5元, and the notice joins the qq, phone and notice that
            // init received from the server.
            assertEquals("0.5元", ((TextView) view(pay, "xm_pay_price_tv")).getText().toString());
            assertEquals("客服QQ：800012345  客服电话:400-800-1234  欢迎来到游戏",
                    ((TextView) view(pay, "xm_pay_notice_tv")).getText().toString());
            assertEquals(View.VISIBLE, view(pay, "xm_include_ali_pay").getVisibility());
            assertEquals(View.VISIBLE, view(pay, "xm_include_wx_h5").getVisibility());
            assertEquals(View.GONE, view(pay, "xm_include_wechat_app").getVisibility());
        } finally {
            server.setPaymentMethod("tenpay", "1");
        }
    }

    @Test
    public void failedPaymentMethodsHideAllThree() {
        initSdk();
        // With a wrong game key the signatures no longer match, so the screen must show the
        // failed-methods toast and hide all three methods.
        SDKConfig.gameKey = "wrong-key";
        XMPayActivity pay = openPay().get();
        waitForToast("获取可用支付方式失败");
        waitFor(() -> view(pay, "xm_include_wechat_app").getVisibility() == View.GONE);
        assertEquals(View.GONE, view(pay, "xm_include_ali_pay").getVisibility());
        assertEquals(View.GONE, view(pay, "xm_include_wx_h5").getVisibility());
    }

    @Test
    public void alipayIsPaidOnlyWhenTheClientAndTheServerSaySo() throws Exception {
        initSdk();
        XMPayActivity pay = openPayReady();
        // No client status is set, so the Alipay client answers unpaid, the game gets pay 1 and
        // the screen closes.
        click(pay, "xm_pay_layout_ali_ll");
        waitForCall("pay 1");
        assertTrue(pay.isFinishing());

        // 9000 is the client status these tests use for a paid result, and it holds for one
        // payment only; the server still decides, so an order not marked paid ends as pay 1.
        PayTask.setNextResultStatus("9000");
        pay = openPayReady();
        order(pay, "xm_pay_layout_ali_ll");
        waitFor(pay::isFinishing);
        assertEquals("client paid, server unpaid", "[init 0, pay 1, pay 1]", calls.toString());

        PayTask.setNextResultStatus("9000");
        pay = openPayReady();
        // The order is marked paid as soon as it exists, and the game must then get pay 0.
        server.markPaid(order(pay, "xm_pay_layout_ali_ll"));
        waitForCall("pay 0");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatH5GoesThroughTheWebPageToTheStatusQuery() throws Exception {
        initSdk();
        XMPayActivity pay = openPayReady();
        // The H5 method must open XMWebActivity for result with request code 101, loading the new
        // order's page and sending the server base URL from xm.host as the Referer.
        server.markPaid(order(pay, "xm_pay_layout_wechat_h5_ll"));
        IntentForResult started = nextForResult(pay);
        assertEquals(101, started.requestCode);
        XMWebActivity web = Robolectric.buildActivity(XMWebActivity.class, started.intent).setup().get();
        WebView webView = view(web, "xm_webview");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("order_id=" + server.lastOrderId()));
        assertEquals(System.getProperty("xm.host"), shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        closeFromPage(web);
        // Closing the page comes back as RESULT_CANCELED, yet the pay screen must still query the
        // status; the order was paid, so the game gets pay 0.
        shadowOf(pay).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitForCall("pay 0");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatAppComesBackThroughTheEmptyScreen() throws Exception {
        initSdk();
        // Runs the app flow twice in one test, paid then unpaid, so the log holds both outcomes in
        // that order.
        for (boolean paid : new boolean[] {true, false}) {
            ActivityController<XMPayActivity> controller = openPay();
            XMPayActivity pay = controller.get();
            waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(PayPresenter.class, "aliEnabled"));
            String orderId = order(pay, "xm_pay_layout_wechat_app_ll");
            waitFor(() -> XMPayActivity.isWechatAppPay);
            if (paid) {
                server.markPaid(orderId);
            }
            // Pausing and resuming imitates leaving for WeChat and coming back; with
            // isWechatAppPay set, the pay screen must start XMEmptyActivity for result with
            // request code 3, which finishes at once and clears the flag.
            controller.pause().resume();
            IntentForResult started = nextForResult(pay);
            assertEquals(3, started.requestCode);
            assertTrue(Robolectric.buildActivity(XMEmptyActivity.class, started.intent).setup().get().isFinishing());
            assertFalse(XMPayActivity.isWechatAppPay);
            shadowOf(pay).receiveResult(started.intent, Activity.RESULT_OK, null);
            // A paid order gives pay 0 and an unpaid one pay 1102.
            waitForCall(paid ? "pay 0" : "pay 1102");
        }
        assertEquals("[init 0, pay 0, pay 1102]", calls.toString());
    }

    @Test
    public void failedStatusQueriesFailThePayment() throws Exception {
        initSdk();
        XMPayActivity pay = openPayReady();
        order(pay, "xm_pay_layout_wechat_h5_ll");
        IntentForResult started = nextForResult(pay);
        // The key is broken only after the order exists, so ordering succeeds and the status query
        // after the web page fails, giving pay 1.
        SDKConfig.gameKey = "wrong-key";
        shadowOf(pay).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitForCall("pay 1");
        assertTrue(pay.isFinishing());

        // Restores the key so the app order can be made, then breaks it again just before the
        // return from WeChat; this failed query also gives pay 1, so the log ends with two
        // failures.
        SDKConfig.gameKey = GAME_KEY;
        ActivityController<XMPayActivity> controller = openPay();
        XMPayActivity appPay = controller.get();
        waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(PayPresenter.class, "aliEnabled"));
        order(appPay, "xm_pay_layout_wechat_app_ll");
        waitFor(() -> XMPayActivity.isWechatAppPay);
        SDKConfig.gameKey = "wrong-key";
        controller.pause().resume();
        shadowOf(appPay).receiveResult(nextForResult(appPay).intent, Activity.RESULT_OK, null);
        waitFor(appPay::isFinishing);
        assertEquals("[init 0, pay 1, pay 1]", calls.toString());
    }

    @Test
    public void cancellingAsksFirstThenSends1102() {
        initSdk();
        XMPayActivity pay = openPayReady();
        // The back button must ask before cancelling: the dialog's cancel button keeps the pay
        // screen open, and its continue button closes it and reports 1102.
        click(pay, "xm_pay_back");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定取消支付吗？", ((TextView) dialog.findViewById(SDKConfig.SdkHelper.getIdResId(pay, "xm_tips_content_tv"))).getText().toString());
        dialog.findViewById(SDKConfig.SdkHelper.getIdResId(pay, "xm_tips_cancel_bt")).performClick();
        assertFalse(pay.isFinishing());
        click(pay, "xm_pay_back");
        ShadowDialog.getLatestDialog().findViewById(SDKConfig.SdkHelper.getIdResId(pay, "xm_tips_continue_bt")).performClick();
        assertTrue(pay.isFinishing());
        assertEquals("[init 0, pay 1102]", calls.toString());
    }

    @Test
    public void webPageLoadsItsParamsAndClosesFromThePage() throws Exception {
        // Built straight from an intent without initSdk; page_params must be appended to
        // Constants.WEB_PAGE_URL, and page_from is set to 1 but not checked here.
        Intent intent = new Intent(game, XMWebActivity.class).putExtra("page_from", 1).putExtra("page_params", "help?id=5");
        XMWebActivity web = Robolectric.buildActivity(XMWebActivity.class, intent).setup().get();
        assertEquals(Constants.WEB_PAGE_URL + "help?id=5", shadowOf((WebView) view(web, "xm_webview")).getLastLoadedUrl());
        closeFromPage(web);
    }
}
