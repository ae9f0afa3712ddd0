/*
 * Runs a company's service flows against the shared Backend in name order. They cover consulting
 * on quota, by payment and as a blocked child; the service hub's entries; document services; a
 * lawyer meeting and a training booked on the calendar; the meeting's cancellation; and a template
 * sent by e-mail. Most tests set the VIP level and quotas they need straight in the backend before
 * driving the screens. main() logs in only when the wanted account differs from the last one used,
 * and day() with weekday() pick calendar cells relative to today.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melmetor.wanchang.business.common.MainUI;
import com.melmetor.wanchang.business.company.CompanyConsultUI;
import com.melmetor.wanchang.business.company.CompanyCustomDetailUI;
import com.melmetor.wanchang.business.company.CompanyCustomPUI;
import com.melmetor.wanchang.business.company.CompanyDocumentDownloadUI;
import com.melmetor.wanchang.business.company.CompanyDocumentListUI;
import com.melmetor.wanchang.business.company.CompanyInlineUI;
import com.melmetor.wanchang.business.company.CompanyLawyerChooseUI;
import com.melmetor.wanchang.business.company.CompanyMeetDetailUI;
import com.melmetor.wanchang.business.company.CompanyMeetUI;
import com.melmetor.wanchang.business.company.CompanyOrderListUI;
import com.melmetor.wanchang.business.company.CompanyTrainUI;
import com.melmetor.wanchang.business.company.CompanyVipUI;
import com.melmetor.wanchang.business.home.CustomUI;
import com.melmetor.wanchang.business.message.MessageDetailUI;
import com.melmetor.wanchang.model.ServicesDetail;
import com.melmetor.wanchang.util.SpManager;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 17, 19-23 and 25: a company consults, opens its service hub, orders a document service,
 * books a lawyer meeting and a training, cancels the meeting (job 23 uses job 21's booking) and
 * gets a template by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompanyServicesTest {
    /**
     * A new driver per test method; the login carried over is tracked by the static user field.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        app.settle();
    }
    private final Backend backend = AppDriver.backend();
    /**
     * Static because JUnit makes a new instance for each test. It names the account whose login is
     * stored, so main() can skip logging in again; "" forces the first call to log in.
     */
    private static String user = "";
    /**
     * Set by job21 and read by job23; name order runs job21 first.
     */
    private static LocalDate meet;

    @Test
    public void job17_consultOnQuotaThenWithMoneyAndAChildIsBlocked() throws Exception {
        // Makes the two device files that attach(ui, 2) picks.
        AppDriver.deviceFiles(2);
        backend.setVip("democo", "1");
        // VIP "1" with a consult_number of 1 gives the button text 提交订单(剩余1次).
        backend.setQuota("democo", "consult_number", 1);
        main("democo");
        app.click(R.id.ll_consult);
        CompanyConsultUI ui = (CompanyConsultUI) app.waitForScreen(CompanyConsultUI.class);
        app.waitForText("提交订单(剩余1次)");
        app.type(R.id.et_content, "员工拒绝调岗怎么处理");
        app.attach(ui, 2);
        app.click(R.id.btn_submit);
        app.clickInDialog("是");
        Activity chat = app.waitForScreen(MessageDetailUI.class);
        String order = backend.order(chat.getIntent().getStringExtra("extra_data"));
        // The extra_data extra carries the order number. The record must hold two comma-separated
        // uploads/consult images, an attribute naming contract.txt, and pay_type "3" for an order
        // paid from the quota.
        assertTrue(order, order.matches(".*\"images\":\"uploads/consult/[^,\"]+,uploads/consult/[^,\"]+\".*\"attribute\":\".*contract.txt.*\"pay_type\":\"3\".*"));
        chat.finish();

        app.click(R.id.ll_consult);
        CompanyConsultUI money = (CompanyConsultUI) app.waitForScreen(CompanyConsultUI.class);
        // The single quota was used above, so the button reads 需要购买, and the price must load
        // before submitting.
        app.waitForText("提交订单(需要购买)");
        app.waitFor("the VIP price", () -> !money.getPrice().isEmpty());
        app.type(R.id.et_content, "合同违约金过高");
        app.click(R.id.btn_submit);
        app.clickInDialog("是");
        // The confirm dialog first shows ￥47.5; after 立即支付 the next one shows ￥50.0.
        app.waitForText("￥47.5");
        app.clickInDialog("立即支付");
        app.waitForText("￥50.0");
        app.toWechat(money::getOrder_sn);
        // After toWechat, the product-14 order is still at order_status "0" in the backend.
        assertTrue(backend.order(money.getOrder_sn()).contains("\"order_status\":\"0\",\"product_id\":\"14\""));

        backend.addChild("democo", "demochild", "password1");
        // main() logs in again because user differs; the child sees 需要购买, and submitting gives the
        // refusal toast instead of a dialog.
        main("demochild");
        app.click(R.id.ll_consult);
        app.waitForScreen(CompanyConsultUI.class);
        app.waitForText("提交订单(需要购买)");
        app.type(R.id.et_content, "子账号的问题");
        app.click(R.id.btn_submit);
        app.waitForToast("当前可用次数不足，请联系母账号购买");
    }

    @Test
    public void job19_serviceHubOpensEachService() throws Exception {
        backend.setQuota("democo", "file_number", 3);
        main("democo");
        app.click(R.id.ll_custom);
        app.waitForScreen(CompanyCustomPUI.class);
        // A file_number of 3 shows 剩余3次 on each entry that draws on it.
        app.waitForText("文书定制\n剩余3次");
        app.clickText("文书定制\n剩余3次");
        // Each entry must start its screen with the expected extras: pid 5 for 文书定制,
        // ServicesDetail id 13 for 文书审查, pid 7 for 其他文书.
        assertEquals("5", app.waitForScreen(CustomUI.class).getIntent().getStringExtra("pid"));
        app.top().finish();
        app.clickText("文书审查\n剩余3次");
        Activity review = app.waitForScreen(CompanyCustomDetailUI.class);
        assertEquals("13", ((ServicesDetail) review.getIntent().getSerializableExtra("extra_data")).getId());
        app.top().finish();
        app.clickText("其他文书");
        assertEquals("7", app.waitForScreen(CustomUI.class).getIntent().getStringExtra("pid"));
        app.waitForText("诉讼文书\n剩余3次");
        app.top().finish();
        app.clickText("线下服务");
        app.waitForScreen(CompanyInlineUI.class);
    }

    @Test
    public void job20_documentServiceOnQuotaAndALawyersLetterWithMoney() throws Exception {
        backend.setVip("democo", "1");
        backend.setQuota("democo", "file_number", 2);
        main("democo");
        app.click(R.id.ll_custom);
        app.waitForScreen(CompanyCustomPUI.class);
        app.waitForText("文书定制\n剩余2次");
        app.clickText("文书定制\n剩余2次");
        app.waitForScreen(CustomUI.class);
        app.waitForText("商务合同");
        app.clickText("商务合同");
        app.waitForScreen(CompanyCustomDetailUI.class);
        // A quota of 2 gives 提交(剩余2次); this order uses one, so 1 remains further on.
        app.waitForText("提交(剩余2次)");
        app.type(R.id.et_content, "起草一份采购合同");
        app.click(R.id.btn_submit);
        app.clickInDialog("是");
        Activity chat = app.waitForScreen(MessageDetailUI.class);
        // The chat's order record must be for product 8.
        assertTrue(backend.order(chat.getIntent().getStringExtra("extra_data")).contains("\"product_id\":\"8\""));
        chat.finish();
        // Closing the chat and CustomUI returns to CompanyCustomPUI, where 其他文书 is tapped next.
        app.top().finish();

        app.clickText("其他文书");
        app.waitForScreen(CustomUI.class);
        app.waitForText("诉讼文书\n剩余1次");   // the quota's reload of the list is done: a row tapped during it is gone
        app.clickText("律师函");
        CompanyCustomDetailUI ui = (CompanyCustomDetailUI) app.waitForScreen(CompanyCustomDetailUI.class);
        app.waitForText("提交(需要购买)");
        app.type(R.id.et_content, "催告对方付款");
        app.click(R.id.btn_submit);
        app.clickInDialog("是");
        app.waitForText("￥1000.0");
        app.clickInDialog("立即支付");
        app.toWechat(ui::getOrder_sn);
        // The unpaid 律师函 order must record product 12 at 1000.00 for both price and amount, with
        // the typed description.
        assertTrue(backend.order(ui.getOrder_sn()).contains("\"order_status\":\"0\",\"product_id\":\"12\",\"product_title\":\"律师函\",\"description\":\"催告对方付款\",\"price\":\"1000.00\",\"amount\":\"1000.00\""));
    }

    @Test
    public void job21_bookALawyerMeeting() throws Exception {
        // VIP "0" makes 预约 offer 前往开通 instead of the booking screen.
        backend.setVip("democo", "0");
        inline();
        app.click(R.id.tv_meet);
        app.waitForScreen(CompanyLawyerChooseUI.class);
        app.waitForText("张律师     执业8年");
        app.clickText("预约");
        app.waitForText("前往开通");
        app.clickInDialog("前往开通");
        app.waitForScreen(CompanyVipUI.class).finish();
        backend.setVip("democo", "1");
        // With VIP and one meet_number granted, the second 预约 opens CompanyMeetUI.
        backend.setQuota("democo", "meet_number", 1);
        app.clickText("预约");
        app.waitForScreen(CompanyMeetUI.class);
        app.waitForText("（请选择3天之后的日期）");
        // Two days ahead must be disabled, since the screen only takes dates three days out.
        assertFalse(day(LocalDate.now().plusDays(2)).isEnabled());
        // The booked date is kept in the static meet for job23.
        meet = weekday(3);
        app.click(day(meet));
        app.type(R.id.et_reason, "股权转让咨询");
        app.type(R.id.et_people, "2");
        app.type(R.id.et_contact_name, "王经理");
        app.type(R.id.et_contact_mobile, "13900000000");
        app.click(R.id.btn_submit);
        app.waitForScreen(CompanyOrderListUI.class);
        app.waitForText("约见律师");
        app.waitForText("待确认");
    }

    @Test
    public void job22_bookATrainingTenDaysAhead() throws Exception {
        backend.setVip("democo", "2");
        backend.setQuota("democo", "train_number", 1);
        inline();
        app.click(R.id.tv_train);
        app.waitForScreen(CompanyTrainUI.class);
        app.waitForText("提交(剩余1次)");
        TextView early = day(LocalDate.now().plusDays(9));
        assertFalse(early.isEnabled());
        // Tapping the disabled day selects nothing, so submitting gives 请选择日期.
        early.performClick();
        app.click(R.id.btn_submit);
        app.waitForToast("请选择日期");
        app.click(day(weekday(10)));
        app.type(R.id.et_content, "劳动合同管理");
        app.type(R.id.et_reason, "人事部");
        app.type(R.id.et_address, "科技园1号");
        app.type(R.id.et_phone, "13900000000");
        app.click(R.id.btn_submit);
        app.waitForScreen(CompanyOrderListUI.class);
        app.waitForText("企业培训");
    }

    /** After job 21: the meeting booked there is viewed and cancelled from the order list. */
    @Test
    public void job23_viewAndCancelTheMeeting() throws Exception {
        main("democo");
        app.click(R.id.rl_me);
        app.click(R.id.ll_my_order);
        Activity list = app.waitForScreen(CompanyOrderListUI.class);
        app.waitForText("约见律师");
        app.clickText("约见律师");
        Activity detail = app.waitForScreen(CompanyMeetDetailUI.class);
        // The date is shown without zero padding, for example 2025年3月7日 for the seventh of March.
        app.waitForText(meet.getYear() + "年" + meet.getMonthValue() + "月" + meet.getDayOfMonth() + "日");
        app.waitForText("张律师     执业8年");
        app.clickText("取消预约");
        app.clickInDialog("是");
        app.waitForToast("取消预约成功");
        // After handBack the list row shows 已取消, and reopening the detail shows 已取消预约.
        app.handBack(detail, list);
        app.waitForText("已取消");
        app.clickText("约见律师");
        app.waitForScreen(CompanyMeetDetailUI.class);
        app.waitForText("已取消预约");
    }

    @Test
    public void job25_templateByEmailForVipsOnly() throws Exception {
        backend.setVip("democo", "0");
        main("democo");
        app.click(R.id.ll_document_list);
        app.waitForScreen(CompanyDocumentListUI.class);
        app.waitForText("劳动合同范本");
        app.clickText("劳动合同范本");
        app.waitForScreen(CompanyDocumentDownloadUI.class);
        app.type(R.id.et_email, "hr@example.com");
        app.click(R.id.btn_send_email);
        // VIP "0" gets the 请开通会员 dialog; after the backend is set to VIP "2", the second send on
        // the same screen succeeds.
        app.waitForText("请开通会员");
        app.clickInDialog("前往开通");
        app.waitForScreen(CompanyVipUI.class).finish();
        backend.setVip("democo", "2");
        app.click(R.id.btn_send_email);
        app.waitForToast("邮件发送成功");
    }

    /** MainUI, logged in as the company account user (password1). */
    private Activity main(String login) throws ReflectiveOperationException {
        // A different account clears the stored login, records the name and logs in, returning
        // loginCompany's screen. For example, job17 switches from democo to demochild, so job19's
        // main("democo") logs in again.
        if (!login.equals(user)) {
            SpManager.Companion.getInstance().clean();
            user = login;
            return app.loginCompany(login, "password1");
        }
        // The same account relaunches with its stored login.
        app.launch();
        return app.waitForScreen(MainUI.class);
    }

    /** CompanyInlineUI through the company's service hub. */
    private void inline() throws ReflectiveOperationException {
        main("democo");
        app.click(R.id.ll_custom);
        app.waitForScreen(CompanyCustomPUI.class);
        app.waitForText("线下服务");
        app.clickText("线下服务");
        app.waitForScreen(CompanyInlineUI.class);
    }

    /** The first weekday at least days from today. */
    private static LocalDate weekday(int days) {
        // DayOfWeek values run from 1 (Monday) to 7 (Sunday). If today plus 3 is a Saturday (6),
        // the loop steps past Sunday (7) and returns Monday.
        LocalDate d = LocalDate.now().plusDays(days);
        while (d.getDayOfWeek().getValue() > 5) d = d.plusDays(1);
        return d;
    }

    /** The day's cell in the calendar, its month paged to. */
    private TextView day(LocalDate d) {
        // The calendar is first paged back to the current month, then forward until d's month
        // header appears, so a month left open by an earlier step does not matter.
        View cal = app.top().findViewById(R.id.calendarView);
        while (AppDriver.find(cal, LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月") == null) app.clickText("<");
        while (AppDriver.find(cal, d.getYear() + "年" + d.getMonthValue() + "月") == null) app.clickText(">");
        // The cell is the first view in the calendar whose text is the day number, for example
        // "7".
        return AppDriver.find(cal, String.valueOf(d.getDayOfMonth()));
    }
}
