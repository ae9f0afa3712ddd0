/*
 * Follows a person through three home-screen services against the backend: a consultation with two
 * photos and a file, a custom service paid first by WeChat and then by Alipay, and a template
 * e-mail only a VIP may get. Each test logs in through mainAs and ends with settle. Where the app
 * would need a wallet or a purchase, the backend's state is changed directly (setQuota, markPaid,
 * setVip). Methods run in name order.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melmetor.wanchang.business.home.ConsultUI;
import com.melmetor.wanchang.business.home.CustomDetailUI;
import com.melmetor.wanchang.business.home.CustomUI;
import com.melmetor.wanchang.business.home.DocumentDownloadUI;
import com.melmetor.wanchang.business.home.DocumentListUI;
import com.melmetor.wanchang.business.message.MessageDetailUI;
import com.melmetor.wanchang.business.user.UserInfoUI;
import com.melmetor.wanchang.business.user.UserVipUI;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 16, 18 and 24: a person asks a question, orders a custom service and gets a template by e-mail. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PersonServicesTest {
    private final AppDriver app = new AppDriver();

    @After
    public void settle() {
        app.settle();
    }

    @Test
    public void job16_askAQuestionWithPhotosAndAFile() throws Exception {
        // Prepares the device files that attach picks from: the photos and contract.txt checked
        // below.
        AppDriver.deviceFiles(2);
        app.mainAs("13800000000", "password1");
        app.click(R.id.ll_consult);
        Activity ui = app.waitForScreen(ConsultUI.class);
        // With no questions left the screen first offers membership. After leaving UserVipUI the
        // test grants one question directly as quantity 1, which the backend's pay_type 3 then
        // spends through useQuota.
        app.waitForText("开通会员");
        app.clickInDialog("开通会员");
        app.waitForScreen(UserVipUI.class).finish();
        AppDriver.backend().setQuota("13800000000", "quantity", 1);

        app.click(R.id.btn_submit);
        // An empty description is refused by the screen with a toast.
        assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_content, "房东不退押金怎么办");
        app.attach(ui, 2);
        // Backing out asks whether to keep the draft; 保留 keeps it, and reopening must restore the
        // text, both images and the file.
        ui.onBackPressed();
        app.clickInDialog("保留");
        app.click(R.id.ll_consult);
        ConsultUI again = (ConsultUI) app.waitForScreen(ConsultUI.class);
        assertEquals("房东不退押金怎么办", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
        assertEquals(2, again.getSelImageList().size());
        assertEquals("contract.txt", again.getFiles().get(0).getFileName());

        app.click(R.id.btn_submit);
        // The first real submit is stopped by the profile gate; 立即前往 opens UserInfoUI, where
        // gender and region are filled in.
        app.clickInDialog("立即前往");
        app.waitForScreen(UserInfoUI.class);
        app.click(R.id.ll_gender);
        app.clickInDialog("男");
        app.pickRegion();
        // The test leaves UserInfoUI only once the user info holds an address, so the region has
        // been saved.
        app.waitFor("the profile", () -> APP.getInstance().getUserInfo().getAddress().length() > 0);
        app.top().finish();
        app.click(R.id.btn_submit);
        // With pay_type 3, order/create starts the order at once and returns it as a conversation,
        // so the chat opens without any payment step.
        app.clickInDialog("是");
        Activity chat = app.waitForScreen(MessageDetailUI.class);
        String order = AppDriver.backend().order(chat.getIntent().getStringExtra("extra_data"));
        // order gives the stored order as JSON text; description and pay_type 3 must match what
        // was submitted.
        assertTrue(order, order.contains("\"description\":\"房东不退押金怎么办\"") && order.contains("\"pay_type\":\"3\""));
        assertTrue(order, order.matches(".*\"images\":\"uploads/consult/[^,\"]+,uploads/consult/[^,\"]+\".*"));
        // The attribute is a string nested inside the order's JSON, so its quotes are escaped, and
        // the captured path ends at the backslash before its closing quote.
        String file = order.replaceAll(".*file_name.+contract.txt.+file_path.+?(uploads/consult/[^\\\\]+).*", "$1");
        // Fetching the key from the backend's base URL proves the file's bytes arrived unchanged.
        assertEquals("合同草稿", new String(new java.net.URL(AppDriver.backend().baseUrl() + file).openStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void job18_orderACustomServiceByWeChatAndAlipay() throws Exception {
        app.mainAs("13800000000", "password1");
        app.click(R.id.ll_custom);
        app.waitForScreen(CustomUI.class);
        app.waitForText("借条欠条");
        app.clickText("借条欠条");
        CustomDetailUI ui = (CustomDetailUI) app.waitForScreen(CustomDetailUI.class);
        app.type(R.id.et_content, "帮我写一张借条");
        app.click(R.id.btn_submit);
        app.clickInDialog("是");
        app.clickInDialog("立即支付");
        app.toWechat(ui::getOrder_sn);
        // After the WeChat step the order is still 0 (unpaid) for product 18.
        assertTrue(AppDriver.backend().order(ui.getOrder_sn()).contains("\"order_status\":\"0\",\"product_id\":\"18\""));
        // The pay broadcast makes the screen check the order, and pay/check refuses with code 300
        // and 订单未支付 while paid_at is empty.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PAID));
        app.waitForToast("订单未支付");

        app.click(R.id.btn_submit);
        app.clickInDialog("是");
        app.clickInDialog("立即支付");
        app.clickInDialog("支付宝支付");
        // The Alipay attempt makes a new order, so the WeChat sn is kept to tell them apart.
        String wx = ui.getOrder_sn();
        app.clickInDialog("去支付");
        // No Alipay client is present, so the test waits both for a new sn and for the 支付失败 toast.
        app.waitFor("Alipay, which is not here", () -> !ui.getOrder_sn().equals(wx) && "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppDriver.backend().order(ui.getOrder_sn()).contains("\"pay_type\":\"2\""));
        // markPaid sets paid_at, so the next broadcast's check passes and the chat opens for that
        // sn.
        AppDriver.backend().markPaid(ui.getOrder_sn());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PAID));
        Activity chat = app.waitForScreen(MessageDetailUI.class);
        assertEquals(ui.getOrder_sn(), chat.getIntent().getStringExtra("extra_data"));
        // The saved draft of product 18 must be emptied once the order is paid.
        assertEquals("", APP.getInstance().getDaoInstance().getUserInputContentDao().load("18").getContent());
    }

    @Test
    public void job24_templateByEmailForVipsOnly() throws Exception {
        app.mainAs("13800000000", "password1");
        app.click(R.id.ll_document_list);
        app.waitForScreen(DocumentListUI.class);
        app.waitForText("房屋租赁合同");
        app.clickText("房屋租赁合同");
        app.waitForScreen(DocumentDownloadUI.class);
        app.type(R.id.et_email, "me@example.com");
        app.click(R.id.btn_send_email);
        // Without an active VIP, pub/email/send answers 请开通会员, which the app shows with an offer
        // to subscribe.
        app.waitForText("请开通会员");
        app.clickInDialog("前往开通");
        app.waitForScreen(UserVipUI.class).finish();
        // setVip raises the level directly; emailSend checks it through activeVip on the person,
        // since this user has no company.
        AppDriver.backend().setVip("13800000000", "1");
        app.click(R.id.btn_send_email);
        app.waitForToast("邮件发送成功");
    }

    /**
     * The broadcast action CustomDetailUI receives payment results on; sending it makes the screen
     * check the order.
     */
    private static final String PAID = "com.melmetor.wanchang.business.home.CustomDetailUI.PayRecevier";
}
