/*
 * Drives ExampleGame end to end inside Robolectric. It starts an XMServerStub, points the SDK at
 * it through the xm.host system property, and registers XMService's binder so the SDK's
 * bindService call resolves. It then initialises the game, logs in through the account screen,
 * cycles the lifecycle, pays through the pay screen and logs out, printing what each screen shows.
 * Robolectric does not run the screens the SDK starts, so launch builds each one from the game's
 * next started intent. waitFor pumps the main looper between polls so that posted work and
 * callbacks can complete.
 */
package com.xm.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.XMService;
import com.xm.stub.XMServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs ExampleGame under Robolectric against the server stand-in, doing Android's part: binding
 * XMService and launching the screens that the SDK starts. Prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        XMServerStub server = new XMServerStub(ExampleGame.GAME_ID, ExampleGame.GAME_KEY);
        // Set before the activity is created, so the request made by init in onCreate already goes
        // to this server; start() returns the address to use.
        System.setProperty("xm.host", server.start());
        server.addAccount("player01", "secret1");
        XMService service = Robolectric.setupService(XMService.class);
        Intent serviceIntent = new Intent(RuntimeEnvironment.getApplication(), XMService.class);
        // Robolectric does not bind services by itself: this maps the service intent to the binder
        // returned by onBind, so a bindService call for XMService receives that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                serviceIntent, serviceIntent.getComponent(), service.onBind(serviceIntent));

        ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
        ExampleGame game = controller.get();
        // SDKConfig.notice is non-null only once init has its server reply, so this is the sign
        // that init has finished and login may be called.
        waitFor(() -> SDKConfig.notice != null);

        game.login();
        Activity account = launch(game);
        System.out.println("account screen: " + account.getClass().getSimpleName() + ", notice \""
                + text(account, "xm_notice_tv") + "\", login page shown: "
                + (find(account, "xm_root_login_original").getVisibility() == View.VISIBLE));
        ((TextView) find(account, "xm_login_normal_username_et")).setText("player01");
        ((TextView) find(account, "xm_login_normal_password_et")).setText("secret1");
        find(account, "xm_login_first_bt").performClick();
        // A successful login finishes the account screen, so isFinishing marks the end of the
        // login round trip.
        waitFor(account::isFinishing);

        // Sends the SDK onPause, onStop, onRestart and onResume in the order an app moving to the
        // background and back would see them.
        controller.pause().stop().restart().resume();
        game.pay();
        Activity pay = launch(game);
        System.out.println("pay screen: " + text(pay, "xm_pay_game_name_tv") + " / " + text(pay, "xm_pay_product_name_tv")
                + " / " + text(pay, "xm_pay_price_tv"));
        // Sets the status string the next PayTask call returns; the pay screen finishing after the
        // click is what ends the wait below.
        PayTask.setNextResultStatus("6001");
        find(pay, "xm_pay_layout_ali_ll").performClick();
        waitFor(pay::isFinishing);

        game.logout();
        server.stop();
    }

    /**
     * Takes the last intent started from the given activity and builds and sets up its target with
     * that same intent, so the new screen's onCreate sees its extras. If nothing was started, the
     * null intent throws a NullPointerException.
     */
    private static Activity launch(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Loads the class named in the intent's component and narrows it to an Activity type,
        // throwing ClassCastException if the target is not one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Turns the view's name into a resource id with SdkHelper.getIdResId, then looks that id up in
     * the activity.
     */
    private static View find(Activity activity, String name) {
        return activity.findViewById(SDKConfig.SdkHelper.getIdResId(activity, name));
    }

    private static String text(Activity activity, String name) {
        return ((TextView) find(activity, name)).getText().toString();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms on each pass, so it gives
     * up after about ten seconds without throwing; callers then carry on even if the condition
     * never became true.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
