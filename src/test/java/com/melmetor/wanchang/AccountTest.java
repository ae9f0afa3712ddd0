/*
 * Drives the real account screens with AppDriver against the test backend, reading sent codes and
 * expiring tokens through Backend. Every test starts with an empty stored token and waits out the
 * app's requests at the end; most reach LoginUI through loginScreen, and the assertions watch
 * screens, toasts and the stored token.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melmetor.wanchang.business.common.ChooseRoleUI;
import com.melmetor.wanchang.business.common.LoginUI;
import com.melmetor.wanchang.business.common.MainUI;
import com.melmetor.wanchang.business.common.WebUI;
import com.melmetor.wanchang.business.company.CompanyLoginUI;
import com.melmetor.wanchang.business.company.CompanyRegisterUI;
import com.melmetor.wanchang.util.SpManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs 1, 3-6, 8 and 10: expired token, register, login cases, third-party icons, agreement, company register. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final AppDriver app = new AppDriver();

    /**
     * OkGo's dispatcher is shared, so settling app also waits for requests made through drivers
     * built inside a test, such as again.
     */
    @After
    public void settle() {
        app.settle();
    }
    /**
     * The same Backend object serves every test in the JVM.
     */
    private final Backend backend = AppDriver.backend();

    /** SpManager keeps its preferences across this class's methods: each starts logged out. */
    @Before
    public void loggedOut() {
        SpManager.Companion.getInstance().setToken("");
    }

    /**
     * Walks the launch path to the person login: ChooseRoleUI, a tap on tv_user, then LoginUI,
     * which it returns.
     */
    private static Activity loginScreen(AppDriver d) {
        d.launch();
        d.waitForScreen(ChooseRoleUI.class);
        d.click(R.id.tv_user);
        return d.waitForScreen(LoginUI.class);
    }

    @Test
    public void job1_expiredTokenLeadsBackToChooseRole() {
        // Logging in stores a token; expiring it on the backend leaves the app holding a token the
        // server now refuses.
        app.loginPerson("13800000000", "password1");
        backend.expireTokens();
        // A fresh driver keeps its own list of opened screens, so this launch is not mixed up with
        // the first run's activities.
        AppDriver again = new AppDriver();
        again.launch();
        again.waitForScreen(ChooseRoleUI.class);
        again.waitForToast("账号已过期");
        // The refusal clears the stored token.
        assertEquals("", SpManager.Companion.getInstance().getToken());
    }

    @Test
    public void job3_registerRefusesAWrongCodeThenLogsIn() {
        loginScreen(app);
        app.click(R.id.ll_register);
        app.type(R.id.et_mobile, "13900000003");
        app.smsCode("13900000003");
        // Prefixing 0 makes a code one digit longer than the one sent, so it can never match.
        app.type(R.id.et_sms_code, "0" + backend.lastCode("13900000003"));
        app.type(R.id.et_pwd_register, "password3");
        app.click(R.id.btn_ok);
        app.waitForToast("验证码错误");
        // The same sent code is still accepted after the refused try.
        app.type(R.id.et_sms_code, backend.lastCode("13900000003"));
        app.click(R.id.btn_ok);
        app.waitForToast("注册成功");   // not "该手机号已注册": the refused try made no account
        // Only the password is typed: the test relies on the registered mobile already being in
        // et_mobile.
        app.type(R.id.et_pwd, "password3");
        app.click(R.id.btn_ok);
        app.waitForScreen(MainUI.class);
    }

    @Test
    public void job4_wrongPasswordStaysAndTheMobileIsPrefilledNextTime() {
        Activity login = loginScreen(app);
        app.type(R.id.et_mobile, "13800000000");
        app.type(R.id.et_pwd, "password9");
        app.click(R.id.btn_ok);
        app.waitForToast("手机号或密码错误");
        // follow opens nothing after the refusal, so the login activity is still on top.
        assertSame(login, app.follow());
        app.type(R.id.et_pwd, "password1");
        app.click(R.id.btn_ok);
        app.waitForScreen(MainUI.class);

        // With the token expired the next launch stops at ChooseRoleUI, so loginScreen can walk to
        // LoginUI again; the check is that the mobile from the last successful login is filled in.
        backend.expireTokens();
        Activity next = loginScreen(new AppDriver());
        assertEquals("13800000000", ((TextView) next.findViewById(R.id.et_mobile)).getText().toString());
    }

    @Test
    public void job5_smsLogin() {
        loginScreen(app);
        app.click(R.id.tv_sms_login);
        app.type(R.id.et_mobile, "13800000000");
        app.click(R.id.tb_code_login);
        // The code goes out over the network, so the test waits until the backend has one before
        // typing it.
        app.waitFor("the SMS code", () -> backend.lastCode("13800000000") != null);
        app.type(R.id.et_sms_code_login, backend.lastCode("13800000000"));
        app.click(R.id.btn_ok);
        app.waitForScreen(MainUI.class);
    }

    @Test
    public void job6_eachThirdPartyIconAsksForItsOwnPlatformAndTheScreenStays() throws Exception {
        List<SHARE_MEDIA> asked = new ArrayList<>();
        // Replaces the static instance UMShareAPI hands out with a subclass that records each
        // platform and then makes the normal call; the replacement stays after this test.
        Field api = UMShareAPI.class.getDeclaredField("instance");   // notes what the app asks of the sign-in service
        api.setAccessible(true);
        api.set(null, new UMShareAPI() {
            @Override
            public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
                asked.add(platform);
                super.getPlatformInfo(activity, platform, listener);
            }
        });
        Activity login = loginScreen(app);
        // Each click advances 600 ms first, so the three taps are not dropped as double taps.
        for (int id : new int[]{R.id.iv_qq, R.id.iv_wechat, R.id.iv_sina}) app.click(id);
        // Exactly these three in tap order: one request per icon and no extra.
        assertEquals(Arrays.asList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA), asked);
        assertSame(login, app.follow());
        assertNull(ShadowDialog.getLatestDialog());   // no login dialog: loginApp never ran
        // No token was stored, so none of the taps ended in a login.
        assertEquals("", SpManager.Companion.getInstance().getToken());
    }

    @Test
    public void job8_agreementShowsItsText() throws Exception {
        loginScreen(app);
        app.click(R.id.ll_register);
        app.click(R.id.tv_register_tips);
        WebView web = app.waitForScreen(WebUI.class).findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);  // the WebView's part
        // On failure the message shows the URL and the page text fetched from it.
        assertTrue(url + " " + page, page.contains("使用本应用即表示同意本协议"));
    }

    @Test
    public void job10_companyRegistersWithItsLicenceAndLogsIn() throws Exception {
        app.launch();
        app.waitForScreen(ChooseRoleUI.class);
        app.click(R.id.tv_company);
        app.waitForScreen(CompanyLoginUI.class);
        app.click(R.id.tv_register);
        Activity reg = app.waitForScreen(CompanyRegisterUI.class);
        TextView nameError = reg.findViewById(R.id.tv_username_error), mailError = reg.findViewById(R.id.tv_email_error);
        app.type(R.id.et_company_account, "democo");
        app.type(R.id.et_company_email, "demo@example.com");
        // The checks run as the fields change, so the wait holds until both error labels are
        // visible.
        app.waitFor("both shown taken", () -> nameError.isShown() && mailError.isShown());
        // Both errors are compared in one string, so a failure shows both.
        assertEquals("账号名已存在 邮箱已存在", nameError.getText() + " " + mailError.getText());
        app.type(R.id.et_company_account, "newco01");
        app.type(R.id.et_company_email, "new@example.com");
        int[] ids = {R.id.et_company_name, R.id.et_company_accounts, R.id.et_company_legal, R.id.et_company_real_name,
                R.id.et_company_linkman, R.id.et_company_linkman_mobile, R.id.et_company_user_mobile, R.id.et_company_pass};
        String[] values = {"新创科技有限公司", "91059609HA9Q635355", "张三", "李四", "王五", "13900000010", "13900000011", "password5"};
        // Fills the remaining fields pairwise, ids[k] with values[k], so the two arrays must keep
        // the same length and order.
        for (int k = 0; k < ids.length; k++) app.type(ids[k], values[k]);
        app.click(R.id.tb_code);
        app.click(R.id.tb_code_email);
        // Only the e-mail code is typed next; the wait holds until the backend has issued both.
        app.waitFor("both codes", () -> backend.lastCode("13900000011") != null && backend.lastCode("new@example.com") != null);
        app.type(R.id.et_company_code, backend.lastCode("new@example.com"));

        // deviceFiles(1) writes one photo and returns the Uri the gallery hands back for it.
        Uri picked = AppDriver.deviceFiles(1);
        File photo = AppDriver.Media.photos.get(0);
        backend.replyOnce("pub/media/upload", null);   // the first upload fails: its loading dialog goes
        app.click(R.id.tv_company_photo);
        // Opens the photo source dialog and picks its ll_female entry.
        app.clickInDialog(R.id.ll_female);
        app.galleryAnswers(reg, picked);
        // The failed upload is over once no dialog is open.
        app.waitFor("the failed upload", () -> AppDriver.openDialog() == null);
        app.click(R.id.tv_company_photo);
        app.clickInDialog(R.id.ll_female);
        app.galleryAnswers(reg, picked);
        // A successful upload relabels tv_company_photo as 已添加.
        app.waitFor("the licence upload", () -> "已添加".contentEquals(((TextView) reg.findViewById(R.id.tv_company_photo)).getText()));
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        app.click(R.id.btn_ok);
        app.waitForToast("注册成功");
        // The backend must hold the licence byte for byte as the file on disk.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.licenceOf("newco01"));

        // After registering, the app has returned to CompanyLoginUI.
        assertTrue(app.follow() instanceof CompanyLoginUI);
        app.type(R.id.et_username, "newco01");
        app.type(R.id.et_pwd, "password5");
        app.click(R.id.btn_login);
        app.waitForScreen(MainUI.class);
    }
}
