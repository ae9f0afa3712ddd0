/*
 * Exercises the messaging side against the in-process Backend. Orders are made paid with
 * AppDriver.paidConsult, the lawyer's messages are injected with backend.lawyerSends, and the
 * app's screens are driven through AppDriver. Live delivery needs connect(), which starts
 * MessageService from the intent the app queued, announces the network and waits until the socket
 * is online and the offline queue is drained. Without connect(), only history loaded over HTTP is
 * seen. Every test logs in afresh, and logOut in @After clears the stored session so that the next
 * test starts logged out.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melmetor.androidfilemanage.activity.MainFragmentActivity;
import com.melmetor.wanchang.business.common.ChooseRoleUI;
import com.melmetor.wanchang.business.company.CompanyMeetDetailUI;
import com.melmetor.wanchang.business.message.MessageDetailUI;
import com.melmetor.wanchang.business.message.MessageRecordUI;
import com.melmetor.wanchang.business.message.MessageSearchUI;
import com.melmetor.wanchang.business.message.MessageUI;
import com.melmetor.wanchang.business.user.UserOrderDetailUI;
import com.melmetor.wanchang.service.MessageService;
import com.melmetor.wanchang.util.MsgUtil;
import com.melmetor.wanchang.util.SpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.stream.Stream;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.melmetor.wanchang.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 31-35: the conversation lists, the chat with the lawyer through MessageService and the
 * websocket, ending a consultation, search and chat record, and the kick-off by a login elsewhere.
 * Orders are made with Backend.request (ORDER_CREATE as from the account's other device) and paid
 * with Backend.markPaid; the lawyer writes with Backend.lawyerSends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String ME = "13800000000";
    /** How the lists show a message's time: today's date and the time of day. */
    private static final String TODAY = LocalDate.now() + " \\d\\d:\\d\\d";
    private final AppDriver app = new AppDriver();
    /**
     * The same Backend that AppDriver serves, so requests made here are seen by the app.
     */
    private final Backend backend = AppDriver.backend();

    @After
    public void logOut() {
        SpManager.Companion.getInstance().clean();   // also closes the service's socket
        // Runs the main-thread work that clearing the session posted before the driver settles.
        shadowOf(Looper.getMainLooper()).idle();
        app.settle();
    }

    /** Jobs 31-32: the doing and system lists hold the backend's; a system message opens its order. */
    @Test
    public void job31_listsShowTheConversationsAndASystemMessageOpensItsOrder() {
        String sn = AppDriver.paidConsult(ME, "借款合同到期未还");
        backend.lawyerSends(sn, 1, "请上传借条照片", "");
        Activity chat = openChat("借款合同到期未还");
        assertEquals("法律咨询", text(chat, R.id.tv_title));
        app.waitFor("the chat's history", () -> shows(chat, "请上传借条照片"));
        chat.finish();
        Activity main = app.top();
        app.clickText("系统消息");
        app.waitFor("the system messages", () -> shows(main, "订单已支付"));
        // The time label is a sibling of the matched text, so the row is the text's parent.
        View row = (View) AppDriver.find(main.getWindow().getDecorView(), "订单已支付").getParent();
        assertTrue(text(row, R.id.tv_time).matches(TODAY));
        app.click(row);
        Activity order = app.waitForScreen(UserOrderDetailUI.class);
        app.waitFor("the order's messages", () -> shows(order, "请上传借条照片"));
        assertEquals("借款合同到期未还", text(order, R.id.tv_content));
        // The first message row of the order screen must also carry today's time stamp.
        assertTrue(text(((RecyclerView) order.findViewById(R.id.rv_msg)).getChildAt(0), R.id.tv_time).matches(TODAY));

        // Reuses the @After hook mid-test, so the company account can log in on a clean session.
        logOut();   // a company's booking opens the meeting's own screen
        // A VIP order for the company is created and marked paid before the booking request is
        // sent.
        backend.markPaid(backend.request("democo", "vip/order/create", "vip", "1", "pay_type", "1"));
        String date = LocalDate.now().plusDays(5).format(java.time.format.DateTimeFormatter.ofPattern("y年M月d日"));   // as the booking screen sends it
        backend.request("democo", "company/inline/lawyer/create", "pid", "16", "problem", "股权转让面谈",
                "attribute", "{\"date\":\"" + date + "\",\"time\":\"0\",\"choose_lawyer\":\"900001\"}");
        Activity company = app.loginCompany("democo", "password1");
        app.click(R.id.rl_msg);
        app.clickText("系统消息");
        app.waitFor("the booking's message", () -> shows(company, "预约已提交"));
        app.clickText("预约已提交");
        Activity meet = app.waitForScreen(CompanyMeetDetailUI.class);
        app.waitFor("the meeting", () -> shows(meet, date));
    }

    /** Job 33: text, auto-reply, emoji, offline messages, read receipts, recall and the chat font size. */
    @Test
    public void job33_chatSendsTextRepliesAndEmojiAndShowsReadsAndRecall() {
        String sn = AppDriver.paidConsult(ME, "房屋押金不退");
        backend.lawyerSends(sn, 1, "您好，是押金的问题吗？", "{\"auto_reply\":[{\"keyword\":\"是的\"}]}");
        SpManager.Companion.getInstance().setChatSize(3);   // the font size chosen in the settings
        Activity chat = openChat("房屋押金不退");
        // Offline messages reach the open chat only once the service is running and signed in.
        connect();
        app.waitFor("the offline message", () -> shows(chat, "您好，是押金的问题吗？"));
        TextView got = AppDriver.find(chat.getWindow().getDecorView(), "您好，是押金的问题吗？");
        // Text size in pixels divided by scaledDensity gives scaled pixels, so chat size 3 must
        // render as 20.
        assertEquals(20f, got.getTextSize() / chat.getResources().getDisplayMetrics().scaledDensity, 0.01);
        SpManager.Companion.getInstance().setChatSize(1);

        // The auto_reply keyword from the lawyer's message attribute appears as a tappable reply
        // prefixed with a dot, and tapping it sends it.
        app.clickText("·是的");
        waitSent(chat);
        app.click(R.id.iv_emoji);
        AdapterView<?> emojis = (AdapterView<?>) ((ViewGroup) chat.findViewById(R.id.emojimenu)).getChildAt(0);
        // Clicks the first emoji of the grid inside emojimenu, which sends it as a message.
        emojis.performItemClick(null, 0, 0);
        waitSent(chat);
        app.type(R.id.et_input, "押金三千元");
        app.click(R.id.tv_input_ok);
        // The message is already stored locally under the order before the backend acknowledges
        // it.
        assertTrue(MsgUtil.getMessages(sn).stream().anyMatch(m -> "押金三千元".equals(m.getContent())));
        waitSent(chat);

        // A type 5 message with no content makes the last sent row show 已读.
        backend.lawyerSends(sn, 5, "", "");
        app.waitFor("the read receipt", () -> "已读".contentEquals(text(lastRow(chat), R.id.tv_msg_status)));

        View bubble = (View) AppDriver.find(chat.getWindow().getDecorView(), "押金三千元").getParent();
        // The long press is on the bubble that holds the text, which opens the dialog with the
        // recall entry.
        bubble.performLongClick();
        app.clickInDialog("撤回");
        app.waitFor("the recall", () -> shows(chat, "消息已撤回"));

        String other = AppDriver.paidConsult(ME, "邻居噪音扰民");   // another order's message goes on to MainUI within the app
        backend.lawyerSends(other, 1, "请记录噪音时间", "");
        app.waitFor("the message passed on", () -> carrying(other).findAny().isPresent());
        // Every broadcast carrying the other order's number must name the app's own package, so it
        // stays inside the app.
        assertTrue(carrying(other).allMatch(i -> chat.getPackageName().equals(i.getPackage())));
    }

    /** Job 33: an image and a file go up to OSS and out; a received file is downloaded and opened. */
    @Test
    public void job33_chatSendsAnImageAndAFileAndOpensAReceivedFile() throws Exception {
        String sn = AppDriver.paidConsult(ME, "劳动合同纠纷");
        backend.lawyerSends(sn, 1, "请发合同照片", "");
        Activity chat = openChat("劳动合同纠纷");
        connect();
        app.waitFor("the offline message", () -> shows(chat, "请发合同照片"));

        AppDriver.deviceFiles(1);
        app.click(R.id.iv_add);
        app.clickText("相册");
        // The album picker must have the photo that deviceFiles(1) put on the device.
        app.pickPhotos(chat, 1, 9);
        waitSent(chat);

        File doc = new File(Environment.getExternalStorageDirectory(), "租赁合同.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("甲方乙方".getBytes("UTF-8"));
        }
        app.click(R.id.iv_add);
        app.clickText("文件");
        Activity files = app.waitForScreen(MainFragmentActivity.class);
        app.waitFor("the file list", () -> shows(files, "租赁合同.txt"));
        app.clickText("租赁合同.txt");
        files.finish();
        // The file chooser's result goes back to the chat, which then asks about uploading.
        app.handBack(files, chat);
        app.clickInDialog("是");   // not on wifi: upload anyway
        waitSent(chat);

        byte[] body = "起诉状正文".getBytes("UTF-8");
        // msg_file_length is the byte count of the UTF-8 body, which is 15 for five three-byte
        // characters.
        backend.lawyerSends(sn, 4, "chat/files/起诉状.txt", "{\"msg_file_name\":\"起诉状.txt\",\"msg_file_length\":" + body.length + "}");
        app.waitFor("the lawyer's file", () -> shows(chat, "起诉状.txt"));
        app.clickText("未下载");   // not on OSS yet: the download fails, and a later tap tries again
        app.waitForToast("文件下载失败");
        // Puts the file under the sz-orange bucket on the backend's OSS endpoint, so the second
        // tap can download it.
        new OkHttpClient().newCall(new Request.Builder().url(backend.ossEndpoint() + "/sz-orange/chat/files/起诉状.txt")
                .put(RequestBody.create(null, body)).build()).execute().close();
        app.clickText("未下载");
        // Success is judged by the app starting an ACTION_VIEW activity, not by any text on
        // screen.
        app.waitFor("the file to open", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
    }

    /** Job 33 with the chat closed: MainUI stores it, the unread mark and the Notifier show it; then the kick-off. */
    @Test
    public void job33_aMessageWithTheChatClosedIsNotifiedAndALoginElsewhereLogsOut() {
        String sn = AppDriver.paidConsult(ME, "遗产继承");
        String sn2 = AppDriver.paidConsult(ME, "房产过户纠纷");
        Activity main = app.loginPerson(ME, "password1");
        connect();
        app.click(R.id.rl_msg);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);   // the home key: the app goes to the back
        backend.lawyerSends(sn, 1, "请提供遗嘱原件", "");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        app.waitFor("the notification that opens the chat", () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "新消息提醒".contentEquals(shadowOf(n).getContentText())
                        && sn.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("extra_data"))));
        backend.lawyerSends(sn2, 1, "请提供房产证", "");   // the first notification is still untapped
        app.waitFor("the notification that opens the second chat", () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> sn2.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("extra_data"))));
        // The conversation row must show its unread mark even with the app stopped.
        app.waitFor("the unread mark", () -> ((View) AppDriver.find(main.getWindow().getDecorView(), "遗产继承").getParent())
                .findViewById(R.id.iv_unread).isShown());

        backend.request(ME, "pub/login", "mobile", ME, "password", "password1");   // the same account on another phone
        app.waitForScreen(ChooseRoleUI.class);
        app.waitFor("the toast", () -> "账号已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Being kicked off leaves the stored token empty.
        assertEquals("", SpManager.Companion.getInstance().getToken());
    }

    /** Job 34: ending from the chat and from the order's page moves both to the completed list. */
    @Test
    public void job34_endingTheConsultationMovesItToTheCompletedList() {
        AppDriver.paidConsult(ME, "装修质量纠纷");
        AppDriver.paidConsult(ME, "商标被抢注");
        Activity chat = openChat("商标被抢注");
        connect();
        app.click(R.id.tv_finish);
        app.clickInDialog("是");
        // A closed chat hides the input bar and shows the footer instead.
        app.waitFor("the chat to close", () -> chat.findViewById(R.id.foot).isShown() && !chat.findViewById(R.id.rl_input).isShown());
        app.waitFor("the order-status push", () -> shows(chat, "本次服务已结束"));
        // Ending the chat stores at least one system action message locally.
        assertFalse(MsgUtil.queryAllActionSystemMsg().isEmpty());
        chat.finish();
        Activity main = app.top();
        // Takes the doing list's view from the MessageUI fragment, so the search is confined to
        // that list and not the completed one.
        View doing = ((AppCompatActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageUI).map(f -> ((MessageUI) f).getDoingUI().getView()).findFirst().get();
        // the system push of the end reloads the doing list: a row tapped during the reload is gone
        app.waitFor("the ended chat off the doing list", () -> AppDriver.find(doing, "商标被抢注") == null);

        app.clickText("装修质量纠纷");
        Activity chat2 = app.waitForScreen(MessageDetailUI.class);
        app.click(R.id.rl_top);
        Activity order = app.waitForScreen(UserOrderDetailUI.class);
        app.waitFor("the close button", () -> order.findViewById(R.id.btn_close).isShown());
        app.click(R.id.btn_close);
        app.clickInDialog("是");
        app.waitFor("the order to end", () -> shows(order, "发表评价"));
        order.finish();
        chat2.finish();
        app.clickText("已完成");
        // Both ways of ending must land the order in the completed list.
        app.waitFor("the completed list", () -> shows(main, "商标被抢注") && shows(main, "装修质量纠纷"));
    }

    /** Job 35: search returns to its hit; the chat record and the chat files list the chat. */
    @Test
    public void job35_searchAndTheChatRecordFindTheChatsMessages() {
        String sn = AppDriver.paidConsult(ME, "网购退款被拒");
        backend.lawyerSends(sn, 1, "请保留聊天截图", "");
        backend.lawyerSends(sn, 4, "chat/files/退款申请.txt", "{\"msg_file_name\":\"退款申请.txt\"}");
        Activity chat = openChat("网购退款被拒");
        menu("搜索");
        Activity search = app.waitForScreen(MessageSearchUI.class);
        // The typing is repeated on each poll, because a search made before the messages are
        // stored finds nothing.
        app.waitFor("a hit", () -> {
            app.type(R.id.et_key, "截图");
            return shows(search, "请保留聊天截图");
        });
        // A word with no match must clear the earlier hit.
        app.type(R.id.et_key, "没有的词");
        app.waitFor("no hit", () -> !shows(search, "请保留聊天截图"));
        app.type(R.id.et_key, "截图");
        app.waitFor("the hit", () -> shows(search, "请保留聊天截图"));
        View hit = (View) AppDriver.find(search.getWindow().getDecorView(), "请保留聊天截图").getParent();
        assertTrue(text(hit, R.id.tv_time).matches(TODAY));
        app.click(hit);
        app.waitFor("the search to return", search::isFinishing);
        // Choosing a hit finishes the search with RESULT_OK, which is then handed to the chat so
        // that it scrolls back to the hit.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        app.handBack(search, chat);
        assertTrue(shows(chat, "请保留聊天截图"));

        menu("聊天记录");
        Activity record = app.waitForScreen(MessageRecordUI.class);
        app.waitFor("the record", () -> shows(record, "请保留聊天截图") && shows(record, "退款申请.txt"));
        record.finish();
        menu("聊天文件");
        // The files entry opens the same MessageRecordUI class as the record, but it must list
        // only file messages.
        Activity files = app.waitForScreen(MessageRecordUI.class);
        app.waitFor("the files", () -> shows(files, "退款申请.txt"));
        assertFalse(shows(files, "请保留聊天截图"));
    }

    private Activity openChat(String problem) {
        app.loginPerson(ME, "password1");
        app.click(R.id.rl_msg);
        app.clickText(problem);
        return app.waitForScreen(MessageDetailUI.class);
    }

    /** Starts MessageService as Android would, tells it the network is up and waits till the app has signed in and taken its offline messages. */
    private void connect() {
        Application a = RuntimeEnvironment.getApplication();
        // Builds the service from the intent the app itself queued at login, so it gets the same
        // extras. A test that calls this before logging in finds no started service.
        Robolectric.buildService(MessageService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String uid = SpManager.Companion.getInstance().getCurrentUid();
        app.waitFor("the chat socket", () -> backend.online(uid));
        // An empty JSON array from chat/offline means the app has already fetched and cleared its
        // offline messages.
        app.waitFor("the offline messages taken in", () -> "[]".equals(backend.request(ME, "chat/offline")));   // as before a person's first tap
    }

    /** The newest message shows as sent: the backend acknowledged it. */
    private void waitSent(Activity chat) {
        app.waitFor("the ack", () -> lastRow(chat).findViewById(R.id.tv_msg_status).isShown());
    }

    private static View lastRow(Activity chat) {
        RecyclerView rv = chat.findViewById(R.id.rv_msg);
        // Gives the last laid-out child, which is the newest message only while the list is
        // scrolled to its end.
        return rv.getChildAt(rv.getChildCount() - 1);
    }

    /** Taps the title bar's 更多, then the item of the menu it opens. */
    private void menu(String item) {
        app.clickText("更多");
        app.clickInDialog(item);
    }

    /** The broadcasts sent so far that carry a message of this order. */
    private static Stream<Intent> carrying(String sn) {
        // String.valueOf turns a missing extra into "null", so the contains check never sees a
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> String.valueOf(i.getStringExtra("extra_data")).contains(sn));
    }

    private static boolean shows(Activity a, String text) {
        // Searches the whole window, including rows that are laid out but scrolled off screen.
        return AppDriver.find(a.getWindow().getDecorView(), text) != null;
    }

}
