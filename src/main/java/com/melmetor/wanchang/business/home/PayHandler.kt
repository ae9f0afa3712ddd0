/*
 * Receives the Alipay result posted from the payment thread and, for messages tagged with
 * SDK_PAY_FLAG, either starts the server-side order check or shows a failure toast; messages with
 * other codes are ignored.
 */
package com.melmetor.wanchang.business.home

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.alipay.PayResult

@SuppressLint("HandlerLeak")
class PayHandler(private val outer: CustomDetailUI) :Handler(){
    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        if (msg.what == outer.SDK_PAY_FLAG) {
            val data = msg.obj as Map<String, String>
            val payResult = PayResult(data)
            val resultStatus = payResult.resultStatus
            // 9000 为支付成功，再向服务器确认订单
            if (TextUtils.equals(resultStatus, "9000")) {
                outer.checkPayOk()
            } else {
                ts("支付失败")
            }
        }
    }
}
