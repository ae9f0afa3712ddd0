/*
 * Runs the settings jobs as the demo person or company against the backend: notification switches
 * and their effect on delivered messages, cache clearing and chat font size, account deletion,
 * logout, the about screen with its update check and legal pages, feedback with a photo, and
 * sharing. Methods run in name order, and each starts with a cleaned SpManager. settings() opens
 * the settings screen from the me tab; deliver() posts a chat message broadcast to MainUI and
 * drains the main looper so its effects can be checked at once. job56 deletes the demo company
 * account from the backend.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;

import com.melmetor.wanchang.business.common.AboutInfoUI;
import com.melmetor.wanchang.business.common.ChooseRoleUI;
import com.melmetor.wanchang.business.common.WebUI;
import com.melmetor.wanchang.business.company.CompanyLoginUI;
import com.melmetor.wanchang.business.message.MessageDetailUI;
import com.melmetor.wanchang.business.user.UserReportUI;
import com.melmetor.wanchang.business.user.UserSettingSafeUI;
import com.melmetor.wanchang.business.user.UserSettingUI;
import com.melmetor.wanchang.business.user.UserSettingUseUI;
import com.melmetor.wanchang.util.SpManager;
import com.melmetor.wanchang.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 54-60: notifications, cache and chat font, account deletion, logout, about, feedback, sharing. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        app.settle();
    }

    /** The app's statics outlive a test method: each starts logged out (SpManager). */
    @Before
    public void loggedOut() {
        SpManager.Companion.getInstance().clean();
    }

    /** The me tab's settings screen. */
    private Activity settings() {
        app.click(R.id.rl_me);
        app.click(R.id.iv_setting);
        return app.waitForScreen(UserSettingUI.class);
    }

    /** A chat message from customer service, as MessageService hands it to MainUI when no chat is open. */
    private void deliver(String id) {
        // An empty sn marks the customer-service chat, as the backend's chatMsg treats it; only
        // the id differs between calls.
        String msg = "{\"id\":\"" + id + "\",\"sn\":\"\",\"from\":\"900000\",\"to\":\"100001\",\"type\":1,\"content\":\"您好\",\"time\":1}";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.melmetor.wanchang.business.common.MainUI.ReceiveMsgReceiver")
                .putExtra("extra_data", msg));
        // idle() runs the receiver and anything it posts before the tray or the vibrator is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job54_notificationSwitchesAreStoredAndObeyed() throws Exception {
        app.loginPerson("13800000000", "password1");
        settings();
        NotificationManager tray = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        app.click(R.id.swb_noise);
        app.click(R.id.swb_vir);
        // Turning off sound and vibration must be saved to SpManager at once.
        assertFalse(SpManager.Companion.getInstance().isSoundNotifyAllowed() || SpManager.Companion.getInstance().isVirNotifyAllowed());
        // Leaving for the home screen means no chat is open, so the message goes to a
        // notification.
        app.home();
        deliver("m1");
        // The notice still appears with its text, but with vibration off no pattern was set.
        assertEquals("新消息提醒", shadowOf(tray).getAllNotifications().get(0).extras.getString("android.text"));
        assertNull(shadowOf(vibrator).getPattern());

        app.click(R.id.swb_vir);
        Thread.sleep(6000);   // the Notifier keeps quiet for 5 s of server time (Date headers: whole seconds) after a notice
        deliver("m2");
        // With vibration back on, the notice vibrates with a four-entry pattern.
        assertEquals(4, shadowOf(vibrator).getPattern().length);

        // swb_msg_all turns every message notice off; the tray is emptied first, so a count of 0
        // means m3 raised nothing.
        app.click(R.id.swb_msg_all);
        tray.cancelAll();
        deliver("m3");
        assertEquals(0, shadowOf(tray).size());
    }

    @Test
    public void job55_clearTheCacheAndPickTheChatFontSize() throws Exception {
        app.loginPerson("13800000000", "password1");
        File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        // A 4096-byte file in the cache dir makes the shown size start with 4, and its removal
        // proves the clear.
        java.nio.file.Files.write(old.toPath(), new byte[4096]);
        Activity settings = settings();
        app.click(R.id.ll_use);
        Activity use = app.waitForScreen(UserSettingUseUI.class);
        app.waitFor("the cache size", () -> app.text(R.id.tv_clear).startsWith("4"));
        app.click(R.id.ll_clear);
        app.clickInDialog("是");
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(old.exists());
        app.click(R.id.ll_size);
        app.clickInDialog("超大");
        // 超大 is stored and later read by the chat screen, whose chat_text_size attribute must
        // resolve to 20.
        assertEquals("超大", app.text(R.id.tv_size));

        // Both settings screens are finished to return to MainUI, whose home tab opens the online
        // chat.
        use.finish();
        settings.finish();
        app.click(R.id.rl_home);
        app.click(R.id.ll_online);
        Activity chat = app.waitForScreen(MessageDetailUI.class);
        TypedValue size = new TypedValue();
        chat.getTheme().resolveAttribute(R.attr.chat_text_size, size, true);
        assertEquals(20f, TypedValue.complexToFloat(size.data), 0f);
    }

    @Test
    public void job56_deleteTheCompanyAccount() {
        app.loginCompany("democo", "password1");
        settings();
        app.click(R.id.ll_safe);
        View row = app.waitForScreen(UserSettingSafeUI.class).findViewById(R.id.ll_destroy);
        app.click(row);
        // After the first click, ten more taps on the destroy row come before the confirmation is
        // answered.
        for (int i = 0; i < 10; i++) row.performClick();
        app.clickInDialog("是");
        app.waitForScreen(ChooseRoleUI.class);
        // user/destroy removes the main account with all its accounts, their tokens and the
        // company, so the same name and password are then refused.
        assertEquals("", SpManager.Companion.getInstance().getToken());
        app.click(R.id.tv_company);
        app.waitForScreen(CompanyLoginUI.class);
        app.type(R.id.et_username, "democo");
        app.type(R.id.et_pwd, "password1");
        app.click(R.id.btn_login);
        app.waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job57_logOut() {
        app.loginPerson("13800000000", "password1");
        settings();
        app.click(R.id.btn_logout);
        app.clickInDialog("是");
        app.waitForScreen(ChooseRoleUI.class);
        // The logout's loading dialog must be gone by the time ChooseRoleUI shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the loading dialog
        assertEquals("", SpManager.Companion.getInstance().getToken());
        // A new launch with the cleaned token must go to role choice, not MainUI.
        AppDriver next = new AppDriver();
        next.launch();
        next.waitForScreen(ChooseRoleUI.class);
    }

    /** The text of the page the WebUI on top loads. */
    private String page() throws Exception {
        // The WebUI's last URL is fetched with a separate OkHttp client, and the body is the HTML
        // text the backend served for it.
        String url = shadowOf((WebView) app.top().findViewById(R.id.webview)).getLastLoadedUrl();
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void job58_aboutTheUpdateCheckAndTheLegalPages() throws Exception {
        app.loginPerson("13800000000", "password1");
        settings();
        app.click(R.id.ll_version);
        Activity about = app.waitForScreen(AboutInfoUI.class);
        assertEquals("欧伶猪法务 1.0.0", app.text(R.id.tv_version_name));
        app.click(R.id.ll_info_check);
        // Before any new version is added the check finds none and shows 当前已经是最新版本了.
        app.waitFor("no new version", () -> "当前已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        // addVersion puts 1.1.0 on the backend, so the second check opens an AlertDialog naming it
        // in its title.
        AppDriver.backend().addVersion(2, "1.1.0");
        app.click(R.id.ll_info_check);
        app.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.1.0版本？", shadowOf(update).getTitle().toString());
        update.dismiss();

        app.click(R.id.tv_1);
        app.waitForScreen(WebUI.class);
        assertTrue(page().contains("个人用户许可及服务协议"));
        app.top().finish();
        app.click(R.id.tv_2);
        app.waitForScreen(WebUI.class);
        assertTrue(page().contains("我们仅收集提供服务所需的信息"));
    }

    @Test
    public void job59_feedbackWithAPhoto() throws Exception {
        AppDriver.deviceFiles(1);
        app.loginPerson("13800000000", "password1");
        app.click(R.id.rl_me);
        app.click(R.id.ll_report);
        Activity report = app.waitForScreen(UserReportUI.class);
        app.click(R.id.btn_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_content, "希望增加夜间模式");
        app.type(R.id.et_mobile, "13800000000");
        // The first cell of rv_img opens the photo picker, from which pickPhotos selects the
        // device file.
        app.click(((RecyclerView) report.findViewById(R.id.rv_img)).getChildAt(0));
        app.pickPhotos(report, 1, 3);
        app.click(R.id.btn_submit);
        // The screen finishes once feedback has been submitted.
        app.waitFor("the feedback", report::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // feedback() returns what the backend stored; images must hold an uploads/ key, so the
        // photo went up before the feedback was posted.
        String held = AppDriver.backend().feedback();
        assertTrue(held, held.contains("希望增加夜间模式") && held.contains("\"images\":\"uploads/"));
    }

    @Test
    public void job60_shareTheApp() {
        app.loginPerson("13800000000", "password1");
        app.click(R.id.rl_me);
        app.click(R.id.ll_share);
        Dialog share = null;   // the me tab's own loading dialog may come after it
        // The share dialog is found by type among all shown dialogs, not taken as the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ShareDialog) share = d;
        assertTrue(share != null && share.isShowing());
        // Picking 微信好友 must close the dialog.
        app.click(AppDriver.find(share.getWindow().getDecorView(), "微信好友"));
        assertFalse(share.isShowing());
    }
}
