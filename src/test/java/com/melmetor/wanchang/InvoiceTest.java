/*
 * Robolectric tests cover the invoice screens, and each test logs in to its own account after
 * @Before clears SpManager. invoices() walks from MainUI's me tab through settings to
 * InvoiceManagerUI. titleScreen() waits until InvoiceHeadUI has read the saved title, and buyVip()
 * completes one paid plan purchase. The company test buys twice so two paid trades exist, then
 * selects both, sets a title and submits the invoice. It then checks the manager list and that
 * nothing is left to invoice.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.google.gson.JsonParser;
import com.melmetor.wanchang.business.company.CompanyVipUI;
import com.melmetor.wanchang.business.invoice.InvoiceCreateUI;
import com.melmetor.wanchang.business.invoice.InvoiceHeadInfoUI;
import com.melmetor.wanchang.business.invoice.InvoiceHeadUI;
import com.melmetor.wanchang.business.invoice.InvoiceInfoUI;
import com.melmetor.wanchang.business.invoice.InvoiceManagerUI;
import com.melmetor.wanchang.business.user.UserSettingUI;
import com.melmetor.wanchang.util.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.melmetor.wanchang.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 46-48: invoices, each on an account of its own: a new person lists the invoice it asked
 * for from its other device (Backend.request), the demo person makes and changes a title, the
 * company requests an invoice for the trades it bought through CompanyVipUI.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        // As an @After method this runs after every test, whether it passed or failed.
        app.settle();
    }

    /** Each method logs in afresh. */
    @Before
    public void loggedOut() {
        // Without this, a test would start logged in as the account of the test before it.
        SpManager.Companion.getInstance().clean();
    }

    /** From MainUI through UserUI's settings to InvoiceManagerUI. */
    private InvoiceManagerUI invoices() {
        // MainUI must be on top, since the walk starts from its me tab.
        app.click(R.id.rl_me);
        app.click(R.id.iv_setting);
        app.waitForScreen(UserSettingUI.class);
        app.click(R.id.ll_invoice_manager);
        return (InvoiceManagerUI) app.waitForScreen(InvoiceManagerUI.class);
    }

    /** InvoiceHeadUI once it has read the saved title (the radio group then shows its type). */
    private Activity titleScreen() {
        Activity head = app.waitForScreen(InvoiceHeadUI.class);
        // RadioGroup reports -1 when no button is checked, so a checked button shows the saved
        // title has been applied.
        app.waitFor("the saved title", () -> ((RadioGroup) head.findViewById(R.id.rg)).getCheckedRadioButtonId() != -1);
        return head;
    }

    /**
     * A year of the basic company plan, paid by WeChat: the order is created, and the backend told it is paid.
     * The pay dialog closes only once WeChat has the order: a late close would shut the next purchase's dialog.
     */
    private void buyVip(CompanyVipUI vip) {
        app.click(R.id.btn_company_vip);
        app.clickInDialog(R.id.btn_go);   // VipDialog: 基础版
        app.toWechat(vip::getOrder_sn);   // PayDialog2: WeChat
        // Once the backend has the order marked as paid, the invoice screens list it as a trade.
        AppDriver.backend().markPaid(vip.getOrder_sn());
    }

    @Test
    public void job48_companyRequestsAnInvoiceForTwoTrades() {
        app.loginCompany("democo", "password1");
        app.click(R.id.rl_me);
        app.click(R.id.ll_vip);
        CompanyVipUI vip = (CompanyVipUI) app.waitForScreen(CompanyVipUI.class);
        // The button text shows the plans have loaded before the first purchase.
        app.waitFor("the plans", () -> text(vip, R.id.btn_company_vip).equals("开通会员"));
        buyVip(vip);
        // The second purchase makes a second trade to invoice.
        buyVip(vip);
        vip.finish();

        Activity list = invoices();
        app.click(R.id.ll_invoice_create);
        InvoiceCreateUI create = (InvoiceCreateUI) app.waitForScreen(InvoiceCreateUI.class);
        RecyclerView rows = create.findViewById(R.id.rv_order);
        // There is one row per purchase, and the amount that can be invoiced is the total of both.
        app.waitFor("the trades", () -> rows.getChildCount() == 2);
        assertEquals("可开票金额￥3960.00", text(create, R.id.tv_can_invoice));
        // Tapping a row selects it, and the counter then reports two chosen.
        app.click(rows.getChildAt(0));
        app.click(rows.getChildAt(1));
        assertEquals("已选2笔账单", text(create, R.id.tv_has_choose));

        app.click(R.id.btn_go);                                     // no title yet
        Activity headInfo = app.waitForScreen(InvoiceHeadInfoUI.class);
        // Submitting without a title opens InvoiceHeadInfoUI instead of the invoice form and shows
        // a toast asking for a title.
        assertEquals("请编辑发票抬头", ShadowToast.getTextOfLatestToast());
        app.click(R.id.rl_head);
        titleScreen();
        app.top().findViewById(R.id.rb_0).performClick();          // 个人
        app.click(R.id.btn_save);
        // Saving closes InvoiceHeadUI and returns to InvoiceHeadInfoUI, which is then finished by
        // hand to get back to the trade screen.
        app.waitFor("the title", () -> app.top() == headInfo);
        headInfo.finish();

        app.click(R.id.btn_go);
        Activity info = app.waitForScreen(InvoiceInfoUI.class);
        app.waitFor("the title", () -> text(info, R.id.tv_head_name).equals("个人"));
        // This is the same total as on the trade screen, shown here with one decimal place.
        assertEquals("￥3960.0", text(info, R.id.tv_invoice_amount));
        app.click(R.id.btn_save);
        app.waitFor("the invoice", info::isFinishing);
        // After info's result is handed back, the trade screen must be finishing too.
        app.handBack(info, create);
        assertTrue(create.isFinishing());

        // The manager list must be back on top, and after it reloads it shows the one new invoice.
        assertEquals(list, app.resumeTop());
        app.waitFor("the list", () -> ((RecyclerView) list.findViewById(R.id.rv_invoice)).getChildCount() == 1);
        app.click(R.id.ll_invoice_create);                          // the trades are invoiced now
        InvoiceCreateUI again = (InvoiceCreateUI) app.waitForScreen(InvoiceCreateUI.class);
        // With both trades invoiced, the amount that can be invoiced drops to zero, shown without
        // decimals.
        app.waitFor("the trades", () -> text(again, R.id.tv_can_invoice).equals("可开票金额￥0"));
    }

    @Test
    public void job46_invoiceListShowsTheAccountsInvoice() {
        Backend b = AppDriver.backend();
        b.addPerson("13900000046", "password1");
        AppDriver.paidConsult("13900000046", "合同审查咨询");
        String trades = b.request("13900000046", "user/trades/invoice");
        // The id is taken from the first trade in the JSON array of trades this person can
        // invoice.
        String trade = JsonParser.parseString(trades).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        // The invoice is created on the backend in this person's name before the app logs in, so
        // the app only has to list it.
        b.request("13900000046", "invoice/create", "order_ids", trade, "head_name", "个人", "type", "0");
        app.loginPerson("13900000046", "password1");
        RecyclerView rows = invoices().findViewById(R.id.rv_invoice);
        app.waitFor("the list", () -> rows.getChildCount() == 1);
        assertEquals("个人", text(rows.getChildAt(0), R.id.tv_name));
        // The amount is that of the one paid consultation created above.
        assertEquals("￥20.00", text(rows.getChildAt(0), R.id.tv_amount));
        assertEquals("未处理", text(rows.getChildAt(0), R.id.tv_status));
    }

    @Test
    public void job47_personCreatesThenUpdatesACompanyTitle() {
        app.loginPerson("13800000000", "password1");
        invoices();
        app.click(R.id.ll_invoice_head);
        Activity headInfo = app.waitForScreen(InvoiceHeadInfoUI.class);
        // The demo person starts with no title saved.
        app.waitFor("no title", () -> text(headInfo, R.id.tv_name).equals("未设置"));
        app.click(R.id.rl_head);
        titleScreen();
        app.top().findViewById(R.id.rb_1).performClick();          // 企业
        app.type(R.id.et_head_name, "万畅科技有限公司");
        app.click(R.id.btn_save);
        // A company title needs a tax number, so saving without one is refused with a toast and
        // the screen stays open.
        assertEquals("请输入税务登记证号", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_head_sn, "91110000123456789X");
        app.click(R.id.btn_save);
        app.waitFor("the title", () -> app.top() == headInfo);
        // The screen now on top is resumed before its title text is checked.
        app.resumeTop();
        app.waitFor("the title", () -> text(headInfo, R.id.tv_name).equals("万畅科技有限公司"));
        assertEquals("发票类型：增值税普通发票\n税务登记证号：91110000123456789X", text(headInfo, R.id.tv_content));

        app.click(R.id.rl_head);
        // Reopening the title screen fills the name field from the saved title, and saving an edit
        // replaces it.
        assertEquals("万畅科技有限公司", text(titleScreen(), R.id.et_head_name));
        app.type(R.id.et_head_name, "万畅法律服务有限公司");
        app.click(R.id.btn_save);
        app.waitFor("the title", () -> app.top() == headInfo);
        app.resumeTop();
        app.waitFor("the new title", () -> text(headInfo, R.id.tv_name).equals("万畅法律服务有限公司"));
    }
}
