/*
 * One class serves both requests of a money payment. The instance without orderSn handles order
 * creation and builds a second instance carrying the new order_sn, and that instance handles the
 * pay parameters.
 */
package com.melmetor.wanchang.business.company

import com.alipay.sdk.app.PayTask
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.PayWxPay
import com.melmetor.wanchang.net.NetInfo
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.concurrent.thread

/**
 * Without orderSn it takes ORDER_CREATE's reply (the order_sn), keeps it on the screen and asks
 * PAY_WXPAY or PAY_ALIPAY (order_type 1); with it, it hands that reply to WeChat or Alipay. The
 * result comes back through the screen's PayRecevier (WeChat) or task.handler (Alipay).
 */
class MoneyPayCallback(private val task: PayByMoneyTask, private val wxPay: Boolean, private val orderSn: String? = null) :
    DataStringCallback() {
    override fun getData(data: String) {
        if (orderSn == null) {
            // The order_sn is stored on the screen before the pay request is sent, so the screen
            // keeps it whatever that request returns.
            task.setOrderSn(data)
            OkGo.post<String>(if (wxPay) NetInfo.PAY_WXPAY else NetInfo.PAY_ALIPAY)
                .params("order_sn", data)
                .params("order_type", "1")
                .execute(MoneyPayCallback(task, wxPay, data))
        } else if (wxPay) {
            val pay = task.ui.gson.fromJson(data, PayWxPay::class.java)
            val api = WXAPIFactory.createWXAPI(task.ui, null)
            api.registerApp("YOUR_WECHAT_APP_ID")
            val req = PayReq()
            req.appId = pay.appid
            req.partnerId = pay.mch_id
            req.prepayId = pay.prepay_id
            req.nonceStr = pay.nonce_str
            req.timeStamp = pay.timestamp
            // "Sign=WXPay" is the fixed package value the WeChat pay request expects; the other
            // fields come from the server's signed reply.
            req.packageValue = "Sign=WXPay"
            req.sign = pay.sign
            api.sendReq(req)
            task.payDialog.dismiss()
        } else {
            // payV2 blocks until Alipay ends, so it runs on its own thread.
            thread { task.handler.obtainMessage(task.handler.flag, PayTask(task.ui).payV2(data, true)).sendToTarget() }
            // The pay dialog closes as soon as Alipay is launched, without waiting for the result.
            task.payDialog.dismiss()
        }
    }
}
