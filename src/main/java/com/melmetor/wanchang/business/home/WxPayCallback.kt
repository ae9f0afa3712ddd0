/*
 * Turns the server's WeChat prepay response into a PayReq and sends it through the WeChat SDK,
 * then closes the payment dialog.
 */
package com.melmetor.wanchang.business.home

import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.PayWxPay
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

internal class WxPayCallback(val outer: PayOrderCallback) : DataStringCallback() {
    override fun getData(data: String) {
        val pay = outer.outer.outer.outer.outer.outer.gson.fromJson(data, PayWxPay::class.java)
        val api: IWXAPI = WXAPIFactory.createWXAPI(outer.outer.outer.outer.outer.outer, null)
        api.registerApp("YOUR_WECHAT_APP_ID")
        val req = PayReq()
        req.appId = pay.appid// 应用APPID
        req.partnerId = pay.mch_id// 商户号
        req.prepayId = pay.prepay_id// 预支付交易会话ID
        req.nonceStr = pay.nonce_str// 随机字符串
        req.timeStamp = pay.timestamp// 时间戳
        // packageValue is the fixed value the WeChat app-pay request expects, not taken from the
        // server.
        req.packageValue = "Sign=WXPay"
        req.sign = pay.sign// 签名
        outer.outer.outer.outer.outer.outer.genAppSign(pay)
        // sendReq only hands the request to WeChat; the payment outcome is not returned here.
        api.sendReq(req)
        outer.outer.dialog.dismiss()
    }
}
