/*
 * Base activity for the SDK screens. onCreate sets the context and account DAO, removes the title
 * bar, can go fullscreen, and sets the orientation from SDKConfig. It then stops touches outside
 * from finishing the screen and sets the content from a layout id or a view. Last, it calls
 * initView, initData and initListener in that order.
 */
package com.xm.supers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xm.e.AccountDao;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.SDKConfig.SdkHelper;

public abstract class XMSuperActivity extends Activity implements View.OnClickListener {

    public Activity mContext;

    // 日志TAG
    public String TAG = "XMSDK";

    public AccountDao mDbManager;

    //View
    public abstract View getLayoutByView();
    public abstract int getLayoutById();
    protected abstract void initData();
    protected abstract void initListener();
    protected abstract void initView();

    /**
     * The id is looked up by resource name and the cast is unchecked, so a wrong T fails at the
     * caller.
     */
    public <T> T getView(String name) {
        int resourceId = SdkHelper.getIdResId(mContext, name);
        return (T) findViewById(resourceId);
    }
    public abstract void setViewVisibility(String name, int visibility);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The DAO is set before the layout and init hooks, so presenters created there can save
        // users.
        mDbManager = AccountDao.getInstance(mContext);
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isSetActivityProperty()) {
            // 全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 设置屏幕方向
        if (shouldRequestOrientation()) {
            // SDKConfig.orientation starts at 0, which equals SCREEN_ORIENTATION_LANDSCAPE, so
            // screens opened before init come up in landscape.
            if (SDKConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        // setFinishOnTouchOutside exists only from API 11.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.mContext.setFinishOnTouchOutside(false);
        }
        // A non-zero layout id wins; a view is the fallback, and with neither the screen fails
        // with a RuntimeException.
        if (getLayoutById() != 0) {
            setContentView(getLayoutById());
        } else if (getLayoutByView() != null) {
            setContentView(getLayoutByView());
        } else {
            throw new RuntimeException("layout is null!");
        }

        initView();
        initData();
        initListener();
    }


    /**
     * Subclasses return false to keep the status bar.
     */
    protected boolean isSetActivityProperty() {
        return true;
    }

    private boolean shouldRequestOrientation() {
        // Only API 26 exactly is skipped; all other levels request an orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {// 8.0上不修改方向
            return true;
        }
        return false;
    }

    protected AccountDao getDBManager() {
        return mDbManager;
    }
}
