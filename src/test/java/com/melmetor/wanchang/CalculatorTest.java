/*
 * Drives the four calculator tabs of CalculatorUI through AppDriver and checks the figures the
 * backend returns against hand-worked sums. Each test starts from the screen that openCalculator
 * leaves ready, picks dialog options with pick, types the amounts and submits. Work injury and
 * traffic results open result screens, and the lawyer and litigation fees show inline in
 * rl_fee_result. For the traffic screen, CalFeeUI rows are filled in and their result is handed
 * back with handBack, which adds to tv_all.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.melmetor.wanchang.business.common.WebUI;
import com.melmetor.wanchang.business.home.CalFeeUI;
import com.melmetor.wanchang.business.home.CalculatorUI;
import com.melmetor.wanchang.business.home.CounterTrafficUI;
import com.melmetor.wanchang.business.home.CounterWorkUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melmetor.wanchang.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27-30: the four calculators, from HomeUI's tile, computed by the backend from the input and the seed's settings. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        app.settle();
    }
    private CalculatorUI calc;

    @Before
    public void openCalculator() {
        // The calculator only opens for a logged-in person, so the login must come before the tile
        // tap.
        app.mainAs("13800000000", "password1");
        app.click(R.id.ll_calc);
        calc = (CalculatorUI) app.waitForScreen(CalculatorUI.class);
        // The option dialogs are built from the address list, so picks made before it loads would
        // find no entries.
        app.waitFor("the options", () -> !calc.getAddressList().isEmpty());
    }

    /** Taps the row, then the entry of the dialog it opens. */
    private void pick(int row, String entry) {
        app.click(row);
        app.clickInDialog(entry);
    }

    @Test
    public void job27_workInjuryWithCareMonthsAndItsDocument() {
        // Submitting with nothing chosen must be refused with the region toast before any screen
        // opens.
        app.click(R.id.btn_submit);
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        pick(R.id.ll_1_address, "北京");
        pick(R.id.ll_1_lv, "一级");
        app.type(R.id.et_1_amount, "8000");
        app.click(R.id.btn_submit);
        Activity work = app.waitForScreen(CounterWorkUI.class);
        assertEquals("216000.00", text(work, R.id.tv_tips_1));   // 8000 x 27 months
        // The allowance is 0.9 x 8000 = 7200, and 216000 + 7200 = 223200.
        assertEquals("223200.00", text(work, R.id.tv_all));      // + allowance 0.9 x 8000
        app.click(R.id.ll_2);                                    // 生活护理费 4750.00 a month
        ((TextView) AppDriver.openDialog().findViewById(R.id.et_content)).setText("12");
        app.clickInDialog(R.id.tv_ok);
        // Twelve care months at 4750.00 give 4750 x 12 = 57000.
        assertEquals("57000.00元", text(work, R.id.tv_tips_2));
        // 223200 + 57000 = 280200, so the care fee is added to the running total.
        assertEquals("280200.00", text(work, R.id.tv_all));
        app.click(R.id.tv_file);
        Activity doc = app.waitForScreen(WebUI.class);
        assertEquals(true, doc.getIntent().getStringExtra("extra_data").endsWith("?type=work&id=1"));
        WebView web = doc.findViewById(R.id.webview);
        // The document page must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // An error is reported for the request that AppDriver.failedIcon() builds, and the page
        // must not navigate away or reload elsewhere.
        shadowOf(web).getWebViewClient().onReceivedError(web, AppDriver.failedIcon(), null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?type=work&id=1"));   // the page stays
    }

    @Test
    public void job28_trafficAccidentWithSupportAndLostIncomeFromCalFee() {
        app.click(R.id.tv_2);
        pick(R.id.ll_2_address, "北京");
        pick(R.id.ll_2_home, "城镇户口");
        pick(R.id.ll_2_lv, "一级");
        app.click(R.id.btn_submit);
        // Age is checked only after the region, residence and level are chosen.
        assertEquals("请输入年龄", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_2_age, "30");
        app.click(R.id.btn_submit);
        Activity traffic = app.waitForScreen(CounterTrafficUI.class);
        assertEquals("1548300.00", text(traffic, R.id.tv_all));   // 77415 x 20 years

        app.click(R.id.ll_3);                                      // a dependant of 10, two supporters: 3870.75 x 8 / 2
        Activity fee = app.waitForScreen(CalFeeUI.class);
        app.clickText("添加");
        app.waitFor("a row", () -> fee.findViewById(R.id.et_1) != null);
        app.type(R.id.et_1, "10");
        app.type(R.id.et_2, "2");
        handBack(traffic, fee);
        // The support fee is 3870.75 x 8 / 2 = 15483.00.
        assertEquals("15483.00元", text(traffic, R.id.tv_tips_3));
        // 1548300 + 15483 = 1563783.
        assertEquals("1563783.00", text(traffic, R.id.tv_all));

        ((RecyclerView) traffic.findViewById(R.id.rv)).scrollToPosition(1);   // the screen is small
        app.waitFor("the row", () -> AppDriver.find(traffic.getWindow().getDecorView(), "误工费") != null);
        app.clickText("误工费");                                   // 6000 a month for 3 months
        Activity lost = app.waitForScreen(CalFeeUI.class);
        app.waitFor("the row", () -> lost.findViewById(R.id.et_1) != null);
        // An oversized value is typed first and then overwritten, so the row must survive input it
        // cannot parse and use only the final entries.
        app.type(R.id.et_1, "99999999999");                        // more than a whole number holds
        app.type(R.id.et_2, "99999999999");
        app.type(R.id.et_1, "6000");
        app.type(R.id.et_2, "3");
        handBack(traffic, lost);
        // Lost income is 6000 x 3 = 18000, and 1563783 + 18000 = 1581783.
        assertEquals("1581783.00", text(traffic, R.id.tv_all));
    }

    /** A row scrolled into view again writes its own dependant only, not those it showed before. */
    @Test
    public void job28_aRecycledCalFeeRowWritesItsOwnEntryOnly() {
        app.click(R.id.tv_2);
        pick(R.id.ll_2_address, "北京");
        pick(R.id.ll_2_home, "城镇户口");
        pick(R.id.ll_2_lv, "一级");
        app.type(R.id.et_2_age, "30");
        app.click(R.id.btn_submit);
        app.waitForScreen(CounterTrafficUI.class);
        app.click(R.id.ll_3);
        Activity fee = app.waitForScreen(CalFeeUI.class);
        // Eight rows are more than the screen shows at once, so scrolling reuses views of the
        // earlier rows.
        for (int i = 0; i < 8; i++) app.clickText("添加");
        RecyclerView rv = fee.findViewById(R.id.rv);
        rv.scrollBy(0, 100000);
        app.waitFor("the last row", () -> rv.findViewHolderForAdapterPosition(7) != null);
        ((TextView) rv.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.et_1)).setText("70");
        app.click(R.id.tv_submit);
        // A split length of 2 means the age marker occurs once, followed by more JSON. A recycled
        // view that had written 70 into earlier entries too would give more pieces.
        assertEquals(2, shadowOf(fee).getResultIntent().getStringExtra("extra_data").split("\"age\":70").length);
    }

    /** Submits CalFeeUI and hands its result to the caller, as the system would. */
    private void handBack(Activity caller, Activity fee) {
        app.click(R.id.tv_submit);
        app.handBack(fee, caller);
    }

    @Test
    public void job29_lawyerFeeShownInline() {
        app.click(R.id.tv_3);
        pick(R.id.ll_3_address, "北京");
        app.click(R.id.btn_submit);
        assertEquals("请选择案件类型", ShadowToast.getTextOfLatestToast());
        pick(R.id.ll_3_type, "民事案件");
        app.type(R.id.et_3_amount, "500000");
        app.click(R.id.btn_submit);
        app.waitFor("the fee", () -> calc.findViewById(R.id.rl_fee_result).isShown());
        // The lower bound is (100000 x 4% + 400000 x 3%) x 1.3 = 16000 x 1.3 = 20800. The upper
        // bound is (6000 + 20000) x 1.3 = 33800.
        assertEquals("律师费：20800.00-33800.00元", text(calc, R.id.tv_fee_1));   // (4 %-6 % to 100 000, 3 %-5 % above) x 1.3
    }

    @Test
    public void job30_litigationFeesOfAPropertyCase() {
        app.click(R.id.tv_4);
        pick(R.id.ll_4_type, "财产案件");
        app.click(R.id.btn_submit);
        // A property case cannot be submitted until the property question is answered.
        assertEquals("请选择是否涉及财产", ShadowToast.getTextOfLatestToast());
        pick(R.id.ll_4_or, "是");
        app.type(R.id.et_4_amount, "1000000");
        app.click(R.id.btn_submit);
        app.waitFor("the fees", () -> calc.findViewById(R.id.rl_fee_result).isShown());
        assertEquals("案件受理费：13800.00元", text(calc, R.id.tv_fee_1));
        assertEquals("申请执行费：12400.00元", text(calc, R.id.tv_fee_2));
        assertEquals("申请保全费：5000.00元", text(calc, R.id.tv_fee_3));
    }
}
