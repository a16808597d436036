package com.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.xm.sdk.XMSDK;
import com.xm.view.XMAccountActivity;

import org.junit.Test;

public class AccountJobsTest extends SdkTestBase {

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
        assertEquals("客服QQ：800012345  客服电话:400-800-1234  欢迎来到游戏",
                ((TextView) view(account, "xm_notice_tv")).getText().toString());
    }
}
