/*
 * Exercises a company's order lists, its bank-transfer order screens and its VIP purchase against
 * the in-process Backend. Each test registers its own company with company(), seeds orders
 * straight into the backend with request, and only then drives the UI through open(). Every test
 * starts logged out (loggedOut) and is settled afterwards. The helpers row, filter, answer, choose
 * and vipOrders hold the UI steps that repeat across tests.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmetor.wanchang.business.company.CompanyOrderListChildUI;
import com.melmetor.wanchang.business.company.CompanyOrderListUI;
import com.melmetor.wanchang.business.company.CompanyOrderNoPayUI;
import com.melmetor.wanchang.business.company.CompanyVIPNoPayUI;
import com.melmetor.wanchang.business.company.CompanyVipListUI;
import com.melmetor.wanchang.business.company.CompanyVipUI;
import com.melmetor.wanchang.util.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 38, 39, 43, 44, each as a company registered for it (PUB_CO_REG through Backend.request).
 * Orders are placed as ORDER_CREATE / VIP_ORDER_CREATE place them (Backend.request); only
 * Backend.markPaid pays.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyOrdersTest {
    /**
     * Not final because job38 swaps in a new driver when it logs in again as the child.
     */
    private AppDriver app = new AppDriver();
    private final Backend b = AppDriver.backend();

    @After
    public void settle() {
        app.settle();
    }

    @Before
    public void loggedOut() {
        // Clears the stored login, so open() always logs in from a logged-out state.
        SpManager.Companion.getInstance().clean();
    }

    private String company(String user) {
        String mail = user + "@example.com";
        // An e-mail code is requested first; registration then reads it back with lastCode. The
        // password is always password1, which is what open() logs in with.
        b.request("", "pub/email/code", "email", mail);
        b.request("", "pub/co/reg", "co_username", user, "co_email", mail, "co_pass", "password1", "co_name", user + "公司",
                "co_email_code", b.lastCode(mail));
        return user;
    }

    /**
     * Returns the new order number from the backend. In job39, pay_type "4" orders are the ones
     * paid on the transfer screen.
     */
    private String order(String account, String pid, String problem, String payType) {
        return b.request(account, "order/create", "pid", pid, "problem", problem, "pay_type", payType);
    }

    /** Logs in and opens the row of the Me tab. */
    private void open(String user, int row) {
        app.loginCompany(user, "password1");
        app.click(R.id.rl_me);
        // tv_mode turning non-empty shows that the company info has loaded before the row is
        // tapped.
        app.waitFor("the company info", () -> ((TextView) app.top().findViewById(R.id.tv_mode)).length() > 0);
        app.click(row);
    }

    /** The list row (the RecyclerView's child) showing the text. */
    private View row(String text) {
        View v = AppDriver.find(app.top().getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private void filter(String label) {
        // rl_op must be hidden, meaning the filter panel is closed, before tv_my_order opens it.
        assertFalse(app.top().findViewById(R.id.rl_op).isShown());
        app.click(R.id.tv_my_order);
        app.clickText(label);
    }

    @Test
    public void job38_companyOrdersAreFilteredPagedAndDeletedAndAChildSeesItsOwn() {
        String co = company("company38");
        b.addChild(co, "child38", "password1");
        // Seeding: 2 orders for the child (pid 12 and 8), 9 pid-8 orders for the company, and 1
        // paid pid-10 order, for 12 in all; the list shows the main account's and the child's
        // orders together.
        String hidden = order("child38", "12", "子账号的律师函", "1");
        String kept = order("child38", "8", "子账号的合同", "1");
        for (int k = 0; k < 9; k++) order(co, "8", "合同" + k, "1");
        String review = order(co, "10", "审查采购合同", "1");
        b.markPaid(review);
        open(co, R.id.ll_my_order);
        CompanyOrderListUI list = (CompanyOrderListUI) app.waitForScreen(CompanyOrderListUI.class);
        // A main-account row reads "订单编号：<sn>（母-<user>）" and a child's row reads "（子-<child>）".
        app.waitForText("订单编号：" + review + "（母-" + co + "）");
        // The first page holds 10 of the 12 orders; scrolling to position 10 loads the remaining
        // 2.
        assertEquals(10, list.getDatas().size());
        list.<RecyclerView>findViewById(R.id.rv).scrollToPosition(10);
        app.waitFor("the next page", () -> list.getDatas().size() == 12);

        filter("处理中");
        // 处理中 keeps only the paid review order, so 1.
        app.waitFor("the orders in progress", () -> list.getDatas().size() == 1);
        Dialog last = ShadowDialog.getLatestDialog();
        row("订单编号：" + review + "（母-" + co + "）").performLongClick();
        // A long click on an in-progress order must open no dialog: the latest dialog stays the
        // same object.
        assertSame(last, ShadowDialog.getLatestDialog());
        filter("全部");
        // 全部 shows the first page of 10 again.
        app.waitFor("all orders", () -> list.getDatas().size() == 10);
        filter("律师函");
        // 律师函 keeps only the child's pid-12 order.
        app.waitFor("the letters", () -> list.getDatas().size() == 1);
        row("订单编号：" + hidden + "（子-child38）").performLongClick();
        app.clickInDialog("删除子订单");
        app.clickInDialog("是");
        app.waitFor("the deletion", () -> "删除子订单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The main account's deletion only flags the child's order with is_deleted "1"; the order
        // still exists in the backend.
        assertTrue(b.order(hidden).contains("\"is_deleted\":\"1\""));   // hidden from the child only

        SpManager.Companion.getInstance().clean();
        // The child logs in with a fresh driver and sees the kept order but not the deleted one.
        app = new AppDriver();
        open("child38", R.id.ll_my_order);
        app.waitForScreen(CompanyOrderListChildUI.class);
        app.waitForText("订单编号：" + kept);
        assertNull(AppDriver.find(app.top().getWindow().getDecorView(), "订单编号：" + hidden));
    }

    /** Opens the row's transfer screen, which shows the payee's account and the amount, and answers 是 to the button. */
    private Activity answer(Class<? extends Activity> screen, String row, String amount, int button) {
        // The row's screen must show the payee account and the amount before the button is
        // pressed; the closed screen is returned so the caller can handBack to the list.
        app.clickText(row);
        Activity noPay = app.waitForScreen(screen);
        app.waitForText("6222000000000000000");
        app.waitForText(amount);
        app.click(button);
        app.clickInDialog("是");
        app.waitFor("the screen to close", noPay::isFinishing);
        return noPay;
    }

    @Test
    public void job39_aBankTransferIsAnnouncedOrTheOrderCancelled() {
        String co = company("company39");
        String paid = "订单编号：" + order(co, "8", "转账的合同", "4") + "（母-company39）";
        String dropped = "订单编号：" + order(co, "12", "不要的律师函", "4") + "（母-company39）";
        open(co, R.id.ll_my_order);
        Activity list = app.waitForScreen(CompanyOrderListUI.class);
        app.waitForText(paid);
        // btn_go announces the transfer (the row turns 已确认付款); btn_cancel cancels the order (已取消).
        // The pid-8 order waits on ￥800.00, and the pid-12 order on ￥1000.00.
        Activity noPay = answer(CompanyOrderNoPayUI.class, paid, "待支付金额：￥800.00元", R.id.btn_go);
        app.handBack(noPay, list);
        app.waitFor("the announced transfer", () -> AppDriver.find(row(paid), "已确认付款") != null);
        noPay = answer(CompanyOrderNoPayUI.class, dropped, "待支付金额：￥1000.00元", R.id.btn_cancel);
        app.handBack(noPay, list);
        app.waitFor("the cancelled order", () -> AppDriver.find(row(dropped), "已取消") != null);
    }

    /** Picks the plan (its row in VipDialog, scrolled to) and the way to pay in PayDialog2. */
    private void choose(String plan, int row, int way) {
        app.click(R.id.btn_company_vip);
        // The dialog's list is scrolled to the plan's index first, so its row is laid out before
        // the wait looks for the text.
        ShadowDialog.getLatestDialog().<RecyclerView>findViewById(R.id.rv).scrollToPosition(row);
        app.waitFor(plan, () -> AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), plan) != null);
        app.clickInDialog(plan);
        // btn_go confirms the plan, and the next dialog offers the ways to pay.
        app.clickInDialog(R.id.btn_go);
        app.clickInDialog(way);
    }

    @Test
    public void job43_companyVipIsBoughtByWechatWhenPaidOrByTransferOnItsOwnScreen() {
        open(company("company43"), R.id.ll_vip);
        CompanyVipUI vip = (CompanyVipUI) app.waitForScreen(CompanyVipUI.class);
        // btn_company_vip gets its listener only once the plans are loaded.
        app.waitFor("the plans", () -> vip.findViewById(R.id.btn_company_vip).hasOnClickListeners());
        choose("标准版", 1, R.id.ll_wx);
        app.payByWechat(vip::getOrder_sn);
        // Paying through payByWechat with the screen's order number brings up 升级会员.
        app.waitForText("升级会员");

        choose("高级版", 2, R.id.ll_card);
        // Paying by transfer needs one more btn_go before CompanyVIPNoPayUI opens with ￥9800.00.
        app.clickInDialog(R.id.btn_go);
        Activity noPay = app.waitForScreen(CompanyVIPNoPayUI.class);
        app.waitForText("6222000000000000000");
        app.waitForText("￥9800.00");
        assertEquals("高级版", ((TextView) noPay.findViewById(R.id.tv_title)).getText().toString());
        noPay.finish();
        choose("高级版", 2, R.id.ll_card);
        app.clickInDialog(R.id.btn_go);
        // Choosing the same plan again after closing the screen must reuse the same order number.
        assertEquals(noPay.getIntent().getStringExtra("orderSn"), app.waitForScreen(CompanyVIPNoPayUI.class).getIntent().getStringExtra("orderSn"));
    }

    private Activity vipOrders() {
        app.clickText("购买记录");
        return app.waitForScreen(CompanyVipListUI.class);
    }

    @Test
    public void job44_companyVipOrdersListedAndATransferAnnouncedOrCancelled() {
        String co = company("company44");
        // The backend seeds two transfer orders: vip "2" is 开通标准版 (￥4980.00) and vip "3" is 开通高级版
        // (￥9800.00).
        b.request(co, "vip/order/create", "vip", "2", "pay_type", "4", "order_type", "2");
        b.request(co, "vip/order/create", "vip", "3", "pay_type", "4", "order_type", "2");
        open(co, R.id.ll_vip);
        app.waitForScreen(CompanyVipUI.class);
        Activity list = vipOrders();
        app.waitForText("开通高级版-对公转账");
        answer(CompanyVIPNoPayUI.class, "开通标准版-对公转账", "￥4980.00", R.id.btn_go);
        // btn_close on the VIP transfer screen cancels the order.
        answer(CompanyVIPNoPayUI.class, "开通高级版-对公转账", "￥9800.00", R.id.btn_close);
        // The list is reopened so the rows show the statuses the two answers set.
        list.finish();
        vipOrders();
        app.waitForText("开通高级版-对公转账");
        assertNotNull(AppDriver.find(row("开通标准版-对公转账"), "已确认付款"));
        assertNotNull(AppDriver.find(row("开通高级版-对公转账"), "已取消"));
    }
}
