/*
 * Base for the Robolectric tests: it starts the local server once per JVM run, points the SDK at
 * it through the xm.host system property, and before each test clears the SDK singletons and the
 * SDKConfig statics it names, so those values start fresh each time. It binds XMService the way
 * Android would, records every callback as "kind code" in calls, and gives helpers that find views
 * by resource name and drive the main looper. Only the SDK side is reset, so accounts and orders
 * on the server persist across tests.
 */
package com.xm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xm.bean.SdkParams;
import com.xm.callback.XMSDKCallback;
import com.xm.e.AccountDao;
import com.xm.f.DialogHelper;
import com.xm.f.UuidPrefs;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.XMSDK;
import com.xm.sdk.XMService;
import com.xm.stub.XMServerStub;
import com.xm.view.XMPayActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in once, resets the SDK's static state and plays Android's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "1001";
    protected static final String GAME_KEY = "test-game-key";
    protected static XMServerStub server;

    /** What the game's callback received, as "kind code". */
    protected final List<String> calls = new CopyOnWriteArrayList<String>();
    /**
     * Each callback appends to calls, which is copy-on-write so it stays readable from the test
     * while callbacks may arrive on other threads; initCallback can also start a login when
     * loginOnInit is set.
     */
    protected final XMSDKCallback callback = new XMSDKCallback() {
        public void initCallback(int code, String msg) {
            calls.add("init " + code);
            if (loginOnInit) {
                XMSDK.getInstance().login(game);
            }
        }
        public void loginCallback(int code, String msg) { calls.add("login " + code); }
        public void logoutCallback(int code, String msg) { calls.add("logout " + code); }
        public void payCallback(int code, String msg) { calls.add("pay " + code); }
    };
    /** Whether the game calls login from inside its init callback. */
    protected boolean loginOnInit;
    protected Activity game;
    protected XMService service;

    @Before
    public void resetSdk() throws Exception {
        // server is static, so the first test of the run creates it and every later test, in any
        // subclass, reuses it and its data; xm.host is set only that once.
        if (server == null) {
            server = new XMServerStub(APP_ID, GAME_KEY);
            System.setProperty("xm.host", server.start());
        }
        // Nulls the private singletons by reflection so that a test starts without the previous
        // test's instances.
        ReflectionHelpers.setStaticField(XMSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountDao.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SdkParams.class, "instance", null);
        ReflectionHelpers.setStaticField(UuidPrefs.class, "prefs", null);
        ReflectionHelpers.setStaticField(DialogHelper.class, "loadingDialog", null);
        SDKConfig.sdkCallback = null;
        SDKConfig.qq = SDKConfig.phone = SDKConfig.notice = null;
        SDKConfig.floatService = null;
        SDKConfig.isPaying = SDKConfig.isLogining = SDKConfig.floatHidden = false;
        SDKConfig.cancelable = true;
        XMPayActivity.isWechatAppPay = false;
        // A plain Activity plays the game, and setup takes it through create, start and resume.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** init as a game calls it, with Android binding XMService, until the service info is in. */
    protected void initSdk() {
        // Robolectric needs the component and binder registered for this intent, so that the
        // bindService made during init gets this service's onBind result.
        service = Robolectric.setupService(XMService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(game, XMService.class), new ComponentName(game, XMService.class), service.onBind(null));
        XMSDK.getInstance().init(game, APP_ID, GAME_KEY, false, callback);
        // Both fields are null after resetSdk, so init counts as done only once the server's
        // notice and the float service connection have both arrived.
        waitFor(() -> SDKConfig.notice != null && SDKConfig.floatService != null);
    }

    /** The floating button's view, the window that XMService's FloatWindow added. */
    protected View floatView() {
        // Both steps read private fields by reflection, so renaming either field breaks every
        // float test.
        Object floatWindow = ReflectionHelpers.getField(service, "mFloatView");
        return ReflectionHelpers.getField(floatWindow, "floatView");
    }

    /** Launches the Activity that the given one started last. */
    protected static <T extends Activity> T launchNext(Activity from, Class<T> type) {
        // Takes and removes the next started intent; the assertion fails if none was started or if
        // it targets another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends View> T view(Activity activity, String name) {
        // The generic return lets callers assign the view to TextView or WebView without a cast; a
        // wrong type throws ClassCastException at the caller.
        return activity.findViewById(SDKConfig.SdkHelper.getIdResId(activity, name));
    }

    protected static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    protected static void click(Activity activity, String name) {
        // Idles the main looper so work the click posted has run before the test asserts; replies
        // that arrive later still need waitFor.
        view(activity, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Uses wall-clock time and checks the condition before the deadline, so a condition
        // already true returns at once, while a false one fails with "timed out" after ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForCall(String call) {
        waitFor(() -> calls.contains(call));
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast replaced by another before a check runs is
        // missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
