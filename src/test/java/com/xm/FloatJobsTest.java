/*
 * Robolectric tests of the floating button and the user center, driven through the SDK's public
 * calls against the shared local server from SdkTestBase. Each test adds an account on the server,
 * runs initSdk, then logs in through the account screen, because the tests expect the float to
 * stay hidden and the user center to stay closed until a login succeeds. touch and alpha act on
 * the float's window directly, and openUsercenter clicks the float and launches whatever Activity
 * it started. Results are checked through SDKConfig's static flags, the float's visibility,
 * server-side account data and the callback log in calls.
 */
package com.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.xm.bean.SdkParams;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.XMSDK;
import com.xm.view.XMAccountActivity;
import com.xm.view.XMUsercenterActivity;

import org.junit.Test;

public class FloatJobsTest extends SdkTestBase {

    /**
     * Fills the account screen by resource name and presses its first button, then runs the main
     * looper until that screen is finishing, which is what a successful login looks like here.
     */
    private void login(String username, String password) {
        XMSDK.getInstance().login(game);
        XMAccountActivity account = launchNext(game, XMAccountActivity.class);
        type(account, "xm_login_normal_username_et", username);
        type(account, "xm_login_normal_password_et", password);
        click(account, "xm_login_first_bt");
        waitFor(account::isFinishing);
    }

    /**
     * Gives the synthetic event the same down time and event time, then idles the main looper so
     * any handling the float posted has run before the test reads alpha or visibility.
     */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        floatView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The float is a window added through WindowManager, so its transparency is read from the
     * window's layout params.
     */
    private float alpha() {
        return ((WindowManager.LayoutParams) floatView().getLayoutParams()).alpha;
    }

    /**
     * Clicking the float should start the user center from the game Activity; launchNext fails the
     * test if nothing was started or if another class was.
     */
    private XMUsercenterActivity openUsercenter() {
        floatView().performClick();
        return launchNext(game, XMUsercenterActivity.class);
    }

    @Test
    public void floatFollowsTheGameAndHidesWhenDropped() throws Exception {
        server.addAccount("floater1", "secret1");
        initSdk();
        // The float exists after init but is GONE; the lifecycle calls below must hide it on pause
        // and stop and show it again on resume and restart.
        assertEquals(View.GONE, floatView().getVisibility());
        login("floater1", "secret1");
        assertEquals(View.VISIBLE, floatView().getVisibility());
        XMSDK.getInstance().onPause();
        assertEquals(View.GONE, floatView().getVisibility());
        XMSDK.getInstance().onResume();
        assertEquals(View.VISIBLE, floatView().getVisibility());
        XMSDK.getInstance().onStop();
        assertEquals(View.GONE, floatView().getVisibility());
        XMSDK.getInstance().onRestart();
        assertEquals(View.VISIBLE, floatView().getVisibility());

        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        // Integer division keeps the drop point whole: a 1080x1920 screen gives (540, 1280),
        // mid-width and two thirds down.
        int dropX = screen.widthPixels / 2;
        int dropY = screen.heightPixels / 3 * 2;
        // Pressing makes the float fully opaque; dragging it to the drop point and releasing must
        // set floatHidden and hide it.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(1f, alpha(), 0f);
        touch(MotionEvent.ACTION_MOVE, dropX, dropY);
        touch(MotionEvent.ACTION_UP, dropX, dropY);
        assertTrue(SDKConfig.floatHidden);
        assertEquals(View.GONE, floatView().getVisibility());
        // Unlike a pause, a drop-hide must survive onResume.
        XMSDK.getInstance().onResume();
        assertEquals("hidden until the next login", View.GONE, floatView().getVisibility());

        // Sleeps past five seconds to give the float time to dim, polls until alpha falls below 1,
        // and then a fresh touch must restore full opacity.
        Thread.sleep(5200);
        waitFor(() -> alpha() < 1f);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(1f, alpha(), 0f);

        // A new login must clear floatHidden and show the float again.
        login("floater1", "secret1");
        assertFalse(SDKConfig.floatHidden);
        assertEquals(View.VISIBLE, floatView().getVisibility());
    }

