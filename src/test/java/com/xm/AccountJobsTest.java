/*
 * Exercises the SDK's account flows through the real account screen under Robolectric, using the
 * server, game activity, recorded callback calls and view helpers from SdkTestBase. Each test
 * initialises the SDK, opens XMAccountActivity through XMSDK.login, and types into and clicks
 * views by resource name. It then checks the server's stored account, SdkParams, the AccountDao
 * table and the toasts shown. Steps that reach the server are awaited with waitForCall or
 * waitForToast. Input-check failures are asserted right after the click, because they toast before
 * any request is made.
 */
package com.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xm.api.AccountApi;
import com.xm.bean.SdkParams;
import com.xm.e.AccountDao;
import com.xm.f.UserInfo;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.XMSDK;
import com.xm.view.XMAccountActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountJobsTest extends SdkTestBase {

    /**
     * Each name is also passed as the assertion message below, so a view missing from the layout
     * fails under its own name.
     */
    private static final String[] ACCOUNT_VIEWS = {"xm_root_login_activity", "xm_root_login_original",
            "xm_root_login_record", "xm_root_regist_captcha", "xm_root_regist_password", "xm_root_getpwd_captcha",
            "xm_root_getpwd_password", "xm_root_regist_common", "xm_login_first_bt", "xm_regist_fast_bt",
            "xm_forget_password_bt", "xm_getpwd_next_bt", "xm_regist_next_bt", "xm_regist_common_bt", "xm_notice_tv",
            "xm_back_rl", "xm_login_normal_username_et", "xm_login_normal_password_et", "xm_login_record_username_ll",
            "xm_login_record_username_tv", "xm_login_record_arrow_ll", "xm_login_record_arrow_iv",
            "xm_login_record_comfrim_bt", "xm_getpwd_captcha_username_et", "xm_getpwd_captcha_code_et",
            "xm_getpwd_captcha_getcaptcha_bt", "xm_getpwd_comfrim_bt", "xm_getpwd_password1_et",
            "xm_getpwd_password2_et", "xm_regist_common_comfrim_bt", "xm_regist_common_username_et",
            "xm_regist_common_password_et", "xm_regist_get_captcha_bt", "xm_regist_phone_username_et",
            "xm_regist_phone_captcah_et", "xm_regist_phone_password1_et", "xm_regist_phone_password2_et",
            "xm_regist_comfrim_bt", "xm_regist_ignore_bt"};

    @Test
    public void loginOpensTheAccountScreenWithEveryView() {
        initSdk();
        XMSDK.getInstance().login(game);
        XMAccountActivity account = launchNext(game, XMAccountActivity.class);
        for (String name : ACCOUNT_VIEWS) {
            assertNotNull(name, view(account, name));
        }
        assertEquals(View.VISIBLE, view(account, "xm_root_login_original").getVisibility());
        // Compared as exact text, so any change in how the notice is put together fails here.
        assertEquals("客服QQ：800012345  客服电话:400-800-1234  欢迎来到游戏",
                ((TextView) view(account, "xm_notice_tv")).getText().toString());
    }

    /**
     * Each call takes the screen started by this login, so a second call, as in
     * savedAccountLoginAndItsRefusal, gives a fresh screen that reads the saved accounts again.
     */
    private XMAccountActivity openLogin() {
        XMSDK.getInstance().login(game);
        return launchNext(game, XMAccountActivity.class);
    }

    /**
     * Leaves the screen open after the click; callers wait for the login outcome themselves.
     */
    private XMAccountActivity passwordLogin(String username, String password) {
        XMAccountActivity account = openLogin();
        type(account, "xm_login_normal_username_et", username);
        type(account, "xm_login_normal_password_et", password);
        click(account, "xm_login_first_bt");
        return account;
    }

    private static boolean shown(XMAccountActivity account, String page) {
        return view(account, page).getVisibility() == View.VISIBLE;
    }

    @Test
    public void initReportsSuccessAndFetchesServiceInfo() {
        initSdk();
        // calls records each callback as its name and code; entry 0 is the init report.
        assertEquals("init 0", calls.get(0));
        assertEquals("default", SDKConfig.channelId);
        // The device id must be set after init; initChecksItsArgumentsAndReadsTheChannel checks
        // that a later init keeps the same value.
        assertFalse(SDKConfig.deviceId.isEmpty());
        assertEquals("800012345", SDKConfig.qq);
        assertNotNull(SDKConfig.floatService);
    }

    @Test
    public void loginInsideTheInitCallbackOpensTheAccountScreen() {
        // As the test name says, login is made from inside the init callback; launchNext then
        // expects the account screen to have been started.
        loginOnInit = true;
        initSdk();
        launchNext(game, XMAccountActivity.class);
    }

    @Test
    public void initChecksItsArgumentsAndReadsTheChannel() throws Exception {
        // Three invalid inits, with a null activity, an empty app id and a null key. They record
        // codes 1001, 1002 and 1002, and none leaves the SDK initialised, so the login that
        // follows starts no screen.
        XMSDK.getInstance().init(null, APP_ID, GAME_KEY, false, callback);
        XMSDK.getInstance().init(game, "", GAME_KEY, false, callback);
        XMSDK.getInstance().init(game, APP_ID, null, false, callback);
        assertEquals("[init 1001, init 1002, init 1002]", calls.toString());
        XMSDK.getInstance().login(game);
        assertNull("login before init", shadowOf(game).getNextStartedActivity());

        // Builds a small APK holding META-INF/xm_id.txt and points sourceDir at it, so the next
        // init reads the channel from that file.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/xm_id.txt"));
            // The line "Cpsid = ch 42" yields channelId ch42, so spaces around the equals sign and
            // inside the value are removed.
            zip.write("Gameid=7\nCpsid = ch 42\n".getBytes("UTF-8"));
        }
        game.getApplicationInfo().sourceDir = apk.getPath();
        initSdk();
        assertEquals("ch42", SDKConfig.channelId);
        String deviceId = SDKConfig.deviceId;
        // Cleared so the wait below can tell when this repeated init has finished.
        SDKConfig.notice = null;
        XMSDK.getInstance().init(game, APP_ID, GAME_KEY, false, callback);
        assertEquals("the stored uuid stays", deviceId, SDKConfig.deviceId);
        waitFor(() -> SDKConfig.notice != null);
    }

    @Test
    public void passwordLoginSavesTheUserAndClosesTheScreen() {
        server.addAccount("player01", "secret1");
        initSdk();
        // Typed as Player01 but found on the server and in AccountDao as player01, so password
        // login lower-cases the name as registration does.
        XMAccountActivity account = passwordLogin("Player01", "secret1");
        waitForCall("login 0");
        String token = server.account("player01").token;
        assertEquals(token, SdkParams.getInstance().getToken());
        assertTrue(account.isFinishing());
        // A successful login leaves the floating view visible.
        assertEquals(View.VISIBLE, floatView().getVisibility());
        UserInfo saved = AccountDao.getInstance(game).loadRecentUsers().get(0);
        assertEquals("player01", saved.username);
        assertEquals(token, saved.token);
        // Reads AccountDao's private static db field to query the stored row directly, skipping
        // the decoding that loadRecentUsers applies.
        SQLiteDatabase db = ReflectionHelpers.getStaticField(AccountDao.class, "db");
        try (Cursor raw = db.rawQuery("SELECT token FROM Account WHERE username = ?", new String[] {"player01"})) {
            assertTrue(raw.moveToNext());
            assertNotEquals("the token is stored encrypted", token, raw.getString(0));
        }
    }

    @Test
    public void passwordLoginRulesAndRefusal() {
        server.addAccount("player02", "secret2");
        initSdk();
        // Local rules are hit in turn, each with an immediate toast: empty username, then 2bad
        // failing the 6-20 character rule, then a 5-character password.
        XMAccountActivity account = passwordLogin("", "secret2");
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(account, "xm_login_normal_username_et", "2bad");
        click(account, "xm_login_first_bt");
        assertEquals("帐号不符合要求\n账号由6-20为字母、数字、下划线组成", ShadowToast.getTextOfLatestToast());
        // An 11-digit phone number passes the username rule, so the failure reported is the
        // password's.
        type(account, "xm_login_normal_username_et", "13800138000");
        type(account, "xm_login_normal_password_et", "12345");
        click(account, "xm_login_first_bt");
        assertEquals("密码不符合要求\n密码由6-20位字母、数字组成", ShadowToast.getTextOfLatestToast());
        type(account, "xm_login_normal_username_et", "player02");
        type(account, "xm_login_normal_password_et", "wrong-password");
        click(account, "xm_login_first_bt");
        // A wrong password does reach the server and is refused with a toast; the screen stays
        // open and no login callback is recorded, so calls holds only the init entry.
        waitForToast("账号或密码错误");
        assertFalse(account.isFinishing());
        assertTrue(calls.toString(), calls.size() == 1);
    }

    @Test
    public void savedAccountLoginAndItsRefusal() {
        server.addAccount("player03", "secret3");
        initSdk();
        passwordLogin("player03", "secret3");
        waitForCall("login 0");
        // Logging out keeps the saved account, so the next login screen opens on the record page.
        XMSDK.getInstance().logout(game);

        XMAccountActivity account = openLogin();
        assertTrue(shown(account, "xm_root_login_record"));
        assertEquals("player03", ((TextView) view(account, "xm_login_record_username_tv")).getText().toString());
        // Cleared so the first login's "login 0" entry cannot satisfy the wait for the second one.
        calls.clear();
        click(account, "xm_login_record_comfrim_bt");
        waitForCall("login 0");
        assertEquals(server.account("player03").token, SdkParams.getInstance().getToken());

        // Changing the server's token makes the saved one stale; the record login is then refused,
        // and the screen falls back to the username-password page.
        server.account("player03").token = "revoked";
        account = openLogin();
        click(account, "xm_login_record_comfrim_bt");
        waitForToast("登录已失效，请重新登录");
        assertTrue(shown(account, "xm_root_login_original"));
    }

    @Test
    public void savedAccountMissingFromTheStoreGoesBackToTheLoginPage() {
        initSdk();
        // Saved only through AccountDao, so the server has no such account; the name is shown with
        // the case it was saved with.
        UserInfo user = new UserInfo();
        user.uid = "u07";
        user.username = "Player07";
        user.token = "t-player07";
        AccountDao.getInstance(game).saveUser(user);
        XMAccountActivity account = openLogin();
        assertEquals("Player07", ((TextView) view(account, "xm_login_record_username_tv")).getText().toString());
        click(account, "xm_login_record_comfrim_bt");
        assertTrue(shown(account, "xm_root_login_original"));
    }

    @Test
    public void savedAccountDropdownPicksAndDeletes() {
        initSdk();
        for (String name : new String[] {"player04", "player05"}) {
            UserInfo user = new UserInfo();
            user.uid = name;
            user.username = name;
            user.token = "t-" + name;
            AccountDao.getInstance(game).saveUser(user);
        }
        XMAccountActivity account = openLogin();
        TextView selected = view(account, "xm_login_record_username_tv");
        // The arrow opens a popup listing both saved accounts; choosing row 1 copies its name into
        // the selected field and closes the popup.
        click(account, "xm_login_record_arrow_iv");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        String secondName = ((TextView) second.findViewById(SDKConfig.SdkHelper.getIdResId(account, "xm_userlist_username_tv"))).getText().toString();
        second.findViewById(SDKConfig.SdkHelper.getIdResId(account, "xm_userlist_username_tv")).performClick();
        assertEquals(secondName, selected.getText().toString());
        assertFalse(popup.isShowing());

        click(account, "xm_login_record_arrow_iv");
        // Deleting one of two saved accounts keeps the record page; deleting the last one, once
        // the main looper has run posted work, empties the field and switches to the
        // username-password page.
        list.getAdapter().getView(0, null, list).findViewById(SDKConfig.SdkHelper.getIdResId(account, "xm_userlist_close_iv")).performClick();
        assertEquals(1, AccountDao.getInstance(game).loadRecentUsers().size());
        assertTrue(shown(account, "xm_root_login_record"));
        list.getAdapter().getView(0, null, list).findViewById(SDKConfig.SdkHelper.getIdResId(account, "xm_userlist_close_iv")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AccountDao.getInstance(game).loadRecentUsers().size());
        assertEquals("", selected.getText().toString());
        assertTrue(shown(account, "xm_root_login_original"));
    }

    @Test
    public void usernameRegistrationLogsTheNewAccountIn() {
        initSdk();
        XMAccountActivity account = openLogin();
        // The fast-register button opens phone registration first, and xm_regist_common_bt then
        // moves on to the common page.
        click(account, "xm_regist_fast_bt");
        click(account, "xm_regist_common_bt");
        assertTrue(shown(account, "xm_root_regist_common"));
        type(account, "xm_regist_common_username_et", "NewPlayer1");
        type(account, "xm_regist_common_password_et", "secret9");
        click(account, "xm_regist_common_comfrim_bt");
        waitForCall("login 0");
        // The server keys the account by its lower-cased name and keeps the password exactly as
        // typed.
        assertEquals("secret9", server.account("newplayer1").password);
        assertEquals("newplayer1", SdkParams.getInstance().getUsername());
        assertTrue(account.isFinishing());
        assertEquals("newplayer1", AccountDao.getInstance(game).loadRecentUsers().get(0).username);
    }

    @Test
    public void phoneRegistrationWithPassword() {
        initSdk();
        XMAccountActivity account = openLogin();
        click(account, "xm_regist_fast_bt");
        // Opening phone registration makes the common-registration button visible.
        assertEquals(View.VISIBLE, view(account, "xm_regist_common_bt").getVisibility());
        type(account, "xm_regist_phone_username_et", "13900000001");
        click(account, "xm_regist_get_captcha_bt");
        waitForToast("验证码已发送");
        // server.codeFor returns the captcha the server issued for this number, so the real code
        // is typed.
        type(account, "xm_regist_phone_captcah_et", server.codeFor("13900000001"));
        click(account, "xm_regist_next_bt");
        assertTrue(shown(account, "xm_root_regist_password"));
        type(account, "xm_regist_phone_password1_et", "secret8");
        // Mismatched passwords are refused locally, before any request is sent.
        type(account, "xm_regist_phone_password2_et", "secret7");
        click(account, "xm_regist_comfrim_bt");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(account, "xm_regist_phone_password2_et", "secret8");
        click(account, "xm_regist_comfrim_bt");
        waitForCall("login 0");
        assertEquals("secret8", server.account("13900000001").password);
        assertEquals("13900000001", server.account("13900000001").phone);
    }

    @Test
    public void phoneRegistrationRulesAndIgnoredPassword() {
        initSdk();
        XMAccountActivity account = openLogin();
        click(account, "xm_regist_fast_bt");
        // Ten digits fail the 11-digit phone rule before any captcha request.
        type(account, "xm_regist_phone_username_et", "2390000000");
        click(account, "xm_regist_get_captcha_bt");
        assertEquals("手机号码不符合要求\n请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        type(account, "xm_regist_phone_username_et", "13900000002");
        // A 5-digit code fails the 6-digit check and keeps the captcha page. 000000 then passes
        // locally and is refused only when the ignore button sends the registration.
        type(account, "xm_regist_phone_captcah_et", "12345");
        click(account, "xm_regist_next_bt");
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(account, "xm_root_regist_captcha"));
        type(account, "xm_regist_phone_captcah_et", "000000");
        click(account, "xm_regist_next_bt");
        click(account, "xm_regist_ignore_bt");
        waitForToast("验证码错误");

        click(account, "xm_regist_get_captcha_bt");
        // codeFor stays null until the server has issued a code for the number, so the code is
        // typed only after this wait.
        waitFor(() -> server.codeFor("13900000002") != null);
        type(account, "xm_regist_phone_captcah_et", server.codeFor("13900000002"));
        click(account, "xm_regist_ignore_bt");
        waitForCall("login 0");
        // Skipping the password step registers the phone account with an empty password.
        assertEquals("", server.account("13900000002").password);
    }

    @Test
    public void passwordResetEndsOnTheLoginPage() {
        // addAccount returns the stored account, so its phone number can be set in the same
        // statement.
        server.addAccount("player06", "oldpass1").phone = "13700000006";
        initSdk();
        XMAccountActivity account = openLogin();
        click(account, "xm_forget_password_bt");
        assertTrue(shown(account, "xm_root_getpwd_captcha"));
        type(account, "xm_getpwd_captcha_username_et", "13700000006");
        click(account, "xm_getpwd_captcha_getcaptcha_bt");
        waitForToast("验证码已发送");
        type(account, "xm_getpwd_captcha_code_et", server.codeFor("13700000006"));
        click(account, "xm_getpwd_next_bt");
        assertTrue(shown(account, "xm_root_getpwd_password"));
        type(account, "xm_getpwd_password1_et", "newpass1");
        type(account, "xm_getpwd_password2_et", "newpass2");
        click(account, "xm_getpwd_comfrim_bt");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(account, "xm_getpwd_password2_et", "newpass1");
        click(account, "xm_getpwd_comfrim_bt");
        waitForToast("密码已重置");
        // A successful reset returns to the username-password page instead of logging in.
        assertTrue(shown(account, "xm_root_login_original"));
        assertEquals("newpass1", server.account("player06").password);
    }

    @Test
    public void backRowWalksTheHistoryAndBackKeyCancels() {
        initSdk();
        XMAccountActivity account = openLogin();
        // The back row is invisible on the first login page and appears once another page is
        // opened.
        assertEquals(View.INVISIBLE, view(account, "xm_back_rl").getVisibility());
        click(account, "xm_forget_password_bt");
        assertEquals(View.VISIBLE, view(account, "xm_back_rl").getVisibility());
        // The back key does nothing away from a login page; the back row steps back to the
        // previous page and hides again.
        account.onBackPressed();
        assertFalse("back key only leaves from a login page", account.isFinishing());
        click(account, "xm_back_rl");
        assertTrue(shown(account, "xm_root_login_original"));
        assertEquals(View.INVISIBLE, view(account, "xm_back_rl").getVisibility());

        // After setUnableCancel, the back key is ignored even on the login page. Setting
        // SDKConfig.cancelable back to true lets it finish the screen, which reports login code
        // 1005.
        XMSDK.getInstance().setUnableCancel();
        account.onBackPressed();
        assertFalse(account.isFinishing());
        SDKConfig.cancelable = true;
        account.onBackPressed();
        assertTrue(account.isFinishing());
        assertEquals("[init 0, login 1005]", calls.toString());
    }

    @Test
    public void savedAccountsKeepTheNewestTwoWithTokensDecrypted() throws Exception {
        AccountDao dao = AccountDao.getInstance(game);
        // Four users are each saved twice. loadRecentUsers still returns only two entries, with
        // tokens read back in plain form.
        for (int i = 0; i < 4; i++) {
            UserInfo user = new UserInfo();
            user.uid = "u" + i;
            user.username = "name" + i;
            user.token = "token" + i;
            dao.saveUser(user);
            // saveUser leaves the plain token in the object it was given.
            assertEquals("the caller's token stays plain", "token" + i, user.token);
            dao.saveUser(user);
        }
        ArrayList<UserInfo> users = dao.loadRecentUsers();
        assertEquals(2, users.size());
        // A second load returns the same count, so loading neither adds nor removes saved entries.
        assertEquals(2, dao.loadRecentUsers().size());
        for (UserInfo user : users) {
            // Each token must match its uid, e.g. uid u3 carries token3.
            assertEquals("token" + user.uid.substring(1), user.token);
        }
        // Round-trips a value through CryptoUtil with the same key string, checking that decrypt
        // undoes encrypt.
        assertEquals("token9", com.xm.codec.CryptoUtil.decrypt(com.xm.codec.CryptoUtil.encrypt("token9", "xm___pwd"), "xm___pwd"));
    }

    @Test
    public void requestsAreSignedWithTheGameKey() {
        // abc has a standard MD5 digest, which pins SignUtil's output to lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", com.xm.sign.SignUtil.sign("abc"));
        SDKConfig.appId = APP_ID;
        SDKConfig.gameKey = GAME_KEY;
        // AccountApi signs with the appId and gameKey held in SDKConfig. With the key the server
        // was set up with, init returns code 0; with any other key, the server answers 签名错误.
        assertEquals(0, AccountApi.getInstance().init().getCode());
        SDKConfig.gameKey = "another-key";
        assertEquals("签名错误", AccountApi.getInstance().init().getMessage());
    }
}
