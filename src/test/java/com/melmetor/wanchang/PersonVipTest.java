/*
 * Registers a new person on the backend for each test, logs in and opens a me-tab row, then buys
 * questions or a VIP plan. The profile gate is passed once on UserInfoUI before the pay dialog,
 * and payByWechat completes the WeChat step for the order the screen holds. Each test uses its own
 * mobile, since pub/reg refuses a mobile already registered. SpManager is cleaned before each
 * test, so every one starts logged out.
 */
package com.melmetor.wanchang;

import android.widget.TextView;

import com.melmetor.wanchang.business.user.UserBuyQuestionUI;
import com.melmetor.wanchang.business.user.UserInfoUI;
import com.melmetor.wanchang.business.user.UserVipUI;
import com.melmetor.wanchang.util.SpManager;
import com.melmetor.wanchang.widget.PayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 41 and 42, each as a newly registered person (PUB_REG through Backend.request) whose
 * profile the gate sends to UserInfoUI first. No wallet exists: WeChat's answer is handed to
 * WXPayEntryActivity, unpaid first, then after Backend.markPaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonVipTest {
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        app.settle();
    }
    private final Backend b = AppDriver.backend();

    @Before
    public void loggedOut() {
        SpManager.Companion.getInstance().clean();
    }

    private void login(String mobile, int row) {
        // The code must be requested first: pub/reg checks it, and registration fails with 验证码错误
        // on a wrong or missing code.
        b.request("", "pub/sms/code", "mobile", mobile);
        b.request("", "pub/reg", "mobile", mobile, "password", "password1", "code", b.lastCode(mobile));
        app.loginPerson(mobile, "password1");
        app.click(R.id.rl_me);
        app.click(row);
    }

    /** The profile gate refuses, then the profile is completed on UserInfoUI: gender and region. */
    private void completeProfileAt(int payButton) {
        // The first tap on the pay button meets the profile gate, which offers 立即前往.
        app.click(payButton);
        app.clickInDialog("立即前往");
        UserInfoUI info = (UserInfoUI) app.waitForScreen(UserInfoUI.class);
        app.click(R.id.ll_gender);
        app.clickInDialog(R.id.ll_male);
        app.waitForText("男");
        app.pickRegion();
        app.waitForText("北京市 北京市 东城区");
        info.finish();
    }

    @Test
    public void job42_buyingQuestionsStaysUnpaidUntilTheWalletPaysThenTheCountRises() {
        login("13900000042", R.id.ll_buy_que);
        UserBuyQuestionUI ui = (UserBuyQuestionUI) app.waitForScreen(UserBuyQuestionUI.class);
        app.waitForText("50.0元");
        completeProfileAt(R.id.btn_pay);
        app.click(R.id.btn_pay);
        app.waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        app.payByWechat(ui::getOrder_sn);
        // After payment, applyVip adds the question pack's quantity (service 1) to what the new
        // person had, making 5.
        assertTrue(b.request("13900000042", "user/info").contains("\"quantity\":\"5\""));
    }

    @Test
    public void job41_vipPlanStaysUnboughtUntilTheWalletPaysThenOnlyHigherLevelsAreOffered() {
        login("13900000041", R.id.ll_vip);
        UserVipUI ui = (UserVipUI) app.waitForScreen(UserVipUI.class);
        app.waitFor("the plans", () -> ui.findViewById(R.id.btn_vip).hasOnClickListeners());
        completeProfileAt(R.id.btn_vip);
        app.click(R.id.btn_vip);
        app.clickInDialog("季度会员");
        app.clickInDialog(R.id.btn_go);
        // The plan dialog shows the price of the quarterly plan for a person with no VIP yet.
        assertEquals("￥80.0", newPrice());
        app.payByWechat(ui::getOrder_sn);
        // Once the quarterly plan is paid the button reads 升级会员, and the backend refuses any vip
        // level below the current one.
        app.waitForText("升级会员");
        app.click(R.id.btn_vip);
        app.clickInDialog("月度会员");
        app.clickInDialog(R.id.btn_go);
        assertEquals("￥298.0", newPrice());
    }

    /**
     * Reads the price from the latest dialog, which is the plan dialog opened just before.
     */
    private static String newPrice() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_price)).getText().toString();
    }
}