    @Test
    public void userCenterChangesTheAccountOnTheServer() {
        server.addAccount("center01", "secret1");
        initSdk();
        login("center01", "secret1");
        XMUsercenterActivity center = openUsercenter();
        // Opening the user center sets isPaying; closing it at the end must clear the flag.
        assertTrue(SDKConfig.isPaying);

        type(center, "xm_usercenter_modify_password_old_password_et", "secret1");
        type(center, "xm_usercenter_modify_password_new_password_et", "secret2");
        click(center, "xm_usercenter_modify_password_comfrim_bt");
        waitForToast("密码修改成功");
        assertEquals("secret2", server.account("center01").password);
        // The same confirm again must fail with the old-password-wrong toast, because the server's
        // password is now secret2.
        click(center, "xm_usercenter_modify_password_comfrim_bt");
        waitForToast("原密码错误");

        // Switching tabs shows the bind view and swaps backgrounds: the chosen indicator takes the
        // pressed drawable and the modify indicator the normal one.
        click(center, "xm_usercenter_indicator_bind");
        assertEquals(View.VISIBLE, view(center, "xm_usercenter_bind_view").getVisibility());
        assertEquals(SDKConfig.SdkHelper.getDrawableResId(center, "xm_usercenter_button_background_pressed"),
                shadowOf(view(center, "xm_usercenter_indicator_bind").getBackground()).getCreatedFromResId());
        assertEquals(SDKConfig.SdkHelper.getDrawableResId(center, "xm_usercenter_button_backgroud_normal"),
                shadowOf(view(center, "xm_usercenter_indicator_modify").getBackground()).getCreatedFromResId());
        type(center, "xm_usercenter_bind_username_et", "13600000001");
        click(center, "xm_usercenter_bind_getcaptcha_bt");
        waitForToast("验证码已发送");
        // codeFor gives the code the server issued for this phone, as the user would read it from
        // the SMS.
        type(center, "xm_usercenter_bind_captcha_et", server.codeFor("13600000001"));
        click(center, "xm_usercenter_bind_comfrim_bt");
        waitForToast("绑定成功");
        assertEquals("13600000001", server.account("center01").phone);

        click(center, "xm_usercenter_indicator_unbind");
        assertEquals(View.VISIBLE, view(center, "xm_usercenter_unbind_view").getVisibility());
        type(center, "xm_usercenter_unbind_username_et", "13600000001");
        // A three-digit code is refused at once with a prompt for a 6-digit code, so the latest
        // toast is read without waiting.
        type(center, "xm_usercenter_unbind_captcha_et", "123");
        click(center, "xm_usercenter_unbind_comfrim_bt");
        assertEquals("请输入6位验证码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(center, "xm_usercenter_unbind_getcaptcha_bt");
        waitForToast("验证码已发送");
        type(center, "xm_usercenter_unbind_captcha_et", server.codeFor("13600000001"));
        click(center, "xm_usercenter_unbind_comfrim_bt");
        waitForToast("解绑成功");
        // Unbinding leaves the server's phone as the empty string, the value meaning no phone is
        // bound.
        assertEquals("", server.account("center01").phone);

        // Back must not close the user center; only its close button does, and that clears
        // isPaying.
        center.onBackPressed();
        assertFalse("back is swallowed", center.isFinishing());
        click(center, "xm_usercenter_close_bt");
        assertTrue(center.isFinishing());
        assertFalse(SDKConfig.isPaying);
    }

    @Test
    public void logoutFromTheUserCenterClearsTheUserAndLoginWorksAgain() {
        server.addAccount("leaver01", "secret1");
        initSdk();
        login("leaver01", "secret1");
        XMUsercenterActivity center = openUsercenter();
        // Logout from the center must finish it, hide the float, empty the token and report logout
        // 0 to the game.
        click(center, "xm_usercenter_logout_bt");
        assertTrue(center.isFinishing());
        assertFalse(SDKConfig.isPaying);
        assertEquals(View.GONE, floatView().getVisibility());
        assertEquals("", SdkParams.getInstance().getToken());
        assertEquals("[init 0, login 0, logout 0]", calls.toString());
        // With no user logged in, clicking the float must start no Activity.
        floatView().performClick();
        assertNull("no user center without a login", shadowOf(game).getNextStartedActivity());

        login("leaver01", "secret1");
        // calls keeps growing through the test, so index 3 is the second login and index 4 the
        // logout made through XMSDK.
        assertEquals("login 0", calls.get(3));
        XMSDK.getInstance().logout(game);
        assertEquals(View.GONE, floatView().getVisibility());
        assertEquals("logout 0", calls.get(4));
    }
}
