/*
 * Exercises the person's order screens against the backend. Each test seeds orders directly
 * through Backend (order/create, order/finish, order/comment, markPaid), logs in as the demo
 * person, walks the me tab into My Orders, ratings or spending records, and checks what the
 * screens show and which order_sn they pass on to a chat. SpManager is cleaned before each test,
 * so every one starts logged out, and app.settle runs after each. Rows are found by each test's
 * own problem texts rather than by position.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.melmetor.wanchang.business.company.StarListUI;
import com.melmetor.wanchang.business.message.MessageDetailUI;
import com.melmetor.wanchang.business.message.MessageSearchUI;
import com.melmetor.wanchang.business.user.UserMyOrderListUI;
import com.melmetor.wanchang.business.user.UserOrderDetailUI;
import com.melmetor.wanchang.business.user.UserRecordUI;
import com.melmetor.wanchang.other.Constants;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

/**
 * Jobs 36, 37, 40, 45 as the demo person: orders are placed on the backend object as ORDER_CREATE
 * places them (Backend.request "order/create", WeChat) and paid there (Backend.markPaid), most
 * through AppDriver.paidConsult.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonOrdersTest {
    private static final String P = "13800000000";
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        app.settle();
    }
    /**
     * The backend comes from the static AppDriver.backend(), so orders placed through it here are
     * the ones the app reads after login.
     */
    private final Backend b = AppDriver.backend();

    @Before
    public void loggedOut() {
        SpManager.Companion.getInstance().clean();
    }

    /**
     * Logs in as P and follows the me tab into My Orders, ending on UserMyOrderListUI so that
     * callers can wait for row texts next.
     */
    private void openMyOrders() {
        app.loginPerson(P, "password1");
        app.click(R.id.rl_me);
        app.click(R.id.ll_my_order);
        app.waitForScreen(UserMyOrderListUI.class);
    }

    @Test
    public void job36_myOrdersListDoingAndCompletedOpenDetailAndChat() {
        // doing stays paid, in status 1, and belongs on the in-progress tab.
        String doing = AppDriver.paidConsult(P, "合同纠纷咨询");
        // The backend's order/finish accepts only a paid service order in status 1 and moves it to
        // 2, so this consult shows only on the completed tab.
        b.request(P, "order/finish", "order_sn", AppDriver.paidConsult(P, "劳动仲裁咨询"));
        openMyOrders();
        app.waitForText("合同纠纷咨询");
        // The completed tab is needed because the backend's user/orders returns one status per
        // call, with 1 as its default.
        app.clickText("已完成");
        app.waitForText("劳动仲裁咨询");
        app.clickText("劳动仲裁咨询");
        app.waitForScreen(UserOrderDetailUI.class);
        app.waitForText("劳动仲裁咨询");
        // Closing the detail returns to the list; the in-progress tab is picked again so that 进入对话
        // belongs to the doing order.
        app.top().finish();
        app.clickText("处理中");
        app.clickText("进入对话");
        // The chat must be opened with the in-progress order's sn as its extra data.
        assertEquals(doing, app.waitForScreen(MessageDetailUI.class).getIntent().getStringExtra(Constants.INSTANCE.getEXTRA_DATA()));
    }

    @Test
    public void job37_orderDetailIsClosedRatedSearchedAndLeadsToItsChat() {
        // Created directly rather than through paidConsult so that it carries two images and an
        // attribute holding one file. pay_type 1 is WeChat. pid 2 must be a priced service, or
        // order/create answers 服务不存在.
        String sn = b.request(P, "order/create", "pid", "2", "problem", "房屋租赁咨询", "pay_type", "1",
                "images", "uploads/consult/1.jpg,uploads/consult/2.jpg",
                "attribute", "{\"files\":[{\"file_name\":\"租赁合同.pdf\",\"file_path\":\"uploads/consult/3.pdf\"}]}");
        // markPaid moves the order from 0 to 1, assigns a lawyer and opens its chat, as the
        // backend's paid and start steps do.
        b.markPaid(sn);
        openMyOrders();
        app.waitForText("房屋租赁咨询");
        app.clickText("房屋租赁咨询");
        Activity detail = app.waitForScreen(UserOrderDetailUI.class);
        app.waitForText("租赁合同.pdf");
        // Waits until no OkGo call is running, so the detail has already fetched its messages
        // before the lawyer's new one is added; otherwise the detail could load that message and
        // the search would prove nothing.
        app.waitFor("the detail's messages", () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        b.lawyerSends(sn, 1, "请提供押金收据", "");   // a message the detail has not loaded: the search finds it
        app.clickText("更多");
        app.clickInDialog("搜索");
        Activity search = app.waitForScreen(MessageSearchUI.class);
        // Typing waits until getServerData holds the loaded messages, so the key is matched
        // against them.
        app.waitFor("the loaded messages", () -> !((MessageSearchUI) search).getServerData().isEmpty());
        app.type(R.id.et_key, "押金");
        app.waitForText("请提供押金收据");
        app.clickText("请提供押金收据");
        // Picking a result finishes the search screen, and only then is its result handed back to
        // the detail.
        app.waitFor("the search's result", search::isFinishing);
        app.handBack(search, detail);
        // The two comma-separated paths in images at creation give two thumbnails.
        assertEquals(2, detail.<RecyclerView>findViewById(R.id.rv_img).getAdapter().getItemCount());
        // The close button is not shown at first, so the test waits for it before clicking.
        app.waitFor("the close button", () -> detail.findViewById(R.id.btn_close).isShown());
        app.click(R.id.btn_close);
        app.clickInDialog("是");
        app.waitForText("发表评价");
        app.click(R.id.btn_star);
        Dialog star = ShadowDialog.getLatestDialog();
        // Submitting with no stars and no text must be refused with the 输入不能为空 toast.
        app.click(star.findViewById(R.id.btn_submit));
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        View rb = star.findViewById(R.id.rb);
        // A touch at 0.7 of the rating bar's width (70 px on a 100 px bar) sets the stars; the 4分
        // shown afterwards proves it counted as four.
        rb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rb.getWidth() * 0.7f, 1, 0));
        ((EditText) star.findViewById(R.id.et_text)).setText("律师很专业");
        app.click(star.findViewById(R.id.btn_submit));
        app.waitForText("4分");
        // The comment text must appear among the detail's views once submitted.
        assertNotNull(AppDriver.find(detail.getWindow().getDecorView(), "律师很专业"));

        app.clickText("更多");
        app.clickInDialog("搜索");
        // Search is opened again and closed at once, after rating, before btn_go leads to the
        // order's chat.
        app.waitForScreen(MessageSearchUI.class).finish();
        app.click(R.id.btn_go);
        assertEquals(sn, app.waitForScreen(MessageDetailUI.class).getIntent().getStringExtra(Constants.INSTANCE.getEXTRA_DATA()));
    }

    @Test
    public void job40_ratingsListMarksTheRatedOrderWhoseDetailShowsStarsAndWords() {
        // rated is finished and then commented through the backend. order/comment needs status 1
        // or 2, a star from 1 to 5 and no earlier comment.
        String rated = AppDriver.paidConsult(P, "交通事故咨询");
        b.request(P, "order/finish", "order_sn", rated);
        b.request(P, "order/comment", "order_sn", rated, "comment_star", "5", "comment_content", "回复及时");
        // This second consult stays unrated, so its row must lack 已评价.
        AppDriver.paidConsult(P, "遗产继承咨询");
        app.loginPerson(P, "password1");
        app.click(R.id.rl_me);
        app.click(R.id.ll_star);
        Activity list = app.waitForScreen(StarListUI.class);
        // Waiting for one title, then both rows are checked.
        app.waitForText("遗产继承咨询");
        assertNotNull(AppDriver.find(rowOf(list, "交通事故咨询"), "已评价"));
        assertNull(AppDriver.find(rowOf(list, "遗产继承咨询"), "已评价"));
        app.clickText("交通事故咨询");
        Activity detail = app.waitForScreen(UserOrderDetailUI.class);
        app.waitForText("5分");
        assertNotNull(AppDriver.find(detail.getWindow().getDecorView(), "回复及时"));
    }

    /**
     * The row is taken as the found text view's direct parent, so 已评价 must sit in that same
     * parent. Since find gives null for absent text, a missing title ends in a
     * NullPointerException here.
     */
    private static View rowOf(Activity a, String text) {
        return (View) AppDriver.find(a.getWindow().getDecorView(), text).getParent();
    }

    @Test
    public void job45_spendingRecordsListThePaidOrdersPageByPage() {
        // Eleven paid orders: the backend pages 10 per call, so the first page holds 10 and the
        // eleventh arrives only with page 2.
        for (int k = 0; k < 11; k++) AppDriver.paidConsult(P, "咨询" + k);
        app.loginPerson(P, "password1");
        app.click(R.id.rl_me);
        app.click(R.id.ll_record);
        UserRecordUI records = (UserRecordUI) app.waitForScreen(UserRecordUI.class);
        app.waitForText("- 20.00元");
        // Exactly one page of 10 is loaded before scrolling.
        assertEquals(10, records.getDatas().size());
        RecyclerView rv = records.findViewById(R.id.rv);
        b.replyOnce("user/trades", null);   // the next page fails first: the footer offers a retry
        // Scrolling to the last row asks for page 2, which the queued null reply makes fail.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        app.waitForText("加载失败，请点我重试");
        app.clickText("加载失败，请点我重试");
        // More than 10 rows means page 2 arrived through the retry.
        app.waitFor("the next page", () -> records.getDatas().size() > 10);
    }
}
