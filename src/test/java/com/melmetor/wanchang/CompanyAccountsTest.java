/*
 * Drives the company-account screens end to end under Robolectric through AppDriver, and checks
 * both what the screens show or toast and what the shared backend then holds. The tests depend on
 * each other. Name order runs job61, job63, job64 and job65 in turn, and each picks up the backend
 * rows and the stored login the previous one left, so job64 starts logged in as child001 and job65
 * as democo. managerList reaches democo's account list from either login state, and
 * pickFromGallery answers the photo sheet with a picture made on the device.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melmetor.wanchang.business.common.MainUI;
import com.melmetor.wanchang.business.company.CompanyAutUi;
import com.melmetor.wanchang.business.company.CompanyManagerUserUI;
import com.melmetor.wanchang.business.company.CompanyUserInfoUI;
import com.melmetor.wanchang.business.company.CompanyVipUI;
import com.melmetor.wanchang.util.SpManager;
import com.melmetor.wanchang.widget.AddUserDialog;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 61, 63, 64, 65: company certification, child accounts behind the VIP gate, a child's
 * details edited and removed, the company avatar. The methods run in name order on one backend and
 * one stored login: democo certifies, adds child001 and logs in as it; child001 edits itself, democo
 * removes it and changes its avatar.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompanyAccountsTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own driver; what
     * carries over between tests is AppDriver.backend() and the login stored in SpManager.
     */
    private final AppDriver app = new AppDriver();

    /**
     * JUnit runs this after every test, whether it passed or failed, so the next test in name
     * order starts only after settle has run.
     */
    @After
    public void settle() {
        app.settle();
    }

    @Test
    public void job61_certificationIsRefusedUntilCompleteThenHeld() {
        // job61 runs first, so democo logs in here; the login it stores is what job63's
        // managerList later relaunches with.
        app.loginCompany("democo", "password1");
        app.click(R.id.rl_me);
        app.click(R.id.ll_company_aut);
        app.waitForScreen(CompanyAutUi.class);
        // The empty form is submitted first and must be refused with 请填写完整信息 before any field is
        // filled.
        app.click(R.id.btn_submit);
        app.waitFor("the refusal", () -> "请填写完整信息".equals(ShadowToast.getTextOfLatestToast()));
        // rows and values are parallel arrays: values[i] is typed into rows[i], so both must keep
        // the same length (seven now) and the same order.
        int[] rows = {R.id.ll_name, R.id.ll_code, R.id.ll_faren, R.id.ll_id_num, R.id.ll_connect_name, R.id.ll_connect_mobile, R.id.ll_connect_email};
        String[] values = {"演示科技有限公司", "91440300MA5D0001X", "张三", "440301199001011234", "李四", "13900000000", "li@example.com"};
        for (int i = 0; i < rows.length; i++) app.edit(rows[i], values[i]);
        app.click(R.id.btn_submit);
        // Success is seen as the form closing back to MainUI; only then is the toast compared.
        app.waitFor("the certification", () -> app.top() instanceof MainUI);
        assertEquals("提交申请成功", ShadowToast.getTextOfLatestToast());
        // The company's certification lives in the account's "_co" object: auth_status "1" and an
        // auth_owner_sn equal to the number typed into ll_id_num show that the form reached the
        // backend.
        JsonObject co = AppDriver.backend().account("democo").getAsJsonObject("_co");
        assertEquals("1", co.get("auth_status").getAsString());
        assertEquals("440301199001011234", co.get("auth_owner_sn").getAsString());
    }

    @Test
    public void job63_vipGateThenChildAddedListedAndLoggedIn() {
        // The token stored by job61 is still set, so managerList relaunches as democo instead of
        // logging in.
        Activity list = managerList();
        app.click(R.id.btn_add);
        // Without VIP, btn_add leads to CompanyVipUI; that screen is closed and VIP is granted
        // directly in the backend, so the second tap opens AddUserDialog.
        app.waitForScreen(CompanyVipUI.class).finish();
        AppDriver.backend().setVip("democo", "1");
        app.click(R.id.btn_add);
        app.waitFor("the add dialog", () -> ShadowDialog.getLatestDialog() instanceof AddUserDialog);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_username)).setText("democo");
        // Typing the taken name democo must make the dialog show 账号名已存在 before a free name is
        // entered.
        app.waitFor("the name check", () -> AppDriver.find(add.getWindow().getDecorView(), "账号名已存在") != null);
        ((EditText) add.findViewById(R.id.et_username)).setText("child001");
        ((EditText) add.findViewById(R.id.et_password)).setText("password2");
        app.click(add.findViewById(R.id.btn_pay));
        List<String> rows = Arrays.asList("democo", "母账号", "当前使用", "child001", "子账号");
        // indexOfSubList needs these five texts in a row, in this order, in the list's texts: the
        // main account's row (母账号, 当前使用) and then child001's row (子账号).
        app.waitFor("two rows", () -> Collections.indexOfSubList(AppDriver.texts(list.getWindow().getDecorView()), rows) >= 0);
        list.finish();
        // Logging out and back in as child001 leaves child001's login stored for job64.
        app.logout();
        app.loginCompany("child001", "password2");
        app.click(R.id.rl_me);
        app.waitFor("the child's rows", () -> AppDriver.find(app.top().getWindow().getDecorView(), "子账号") != null);
        // In child mode the Me tab shows 子账号 and hides both the VIP row and the account-management
        // row.
        assertFalse(app.top().findViewById(R.id.ll_vip).isShown());
        assertFalse(app.top().findViewById(R.id.ll_manager_user).isShown());
    }

    @Test
    public void job64_childEditsItselfThenTheMainAccountRemovesIt() {
        // This relaunches with child001's login stored by job63, so no login step is needed.
        app.launch();
        app.waitForScreen(MainUI.class);
        app.click(R.id.rl_me);
        app.waitFor("child mode", () -> AppDriver.find(app.top().getWindow().getDecorView(), "子账号") != null);
        app.click(R.id.rl_avatar);
        CompanyUserInfoUI info = (CompanyUserInfoUI) app.waitForScreen(CompanyUserInfoUI.class);
        app.clickText("编辑");
        app.edit(R.id.ll_con_name, "王五");
        app.click(R.id.ll_avatar);
        pickFromGallery(info);
        // The edit is finished only after the screen holds the picked picture, because the backend
        // check below expects the avatar to differ from the default.
        app.waitFor("the picture", () -> !info.getAvatar().isEmpty());
        app.clickText("完成");
        app.waitFor("the edit", info::isFinishing);
        JsonObject child = AppDriver.backend().account("child001");
        assertEquals("王五", child.get("co_name").getAsString());
        // If the avatar were still uploads/avatar/default.png, the picture would not have reached
        // the backend.
        assertNotEquals("uploads/avatar/default.png", child.get("avatar").getAsString());

        // After logout the token is empty, so managerList logs in as democo, and democo stays
        // logged in for job65.
        app.logout();
        Activity list = managerList();
        app.waitFor("the rows", () -> AppDriver.find(list.getWindow().getDecorView(), "child001") != null);
        // Tapping the child's row opens CompanyUserInfoUI for that account, which offers 移除该账号 to
        // the main account.
        app.click(AppDriver.find(list.getWindow().getDecorView(), "child001"));
        Activity other = app.waitForScreen(CompanyUserInfoUI.class);
        app.clickText("移除该账号");
        app.clickInDialog("是");
        app.waitFor("the removal", other::isFinishing);
        // After removal the backend no longer returns an account for child001.
        assertNull(AppDriver.backend().account("child001"));
        // handBack returns from the closed info screen to the list; the wait below then needs
        // child001's row to be gone from the list.
        app.handBack(other, list);
        app.waitFor("one row", () -> AppDriver.find(list.getWindow().getDecorView(), "child001") == null);
    }

    @Test
    public void job65_companyAvatarIsUploadedAndShown() {
        app.launch();
        Activity main = app.waitForScreen(MainUI.class);
        // The storage read and write permissions are granted before the avatar is tapped on the Me
        // tab.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(R.id.rl_me);
        app.click(R.id.rl_avatar);
        pickFromGallery(main);
        app.waitFor("the upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = AppDriver.backend().account("democo").get("avatar").getAsString();
        assertNotEquals("uploads/avatar/default.png", avatar);
        // After the backend stores the new avatar, the value in SpManager must come to match it.
        app.waitFor("the new avatar", () -> avatar.equals(SpManager.Companion.getInstance().getAvatar()));
    }

    /** democo's 账号管理 list, after a fresh login when no one is logged in. */
    private Activity managerList() {
        // An empty token means that no one is logged in (as after job64's logout), so democo logs
        // in; otherwise the stored login is relaunched, and callers must already be democo there.
        if (SpManager.Companion.getInstance().getToken().isEmpty()) app.loginCompany("democo", "password1");
        else app.launch();
        app.waitForScreen(MainUI.class);
        app.click(R.id.rl_me);
        // ll_manager_user is only waited on until shown; job63 shows that it stays hidden for a
        // child, so this wait needs the main account.
        app.waitFor("the main account's rows", () -> app.top().findViewById(R.id.ll_manager_user).isShown());
        app.click(R.id.ll_manager_user);
        return app.waitForScreen(CompanyManagerUserUI.class);
    }

    /** Chooses 从相册选择 in the photo sheet; the gallery hands back a picture the media store lists. */
    private void pickFromGallery(Activity caller) {
        Uri picked;
        // The picture is made on the device before the sheet is opened; an IOException becomes an
        // AssertionError so the test fails without declaring a checked exception.
        try {
            picked = AppDriver.deviceFiles(1);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        app.clickInDialog("从相册选择");
        // The picked Uri is delivered to the caller as the gallery's result.
        app.galleryAnswers(caller, picked);
    }
}
