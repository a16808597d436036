/*
 * Declares Android Activity lifecycle and result hooks so an implementation can be handed each
 * event as it happens; implementers must supply all twelve methods.
 */
package com.xm.callback;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 所有sdk用到的 ActivityCallback 在这里写
 */

public interface IActivityCallback {
    void onResume();
    void onPause();
    /**
     * Unlike Activity.onCreate, this takes no saved-state Bundle.
     */
    void onCreate();
    void onDestroy();
    void onStop();
    void onStart();
    void onNewIntent(Intent intent);
    void onConfigurationChanged(Configuration newConfig);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onBackPressed();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRestart();
}
