/*
 * Robolectric tests drive the home tab through a shared AppDriver, which launches screens, taps
 * views and polls until a condition holds against the backend it reaches. Each test starts MainUI
 * logged in via main(), waits for data to load, then follows taps into other activities and checks
 * what they load. adapter() and fragment() find a list's adapter and a fragment of the top
 * activity that has a view. pullDown() fakes a pull-to-refresh gesture and then steps the shadow
 * clock by hand, because the refresh header's scroll keeps reposting and the main looper would
 * never go idle.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmetor.wanchang.business.common.MainUI;
import com.melmetor.wanchang.business.common.WebShareUI;
import com.melmetor.wanchang.business.home.CaseRecommendUI;
import com.melmetor.wanchang.business.home.CaseUI;
import com.melmetor.wanchang.business.home.HotNewsListUI;
import com.melmetor.wanchang.business.home.HotNewsUI;
import com.melmetor.wanchang.business.message.MessageDetailUI;
import com.melmetor.wanchang.service.MessageService;
import com.melmetor.wanchang.util.SpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-15 and 26: the home tab's banner, news, customer service and first-run guide, and the cases. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own driver, while
     * SpManager's stored login carries over between tests.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        // JUnit runs @After methods whether the test passed or failed, so every test ends with the
        // driver's settle step.
        app.settle();
    }

    /** MainUI as the demo person: SpManager keeps the login of an earlier test of this class. */
    private Activity main() {
        return app.mainAs("13800000000", "password1");
    }

    @Test
    public void job12_bannerShowsTheSlidersAndOpensTheTappedOnesPage() {
        // The banner's first child is the pager, which holds one child per slider; two children
        // show the slider list has loaded.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main().findViewById(R.id.baner)).getChildAt(0);
        app.waitFor("banner", () -> pager.getChildCount() == 2);
        // The first slider is tapped, and its detail page must open in WebShareUI with that
        // slider's title.
        app.click(pager.getChildAt(0));
        Activity web = app.waitForScreen(WebShareUI.class);
        assertTrue(AppDriver.texts(web.getWindow().getDecorView()).contains("企业会员上线"));
        WebView wv = web.findViewById(R.id.webview);
        // The WebView must refuse HTTP content inside an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv.getSettings().getMixedContentMode());
        // A load error for the icon request is passed straight to the page's client, and the URL
        // checked next must still be the slider detail.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, AppDriver.failedIcon(), null);   // the page stays
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("posts/sliders/detail?id=1"));
    }

    @Test
    public void job13_newsPagesRefreshesOpensAPostAndShares() {
        RecyclerView home = main().findViewById(R.id.rv);
        // Five rows in the home list show the home feed has loaded before the news section is
        // opened.
        app.waitFor("top news", () -> adapter(home).getData().size() == 5);
        app.clickText("热门资讯");
        app.waitForScreen(HotNewsListUI.class);
        // The tab titles come from a request, so the test waits for one tab to appear before it
        // taps another.
        app.waitFor("tabs", () -> AppDriver.find(app.top().getWindow().getDecorView(), "政策解读") != null);
        app.clickText("法治要闻");
        // fragment() skips fragments without a view, so a page that has been torn down is never
        // picked.
        RecyclerView rv = fragment(HotNewsUI.class).getView().findViewById(R.id.rv);
        app.waitFor("first page", () -> adapter(rv).getData().size() == 10);
        // Scrolling to the last row triggers load-more, and the second page adds one item, making
        // 11.
        rv.scrollToPosition(adapter(rv).getItemCount() - 1);
        app.waitFor("second page", () -> adapter(rv).getData().size() == 11);
        rv.scrollToPosition(0);
        // The pull only refreshes once the list can scroll no further up, so the test waits for
        // the scroll back to row 0 to settle.
        app.waitFor("top", () -> !rv.canScrollVertically(-1));
        PtrFrameLayout pf = fragment(HotNewsUI.class).getView().findViewById(R.id.pf);
        // A refresh replaces both pages with the first page again, so the check is the size back
        // at 10 and the header no longer refreshing.
        pullDown(pf, () -> adapter(rv).getData().size() == 10 && !pf.isRefreshing());

        // Row 1 is the post whose detail URL, with id 18, is checked next.
        app.click(rv.findViewHolderForAdapterPosition(1).itemView);
        Activity web = app.waitForScreen(WebShareUI.class);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("posts/detail?id=18"));
        app.clickText("分享");
        // The share button opens a dialog, and tapping the WeChat-friends item must close it and
        // leave the web page on top.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        app.click(share.findViewById(R.id.tv_wx_f));
        assertFalse(share.isShowing());
        assertEquals(web, app.follow());
    }

    @Test
    public void job14_customerServiceMessageShowsTheBadgeAndTheChatHidesIt() {
        Activity main = main();
        // MainUI starts MessageService, but Robolectric only records started services, so the test
        // builds the service from that intent and calls create and startCommand itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        // A connectivity broadcast is sent before the test waits for the backend to report this
        // user online.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String uid = SpManager.Companion.getInstance().getCurrentUid();
        app.waitFor("chat socket", () -> AppDriver.backend().online(uid));
        View badge = main.findViewById(R.id.iv_unread);
        assertFalse(badge.isShown());

        // The backend pushes a customer-service message to this user, and the unread badge must
        // then show.
        AppDriver.backend().csSays(uid, "您好，有什么可以帮您？");
        app.waitFor("badge", badge::isShown);
        app.click(R.id.ll_online);
        Activity chat = app.waitForScreen(MessageDetailUI.class);
        app.waitFor("message", () -> AppDriver.texts(chat.getWindow().getDecorView()).contains("您好，有什么可以帮您？"));
        assertTrue(AppDriver.texts(chat.getWindow().getDecorView()).contains("在线客服"));
        // Opening the chat hides the badge on the main screen.
        assertFalse(badge.isShown());

        chat.finish();
        app.click(R.id.ll_online);
        assertTrue(app.follow() instanceof MessageDetailUI);   // the stored conversation, at once
        // The close broadcast goes to MessageService so its socket does not outlive this test.
        main.sendBroadcast(new Intent("com.melmetor.wanchang.service.MessageService.CloseSocketReceiver"));
    }

    @Test
    public void job15_firstRunGuideShowsItsFourPagesOnce() {
        View decor = main().getWindow().getDecorView();
        // The guide shows its four texts in turn, and each tap on the decor view's last child, the
        // guide overlay, moves to the next text.
        for (String page : new String[]{"点这里向律师咨询", "点这里定制法律服务", "新消息在这里查看", "个人信息在这里管理"}) {
            assertNotNull(page, AppDriver.find(decor, page));
            app.click(((ViewGroup) decor).getChildAt(((ViewGroup) decor).getChildCount() - 1));
        }
        // After the fourth tap the last guide text is gone.
        assertNull(AppDriver.find(decor, "个人信息在这里管理"));
        // A second driver launches the app again, and the first guide text must not appear on that
        // launch.
        AppDriver again = new AppDriver();
        again.launch();
        assertNull(AppDriver.find(again.waitForScreen(MainUI.class).getWindow().getDecorView(), "点这里向律师咨询"));
    }

    @Test
    public void job26_casesPageAndOpen() {
        main();
        app.click(R.id.ll_case);
        app.waitForScreen(CaseUI.class);
        app.waitFor("tabs", () -> AppDriver.find(app.top().getWindow().getDecorView(), "劳动案例") != null);
        RecyclerView rv = fragment(CaseRecommendUI.class).getView().findViewById(R.id.rv);
        // The case list's first page holds nine rows, and load-more adds one, making ten.
        app.waitFor("first page", () -> adapter(rv).getData().size() == 9);
        rv.scrollToPosition(adapter(rv).getItemCount() - 1);
        app.waitFor("second page", () -> adapter(rv).getData().size() == 10);
        rv.scrollToPosition(1);
        // Row 1 may not be laid out right after the scroll, so the test waits for its view holder
        // before tapping it.
        app.waitFor("row", () -> rv.findViewHolderForAdapterPosition(1) != null);
        app.click(rv.findViewHolderForAdapterPosition(1).itemView);
        Activity web = app.waitForScreen(WebShareUI.class);
        assertTrue(AppDriver.texts(web.getWindow().getDecorView()).contains("经典案例详情"));
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("posts/detail?id=27"));

        web.finish();                                              // a pull, then the page is left within half a second
        rv.scrollToPosition(0);
        app.waitFor("top", () -> !rv.canScrollVertically(-1));
        Fragment page = fragment(CaseRecommendUI.class);
        PtrFrameLayout pf = page.getView().findViewById(R.id.pf);
        // Here the done check is only that refreshing has started, so the refresh is still pending
        // when the page is left.
        pullDown(pf, pf::isRefreshing);
        app.back();                                                // the page's view goes
        long end = SystemClock.uptimeMillis() + 600;               // the clock steps as in pullDown
        // The clock is stepped 16 ms per task for 600 ms, past the half second, so the refresh's
        // late callbacks run after the view is gone.
        while (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The fragment's view must be gone even though the refresh was still running when the page
        // was left.
        assertNull(page.getView());
    }

    private static BaseQuickAdapter<?, ?> adapter(RecyclerView rv) {
        // Every list in these tests uses a BaseQuickAdapter; any other adapter makes this cast
        // throw ClassCastException.
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    private Fragment fragment(Class<? extends Fragment> cls) {
        // The top activity must be an AppCompatActivity, otherwise the cast fails.
        for (Fragment f : ((AppCompatActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (f.getClass() == cls && f.getView() != null) return f;
        }
        // Failing here, rather than returning null, names the missing fragment class in the test
        // report.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * A finger pulls the list down and lets go; then the clock steps 16 ms a task until done holds:
     * the header's scroll reposts itself at once, so idleFor would never end while it runs.
     */
    private void pullDown(View v, BooleanSupplier done) {
        // t ties the fake event times to the shadow clock, and end uses wall-clock time to cap the
        // loop below at 15 seconds.
        long t = SystemClock.uptimeMillis(), end = System.currentTimeMillis() + 15000;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // There are forty move events, with y from 60 to 450 px in 10 px steps, each stamped y ms
        // after the down, so the finger travels 390 px in under half a second.
        for (int y = 60; y <= 450; y += 10) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        // The up event at t + 500 ms lifts the finger at the end of the drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        // The loop runs until done holds and the looper has no task left. Each pass advances 16
        // ms, about one frame, and runs a single task, so the reposting scroll keeps moving.
        while (!done.getAsBoolean() || !shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out waiting for the refresh", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
