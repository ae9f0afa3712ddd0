/*
 * Tests the first launch with a new AppDriver. SplashUI shows the logo, stores the display mode
 * the backend reports and moves on to ChooseRoleUI, whose two choices open the person and company
 * logins. With the backend stopped, a second launch must still reach ChooseRoleUI.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.widget.ImageView;

import com.melmetor.wanchang.business.common.ChooseRoleUI;
import com.melmetor.wanchang.business.common.LoginUI;
import com.melmetor.wanchang.business.common.SplashUI;
import com.melmetor.wanchang.business.company.CompanyLoginUI;
import com.melmetor.wanchang.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1-2: the first launch (no token) asks PUB_STYLE, then offers person and company login; without a reply too. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void job1_firstLaunchAsksTheStyleThenOffersPersonAndCompany() {
        Activity splash = app.launch();
        assertTrue(splash instanceof SplashUI);
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_logo)).getDrawable());
        app.waitForScreen(ChooseRoleUI.class);
        assertEquals("1", SpManager.Companion.getInstance().getNowShowMode());   // the backend's PUB_STYLE id

        app.click(R.id.tv_user);
        assertTrue(app.waitForScreen(LoginUI.class) instanceof LoginUI);
        // The person login is closed so ChooseRoleUI is on top again for the company choice.
        app.top().finish();
        app.click(R.id.tv_company);
        assertTrue(app.waitForScreen(CompanyLoginUI.class) instanceof CompanyLoginUI);

        AppDriver.backend().stop();                               // no network: the next launch goes on all the same
        AppDriver offline = new AppDriver();
        offline.launch();
        // Reaching ChooseRoleUI shows the launch goes on without the backend's reply.
        offline.waitForScreen(ChooseRoleUI.class);
    }
}
