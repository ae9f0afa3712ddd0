/*
 * Tests the two password resets, both started from the role chooser: a person resets by SMS code
 * through ForgetPwdUI, and a company by e-mail code through EmailForgetPwdUI, both screens filled
 * by reset(). Each test then shows the old password is refused and the new one reaches MainUI.
 */
package com.melmetor.wanchang;

import com.melmetor.wanchang.business.common.ChooseRoleUI;
import com.melmetor.wanchang.business.common.EmailForgetPwdUI;
import com.melmetor.wanchang.business.common.ForgetPwdUI;
import com.melmetor.wanchang.business.common.LoginUI;
import com.melmetor.wanchang.business.common.MainUI;
import com.melmetor.wanchang.business.company.CompanyLoginUI;
import com.melmetor.wanchang.util.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/** Jobs 7 and 11: a person resets the password by SMS, a company by e-mail. They change the seed accounts' passwords, so they run in a JVM of their own. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        app.settle();
    }
    private final Backend backend = AppDriver.backend();

    /** SpManager keeps its preferences across this class's methods: each starts logged out. */
    @Before
    public void loggedOut() {
        // Only the token is emptied, so launch stops at ChooseRoleUI; the other stored preferences
        // stay.
        SpManager.Companion.getInstance().setToken("");
    }

    @Test
    public void job7_personResetsThePasswordBySms() {
        app.launch();
        app.waitForScreen(ChooseRoleUI.class);
        app.click(R.id.tv_user);
        app.waitForScreen(LoginUI.class);
        app.click(R.id.tv_forget_pwd);
        app.waitForScreen(ForgetPwdUI.class);
        reset("13800000000", "newpass77");
        app.waitForToast("重置密码成功");
        // A successful reset returns to the login screen the flow started from.
        assertTrue(app.follow() instanceof LoginUI);
        app.type(R.id.et_mobile, "13800000000");
        app.type(R.id.et_pwd, "password1");
        app.click(R.id.btn_ok);
        app.waitForToast("手机号或密码错误");
        app.type(R.id.et_pwd, "newpass77");
        app.click(R.id.btn_ok);
        app.waitForScreen(MainUI.class);
    }

    @Test
    public void job11_companyResetsThePasswordByEmail() {
        app.launch();
        app.waitForScreen(ChooseRoleUI.class);
        app.click(R.id.tv_company);
        app.waitForScreen(CompanyLoginUI.class);
        app.click(R.id.tv_forget_pwd);
        app.waitForScreen(EmailForgetPwdUI.class);
        reset("demo@example.com", "newpass11");
        app.waitForToast("修改密码成功");
        assertTrue(app.follow() instanceof CompanyLoginUI);
        app.type(R.id.et_username, "demo@example.com");
        app.type(R.id.et_pwd, "password1");
        app.click(R.id.btn_login);
        app.waitForToast("账号或密码错误");
        app.type(R.id.et_pwd, "newpass11");
        app.click(R.id.btn_login);
        app.waitForScreen(MainUI.class);
    }

    /** Fills the reset screen: the code sent to the address, the new password twice. */
    private void reset(String address, String password) {
        app.type(R.id.et_mobile, address);
        // smsCode gets the code for either kind of address, a mobile or an e-mail.
        app.smsCode(address);
        app.type(R.id.et_pwd, password);
        app.type(R.id.et_pwd_confim, password);
        app.click(R.id.btn_submit);
    }
}
