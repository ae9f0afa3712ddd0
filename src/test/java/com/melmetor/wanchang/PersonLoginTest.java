/*
 * Drives a launch through role choice and person login with the demo mobile, then checks that
 * MainUI opens with its three tab rows and the home, message and user fragments, that a token is
 * stored and that no company mode is set. A second AppDriver is then launched and must land on
 * MainUI at once. That second half depends on the SpManager token left by the first, so nothing
 * may clear SpManager between the two launches.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.melmetor.wanchang.business.common.ChooseRoleUI;
import com.melmetor.wanchang.business.common.LoginUI;
import com.melmetor.wanchang.business.common.MainUI;
import com.melmetor.wanchang.business.home.HomeUI;
import com.melmetor.wanchang.business.message.MessageUI;
import com.melmetor.wanchang.business.user.UserUI;
import com.melmetor.wanchang.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 4 and the launch with a stored token: a person logs in, and the next launch refreshes the token and opens MainUI. */
@RunWith(RobolectricTestRunner.class)
public class PersonLoginTest {
    @Test
    public void job4_personLogsInAndTheNextLaunchGoesStraightToTheMainScreen() {
        AppDriver app = new AppDriver();
        app.launch();
        app.waitForScreen(ChooseRoleUI.class);
        app.click(R.id.tv_user);
        app.waitForScreen(LoginUI.class);
        app.type(R.id.et_mobile, "13800000000");
        app.type(R.id.et_pwd, "password1");
        app.click(R.id.btn_ok);
        assertMainWithThreeTabs(app.waitForScreen(MainUI.class));
        // Only the token's presence is checked, because its text comes from the backend and is not
        // fixed.
        assertTrue(!SpManager.Companion.getInstance().getToken().isEmpty());
        assertEquals("", SpManager.Companion.getInstance().getCompanyMode());

        // This is a new driver on the same process state, so MainUI can come only from the stored
        // token.
        AppDriver again = new AppDriver();
        again.launch();
        assertMainWithThreeTabs(again.waitForScreen(MainUI.class));
    }

    private static void assertMainWithThreeTabs(Activity main) {
        assertNotNull(main.findViewById(R.id.rl_home));
        assertNotNull(main.findViewById(R.id.rl_msg));
        assertNotNull(main.findViewById(R.id.rl_me));
        List<Class<?>> tabs = new ArrayList<>();
        // Tabs are collected by fragment class, and the list's text becomes the failure message,
        // so a missing tab shows which ones were found.
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) tabs.add(f.getClass());
        assertTrue(tabs.toString(), tabs.contains(HomeUI.class) && tabs.contains(MessageUI.class) && tabs.contains(UserUI.class));
    }
}
