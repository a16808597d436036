/*
 * Service that owns the floating window. It creates the window in onCreate, hands itself to bound
 * clients through ServiceBinder, and forwards show and hide requests only while the window exists.
 */
package com.xm.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.xm.widgets.FloatWindow;

public class XMService extends Service {

    private FloatWindow mFloatView;

    @Override
    public void onCreate() {
        super.onCreate();
        // One window per service instance, with the service as its context.
        mFloatView = new FloatWindow(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that refers to this same service.
        return new ServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void showFloatView(){
        if (mFloatView != null){
            mFloatView.show();
        }
    }

    public void hideFloatView(){
        if (mFloatView != null){
            mFloatView.hide();
        }
    }

    private void destroyFloat(){
       // After this, showFloatView and hideFloatView do nothing because of their null checks.
       mFloatView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFloat();

    }

    public final class ServiceBinder extends Binder {
        /**
         * Gives an in-process client a direct reference to the service.
         */
        public final XMService service = XMService.this;
    }
}
