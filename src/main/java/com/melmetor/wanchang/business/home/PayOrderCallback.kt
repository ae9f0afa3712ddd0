/*
 * Receives the created order's number, stores it as order_sn on the object five links up, and asks
 * the WeChat or Alipay endpoint, chosen by wxPay, for payment parameters, with the matching
 * callback taking over.
 */
package com.melmetor.wanchang.business.home

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.net.NetInfo

internal class PayOrderCallback(val outer: PayFinishListener, private val wxPay: Boolean) :
    DataStringCallback() {
    override fun getData(data: String) {
        outer.outer.outer.outer.outer.order_sn = data
        if (wxPay) {
            OkGo.post<String>(NetInfo.PAY_WXPAY)
                .params("order_sn", data)
                .params("order_type", "1")
                .execute(WxPayCallback(this))
        } else {
            OkGo.post<String>(NetInfo.PAY_ALIPAY)
                .params("order_sn", data)
                .params("order_type", "1")
                .execute(AliPayCallback(this))
        }
    }
}
