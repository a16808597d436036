/*
 * Single entry point for starting a payment from the given parameters.
 */
package com.xm.interfaces;

import com.xm.bean.XMPayParam;

public interface IInPayPlugin {

    //调用支付
    void pay(XMPayParam params);

}
