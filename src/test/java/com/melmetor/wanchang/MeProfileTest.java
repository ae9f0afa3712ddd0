/*
 * Robolectric tests of the me tab and the profile screens run in name order, and each starts
 * logged out. Most tests add a new person on the backend and log in as that person, so their edits
 * leave the shared demo accounts alone; job49 changes the VIP levels of the demo accounts instead.
 * info() reads the user held by APP, so tests can check both what a screen shows and what the app
 * stored. Tests that change login data end with relogin(), logging in with the new mobile or
 * password to show the backend took the change.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.widget.TextView;

import com.melmetor.wanchang.business.common.ForgetPwdUI;
import com.melmetor.wanchang.business.user.UserBindMobileUI;
import com.melmetor.wanchang.business.user.UserEditMobile1UI;
import com.melmetor.wanchang.business.user.UserEditMobile2UI;
import com.melmetor.wanchang.business.user.UserInfoUI;
import com.melmetor.wanchang.business.user.UserSettingUI;
import com.melmetor.wanchang.model.UserInfo;
import com.melmetor.wanchang.util.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 49-53: my centre in both modes, the profile, binding and changing the mobile, changing the password. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeProfileTest {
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

    private UserInfo info() {
        // This returns null until the profile has been fetched, which is why job53 waits on it.
        return APP.Companion.getInstance().getUserInfo();
    }

    /** Opens the me tab, then the profile. */
    private Activity profile() {
        app.click(R.id.rl_me);
        app.click(R.id.ll_user_data);
        return app.waitForScreen(UserInfoUI.class);
    }

    private void relogin(String mobile, String password) {
        // The stored login is cleared first, so loginPerson starts from a logged-out app.
        SpManager.Companion.getInstance().clean();
        app.loginPerson(mobile, password);
    }

    @Test
    public void job49_myCentreShowsThePersonAndTheCompanyAccounts() {
        // The level is set on the backend before login so the me tab reads it on its first load.
        AppDriver.backend().setVip("13800000000", "2");
        app.loginPerson("13800000000", "password1");
        app.click(R.id.rl_me);
        app.waitFor("the VIP level", () -> app.text(R.id.tv_lv).equals("季度会员"));
        assertEquals("演示用户", app.text(R.id.tv_mobile));
        // The expected expiry is one year after today's date.
        assertEquals(LocalDate.now().plusDays(365).toString(), app.text(R.id.tv_time));
        assertEquals("0", app.text(R.id.tv_qua));
        // The member number shown must equal the id of the user the app holds.
        assertEquals(info().getId(), app.text(R.id.tv_number));
        app.waitFor("the avatar", () -> ((android.widget.ImageView) app.top().findViewById(R.id.iv_logo)).getDrawable() != null);

        AppDriver.backend().setVip("democo", "3");
        // A child account under the company lets the last login check the child's view.
        AppDriver.backend().addChild("democo", "democo01", "password1");
        SpManager.Companion.getInstance().clean();
        app.loginCompany("democo", "password1");
        app.click(R.id.rl_me);
        // the company's rows and its user name come by two requests of their own
        app.waitFor("the company VIP and name", () -> app.text(R.id.tv_lv).equals("高级版") && app.text(R.id.tv_mobile).equals("democo"));
        // The parent account shows the parent label and its user-management and record rows.
        assertEquals("母账号", app.text(R.id.tv_mode));
        assertTrue(app.top().findViewById(R.id.ll_manager_user).isShown() && app.top().findViewById(R.id.ll_record).isShown());

        SpManager.Companion.getInstance().clean();
        app.loginCompany("democo01", "password1");
        app.click(R.id.rl_me);
        app.waitFor("the child account and name", () -> app.text(R.id.tv_mode).equals("子账号") && app.text(R.id.tv_mobile).equals("democo01"));
        // A child account hides the VIP, record and user-management rows.
        for (int id : new int[]{R.id.ll_vip, R.id.ll_record, R.id.ll_manager_user}) assertFalse(app.top().findViewById(id).isShown());
    }

    @Test
    public void job50_editNicknameEmailReferrerAvatarGenderAndRegion() throws Exception {
        // addPerson returns a string that is later entered as the referrer and compared with the
        // stored recommend id.
        String referrer = AppDriver.backend().addPerson("13900000050", "password1");
        android.net.Uri photo = AppDriver.deviceFiles(1);
        app.loginPerson("13800000000", "password1");
        Activity profile = profile();
        app.edit(R.id.ll_name, "张三");
        app.waitFor("the nickname", () -> "张三".equals(info().getNickname()));
        assertEquals("张三", app.text(R.id.tv_name));

        // An address without "@" is refused with a toast, and the edit screen stays open so the
        // valid address can be typed there.
        Activity edit = app.edit(R.id.ll_email, "zhangsan");
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_data, "zs@example.com");
        app.clickText("保存");
        app.handBack(edit, profile);
        app.waitFor("the e-mail", () -> "zs@example.com".equals(info().getEmail()) && app.text(R.id.tv_email).equals("zs@example.com"));

        app.edit(R.id.ll_invite, referrer);
        // Once a referrer is set, its arrow is hidden and tapping the row starts no screen.
        app.waitFor("the referrer", () -> referrer.equals(info().getRecommend_id()) && !profile.findViewById(R.id.iv_invite_go).isShown());
        app.click(R.id.ll_invite);
        assertNull("the referrer is set once", shadowOf(profile).getNextStartedActivity());

        app.click(R.id.ll_gender);
        app.clickInDialog("男");
        app.waitFor("the gender", () -> app.text(R.id.tv_gender).equals("男"));
        app.pickRegion();
        // The region picked is not checked itself; it only has to be non-empty and equal to the
        // stored address.
        app.waitFor("the region", () -> !app.text(R.id.tv_address).isEmpty() && app.text(R.id.tv_address).equals(info().getAddress()));

        app.click(R.id.ll_avatar);
        app.clickInDialog("从相册选择");
        app.galleryAnswers(profile, photo);
        // The uploaded path must lie under the avatar folder and not be the default image.
        app.waitFor("the avatar", () -> info().getAvatar().startsWith("uploads/avatar/") && !info().getAvatar().endsWith("default.png"));
    }

    @Test
    public void job51_bindAMobile() {
        AppDriver.backend().addPerson("13900000051", "password1");
        app.loginPerson("13900000051", "password1");
        // The mobile is removed on the backend after login, so the profile fetched next shows it
        // as unbound.
        AppDriver.backend().dropMobile("13900000051");
        Activity profile = profile();
        // The unbound state appears as the TextView's hint, not its text.
        app.waitFor("no mobile", () -> "未绑定".equals(String.valueOf(((TextView) profile.findViewById(R.id.tv_mobile)).getHint())));
        app.click(R.id.ll_mobile);
        Activity bind = app.waitForScreen(UserBindMobileUI.class);
        app.type(R.id.et_mobile, "13900000151");
        app.smsCode("13900000151");
        app.type(R.id.et_pwd, "password5");
        app.type(R.id.et_pwd_confim, "password6");
        app.click(R.id.btn_submit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_pwd_confim, "password5");
        app.click(R.id.btn_submit);
        app.waitFor("the bind", bind::isFinishing);
        assertEquals("绑定手机号码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000151", info().getMobile());
        // Logging in with the new mobile and password shows the bind reached the backend.
        relogin("13900000151", "password5");
    }

    @Test
    public void job52_changeTheMobile() {
        AppDriver.backend().addPerson("13900000052", "password1");
        app.loginPerson("13900000052", "password1");
        Activity profile = profile();
        app.waitFor("the mobile", () -> app.text(R.id.tv_mobile).equals("13900000052"));
        app.click(R.id.ll_mobile);
        Activity step1 = app.waitForScreen(UserEditMobile1UI.class);
        app.type(R.id.et_mobile, "13900000052");
        app.smsCode("13900000052");
        String code = app.text(R.id.et_sms_code);
        // The code typed here always differs from the one received, for example 111111 when 000000
        // came, so the backend must reject it.
        app.type(R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        app.click(R.id.btn_next);
        app.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, step 1 stays on top.
        assertTrue(app.follow() instanceof UserEditMobile1UI);
        app.type(R.id.et_sms_code, code);
        app.click(R.id.btn_next);
        Activity step2 = app.waitForScreen(UserEditMobile2UI.class);
        app.type(R.id.et_mobile, "13900000152");
        app.smsCode("13900000152");
        app.click(R.id.btn_submit);
        app.waitFor("the change", step2::isFinishing);
        assertEquals("修改手机号码成功", ShadowToast.getTextOfLatestToast());
        // Once step 2's result is handed back, step 1 must be finishing as well.
        app.handBack(step2, step1);
        assertTrue(step1.isFinishing());
        // The password is unchanged, so the new mobile logs in with the old password.
        relogin("13900000152", "password1");
    }

    @Test
    public void job53_changeThePassword() {
        AppDriver.backend().addPerson("13900000053", "password1");
        app.loginPerson("13900000053", "password1");
        // The test waits for the profile to load, since the password screen's mobile field is
        // checked against it.
        app.waitFor("the profile", () -> info() != null);
        app.click(R.id.rl_me);
        app.click(R.id.iv_setting);
        app.waitForScreen(UserSettingUI.class);
        app.click(R.id.ll_change_pwd);
        Activity change = app.waitForScreen(ForgetPwdUI.class);
        assertEquals("13900000053", app.text(R.id.et_mobile));
        app.smsCode("13900000053");
        app.type(R.id.et_pwd, "short");
        app.type(R.id.et_pwd_confim, "short");
        app.click(R.id.btn_submit);
        // Five characters is below the 8 to 20 characters the toast asks for.
        assertEquals("请输入8~20位长度的密码", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_pwd, "password7");
        app.type(R.id.et_pwd_confim, "password7");
        app.click(R.id.btn_submit);
        app.waitFor("the change", change::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows the change reached the backend.
        relogin("13900000053", "password7");
    }
}
