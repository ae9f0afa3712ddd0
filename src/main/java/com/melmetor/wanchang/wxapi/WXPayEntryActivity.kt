/*
 * Receives the result WeChat hands back after a payment, answers it with three broadcasts, then
 * closes. The API object is made in onCreate and reused by onNewIntent, so both a first and a
 * later delivery go through handleIntent, which calls onReq or onResp.
 */
package com.melmetor.wanchang.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果：通知各支付页面去服务器查询订单是否已支付
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent matches the delivery being handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat get no answer here.
     */
    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Each action is built from the page name, e.g.
            // com.melmetor.wanchang.business.user.UserVipUI.PayRecevier; the result's code is not
            // passed on, only the news that a result came.
            for (page in arrayOf("home.CustomDetailUI", "user.UserVipUI", "user.UserBuyQuestionUI")) {
                sendBroadcast(Intent("com.melmetor.wanchang.business.$page.PayRecevier"))
            }
        }
        // Finishes for any response type, so this screen never stays open.
        finish()
    }
}
