/*
 * Connects one Activity to the XMSDK singleton. onCreate passes the activity, the fixed game id
 * and key, and a single callback object to init. After that, login, pay and logout just hand the
 * activity to the matching SDK call. Their outcomes come back through that same callback rather
 * than as return values. The lifecycle overrides keep the SDK in step with the activity's own
 * state changes.
 */
package com.xm.example;

import android.app.Activity;
import android.os.Bundle;

import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.XMSDKCallback;
import com.xm.sdk.XMSDK;

/**
 * A game's side of the SDK: init when created, then login, pay and logout, and the lifecycle
 * calls for the floating button. The callback prints what the SDK reports.
 */
public class ExampleGame extends Activity {
    /**
     * Public so ExampleGameRun can set up its server with the same id and key; the server refuses
     * requests signed with a different key, as requestsAreSignedWithTheGameKey shows.
     */
    public static final String GAME_ID = "1001";
    public static final String GAME_KEY = "example-game-key";

    /**
     * Built as a field initialiser, so it already exists when onCreate passes it to init; the same
     * object later receives the login, logout and pay results.
     */
    private final XMSDKCallback callback = new XMSDKCallback() {
        @Override
        public void initCallback(int code, String msg) {
            System.out.println("game: initCallback(" + code + ", " + msg + ")");
        }

        @Override
        public void loginCallback(int code, String msg) {
            System.out.println("game: loginCallback(" + code + ", " + msg + ")");
        }

        @Override
        public void logoutCallback(int code, String msg) {
            System.out.println("game: logoutCallback(" + code + ", " + msg + ")");
        }

        @Override
        public void payCallback(int code, String msg) {
            System.out.println("game: payCallback(" + code + ", " + msg + ")");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling login before this has run starts no account screen, which is why ExampleGameRun
        // waits for init to complete before calling login.
        XMSDK.getInstance().init(this, GAME_ID, GAME_KEY, false, callback);
    }

    public void login() {
        XMSDK.getInstance().login(this);
    }

    public void pay() {
        XMPayParam payParam = new XMPayParam();
        payParam.gameName = "示例游戏";
        payParam.productId = "diamond_60";
        payParam.productName = "60钻石";
        payParam.price = 6;
        // The current time in milliseconds makes each order id differ per call, giving "cp-"
        // followed by the millisecond count; two calls in the same millisecond would get the same
        // id.
        payParam.cpOrderId = "cp-" + System.currentTimeMillis();
        // A new role object is built for each order, with its values in the constructor's order:
        // role id, role name, level 10, server id, server name.
        XMSDK.getInstance().pay(this, payParam, new XMRoleInfo("role-1", "勇者", 10, "s1", "一区"));
    }

    public void logout() {
        XMSDK.getInstance().logout(this);
    }

    @Override
    protected void onResume() {
        // Each override calls super first and then the SDK method of the same name, so the SDK
        // sees each event after the activity has handled it.
        super.onResume();
        XMSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XMSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XMSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XMSDK.getInstance().onRestart();
    }
}
