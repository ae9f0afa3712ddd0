/*
 * Checks the company login path from a cold launch. The test chooses the company role and first
 * sees a wrong password refused with no token stored. It then logs in with the account's e-mail
 * and lands on MainUI in company mode. assertMainWithThreeTabs confirms that the main screen has
 * its three bottom rows and the three tab fragments behind them.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.melmetor.wanchang.business.common.ChooseRoleUI;
import com.melmetor.wanchang.business.common.MainUI;
import com.melmetor.wanchang.business.company.CompanyLoginUI;
import com.melmetor.wanchang.business.home.HomeUI;
import com.melmetor.wanchang.business.message.MessageUI;
import com.melmetor.wanchang.business.user.UserUI;
import com.melmetor.wanchang.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 9: a company logs in (a wrong password is refused first), and the app runs in company mode. */
@RunWith(RobolectricTestRunner.class)
public class CompanyLoginTest {
    @Test
    public void job9_companyLogsInAfterAWrongPasswordIsRefused() {
        AppDriver app = new AppDriver();
        app.launch();
        app.waitForScreen(ChooseRoleUI.class);
        app.click(R.id.tv_company);
        app.waitForScreen(CompanyLoginUI.class);
        app.type(R.id.et_username, "democo");
        app.type(R.id.et_pwd, "wrongpass1");
        app.click(R.id.btn_login);
        // Any toast counts as the refusal; the screen must stay on CompanyLoginUI, and the stored
        // token must be the empty string.
        app.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(app.follow() instanceof CompanyLoginUI);
        assertEquals("", SpManager.Companion.getInstance().getToken());

        // The second attempt uses the account's e-mail address in the user-name field instead of
        // democo.
        app.type(R.id.et_username, "demo@example.com");
        app.type(R.id.et_pwd, "password1");
        app.click(R.id.btn_login);
        assertMainWithThreeTabs(app.waitForScreen(MainUI.class));
        // Company mode is stored in SpManager as the string "1".
        assertEquals("1", SpManager.Companion.getInstance().getCompanyMode());
    }

    private static void assertMainWithThreeTabs(Activity main) {
        assertNotNull(main.findViewById(R.id.rl_home));
        assertNotNull(main.findViewById(R.id.rl_msg));
        assertNotNull(main.findViewById(R.id.rl_me));
        List<Class<?>> tabs = new ArrayList<>();
        // Fragment classes are gathered from the support FragmentManager, and the list is the
        // assertion message, so a failure shows which fragments were present.
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) tabs.add(f.getClass());
        assertTrue(tabs.toString(), tabs.contains(HomeUI.class) && tabs.contains(MessageUI.class) && tabs.contains(UserUI.class));
    }
}
